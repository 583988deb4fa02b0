/*
 * Dagger component listing what callers can obtain. Its @Singleton scope matches the @Singleton
 * providers in AppModule, so those objects are cached per component instance.
 */
package ru.priridex.cesar.home.injection;

import dagger.Component;

import javax.inject.Singleton;

import ru.priridex.cesar.home.firebase.FirebaseTracker;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.SharedPrefsWorker;

/**
 * Интерфейс для внедрения зависимостей
 */

@Singleton
@Component (modules = AppModule.class)
public interface Injector {
	
	IRestService getRestService();
	
	SharedPrefsWorker getSharedPrefsWorker();
	
	FirebaseTracker getFirebaseTracker();
	
}
