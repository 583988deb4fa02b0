/*
 * Component implementation wiring AppModule's providers. The builder must receive a module before
 * build, and the constructor then runs initialize once. Providers for the REST service and tracker
 * are memoized, while getSharedPrefsWorker builds a fresh object on each call.
 */
package ru.priridex.cesar.home.injection;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.priridex.cesar.home.firebase.FirebaseTracker;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.SharedPrefsWorker;

public final class DaggerInjector implements Injector {
  public final AppModule module;

  public Provider<IRestService> restServiceProvider;

  public Provider<Context> contextProvider;

  public Provider<FirebaseTracker> trackerProvider;

  private DaggerInjector(AppModule moduleParam) {
    this.module = moduleParam;
    initialize(moduleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final AppModule moduleParam) {
    this.contextProvider = AppModule_ProvideContextFactory.create(moduleParam);
    // contextProvider must already be set, since both factories capture it when created.
    // DoubleCheck makes the first get create the service and later calls reuse it.
    this.restServiceProvider = DoubleCheck.provider(AppModule_ProvideServiceClientFactory.create(moduleParam, contextProvider));
    this.trackerProvider = DoubleCheck.provider(AppModule_ProvideTrackerFactory.create(moduleParam, contextProvider));
  }

  @Override
  public IRestService getRestService() {
    return restServiceProvider.get();
  }

  @Override
  public SharedPrefsWorker getSharedPrefsWorker() {
    // A new SharedPrefsWorker is made on every call, always over the module's application context.
    return new SharedPrefsWorker(AppModule_ProvideContextFactory.provideContext(module));
  }

  @Override
  public FirebaseTracker getFirebaseTracker() {
    return trackerProvider.get();
  }

  public static final class Builder {
    public AppModule module;

    private Builder() {
    }

    public Builder setModule(AppModule module) {
      // A null module is rejected right away with a NullPointerException.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Injector build() {
      // Throws IllegalStateException if setModule was never called.
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new DaggerInjector(module);
    }
  }
}
