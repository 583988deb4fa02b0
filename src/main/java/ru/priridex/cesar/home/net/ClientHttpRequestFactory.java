/*
 * create builds one OkHttp client with 15-second connect and read timeouts and four interceptors,
 * one Gson with three custom type adapters, and a Retrofit instance rooted at the server URL plus
 * "home/". Retrofit turns IRestService into the returned proxy, whose methods can return RxJava
 * observables through the call adapter. Each call to create builds a fresh client, Gson and
 * Retrofit.
 */
package ru.priridex.cesar.home.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.RealmString;
import ru.priridex.cesar.home.model.DetectorRequestModel;
import ru.priridex.cesar.home.model.response.PinResponse;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;

/**
 * Builds the rest service of the app. Cookies are kept in the library's preferences, so both
 * HTTP stacks share one login session.
 */
public class ClientHttpRequestFactory {

    public IRestService create(Context context) {
        // The same preferences service is handed to both cookie interceptors.
        PreferencesService preferencesService = DataProvider.getInstance(context).createPreferencesService(context);

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(15000, TimeUnit.MILLISECONDS);
        // Application interceptors run in the order they are added, so this logger is the
        // outermost of the four.
        okHttpBuilder.interceptors().add(new HttpLoggingInterceptor());
        okHttpBuilder.interceptors().add(new AddCookiesInterceptor(preferencesService));
        okHttpBuilder.interceptors().add(new ReceivedCookiesInterceptor(preferencesService));
        // Added last, so it is the innermost: it gets the network response before the cookie and
        // logging interceptors see it on the way back.
        okHttpBuilder.interceptors().add(new StatusCodeCheckInterceptor());

        // The pins adapter also writes the pins into Realm while the reply is parsed.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PinResponse.class, new PinResponseGsonAdapter())
                .registerTypeAdapter(RealmString.class, new RealmStringGsonAdapter())
                .registerTypeAdapter(DetectorRequestModel.class, new DetectorRequestGsonAdapter())
                .create();

        // Retrofit requires a base URL that ends in "/", which the "home/" suffix provides.
        // Relative paths in IRestService resolve under it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url) + "home/")
                .client(okHttpBuilder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(IRestService.class);
    }
}
