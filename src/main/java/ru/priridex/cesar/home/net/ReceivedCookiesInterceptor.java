/*
 * OkHttp interceptor that passes each request on unchanged and, once the response arrives, stores
 * every Set-Cookie header value through the preferences service.
 */
package ru.priridex.cesar.home.net;

import android.os.StrictMode;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;

/**
 * {@link Interceptor} для получения кук из http-ответа. Здесь же происходит запись в предпочтения
 * их значения.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    public final PreferencesService preferencesService;



    public ReceivedCookiesInterceptor(PreferencesService preferencesService) {
        this.preferencesService = preferencesService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Response response = chain.proceed(chain.request());

        // With no Set-Cookie headers the stored cookies are not touched. Otherwise all values go
        // to setCookies in one set, and any repeated header values are kept once by the HashSet.
        if(!response.headers("Set-Cookie").isEmpty()) {
            HashSet<String> cookies = new HashSet<>();

            for (String header : response.headers("Set-Cookie")) {
                cookies.add(header);
            }
            preferencesService.setCookies(cookies);
        }

        return response;
    }
}
