/*
 * An OkHttp interceptor that copies each stored cookie from PreferencesService onto the outgoing
 * request as its own Cookie header, with "; deviceType=2" appended to each one. It then passes the
 * rebuilt request on down the chain.
 */
package ru.priridex.cesar.home.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;

public class AddCookiesInterceptor implements Interceptor {

    public final PreferencesService preferencesService;

    public AddCookiesInterceptor(PreferencesService preferencesService) {
        this.preferencesService = preferencesService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for(String cookie : preferencesService.getCookies()) {
            // A stored cookie that already contains deviceType is skipped entirely. For example,
            // the stored cookies "a=1" and "b=2" become two headers, "a=1; deviceType=2" and "b=2;
            // deviceType=2".
            if(!cookie.contains("deviceType")) {
                builder.addHeader("Cookie", cookie + "; deviceType=2");
            }
        }
        return chain.proceed(builder.build());
    }
}
