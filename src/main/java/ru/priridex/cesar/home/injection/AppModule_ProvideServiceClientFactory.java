/*
 * Provider for IRestService built from the module and a context provider. Each get fetches a
 * context first, then asks the module, so on its own it creates a new service per call.
 * DaggerInjector wraps it in DoubleCheck, so each injector keeps just one instance.
 */
package ru.priridex.cesar.home.injection;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.priridex.cesar.home.net.IRestService;

public final class AppModule_ProvideServiceClientFactory implements Provider<IRestService> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public AppModule_ProvideServiceClientFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IRestService get() {
    return provideRestService(module, contextProvider.get());
  }

  public static AppModule_ProvideServiceClientFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideServiceClientFactory(module, contextProvider);
  }

  /**
   * A null service from the module fails here with a NullPointerException rather than reaching
   * callers.
   */
  public static IRestService provideRestService(AppModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideRestService(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
