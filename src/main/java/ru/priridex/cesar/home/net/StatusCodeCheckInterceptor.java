/*
 * OkHttp interceptor that checks each reply. On a 401 or 403, or no reply at all, it opens
 * LoginActivity in a fresh task, except for calls to the LoginSSO endpoint. The response is
 * returned unchanged in every case.
 */
package ru.priridex.cesar.home.net;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.ui.login.LoginActivity;

public class StatusCodeCheckInterceptor implements Interceptor {
    @NotNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (response == null || response.code() == 403 || response.code() == 401) {
            Context context = MyApp.instance.getBaseContext();
            String path = request.url().uri().getPath();
            // Example: the path /api/LoginSSO splits on slashes into an empty string, api and
            // LoginSSO, and only the last element is compared. A rejected LoginSSO call is
            // therefore not redirected.
            String[] pathEnd = path.split("(/)");
            if (pathEnd[pathEnd.length-1].equals("LoginSSO")){

            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("show_toast", true);
                context.startActivity(intent);
            }

        }
        return response;
    }
}
