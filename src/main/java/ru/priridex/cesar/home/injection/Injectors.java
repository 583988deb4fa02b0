/*
 * Keeps one Injector per application context, built on first request. Any Activity or Service
 * context maps to the same entry, since lookup uses its application context.
 */
package ru.priridex.cesar.home.injection;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Класс для внедрения зависимостей в приложение
 */

public class Injectors {
	
	/**
	 * Weak keys let an entry be dropped once its context is no longer reachable elsewhere.
	 */
	public final static Map<Context, Injector> instances = new WeakHashMap<>();
	
	private Injectors() {}
	
	public static Injector getInjector(Context context) {
		Context appContext = context.getApplicationContext();
		Injector injector = instances.get(appContext);
		
		if (injector == null) {
			injector = DaggerInjector.builder().setModule(new AppModule(appContext)).build();
			instances.put(appContext, injector);
		}
		return injector;
	}
	
}
