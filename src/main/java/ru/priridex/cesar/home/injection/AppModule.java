/*
 * Dagger module supplying the application context, a handler, resources, the REST service and the
 * Firebase tracker. Only the REST service and tracker are singletons; the other three return the
 * same stored fields or derive from them.
 */
package ru.priridex.cesar.home.injection;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import ru.priridex.cesar.home.firebase.FirebaseTracker;
import ru.priridex.cesar.home.net.ClientHttpRequestFactory;
import ru.priridex.cesar.home.net.IRestService;

/**
 * Дагер модуль приложения
 */

@dagger.Module
public class AppModule {
	
	public final Context context;
	
	public final Handler mainHandler;
	
	public AppModule(Context context) {
		// Stores the application context rather than the one passed in, so the module never keeps
		// an Activity alive.
		this.context = context.getApplicationContext();
		// A no-argument Handler binds to the looper of the thread building the module, so
		// construction must happen on a thread with a looper.
		this.mainHandler = new Handler();
	}
	
	@Provides
	public Context provideContext() {
		return context;
	}
	
	@Provides
	@Named("main")
	public Handler provideMainHandler() {
		return mainHandler;
	}
	
	@Provides
	public Resources provideResources() {
		return context.getResources();
	}
	
	@Provides
	@Singleton
	public IRestService provideRestService(Context context) {
		return new ClientHttpRequestFactory().create(context);
	}
	
	@Provides
	@Singleton
	public FirebaseTracker provideFirebaseTracker(Context context) {
		return new FirebaseTracker(context);
	}
	
}
