/*
 * Provider for FirebaseTracker that fetches a context from contextProvider and passes it to the
 * module. Unwrapped, every get makes a new tracker. DaggerInjector caches the result through
 * DoubleCheck, so each injector hands out one instance.
 */
package ru.priridex.cesar.home.injection;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.priridex.cesar.home.firebase.FirebaseTracker;

public final class AppModule_ProvideTrackerFactory implements Provider<FirebaseTracker> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public AppModule_ProvideTrackerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseTracker get() {
    return provideFirebaseTracker(module, contextProvider.get());
  }

  public static AppModule_ProvideTrackerFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideTrackerFactory(module, contextProvider);
  }

  /**
   * A null tracker from the module is rejected here with a NullPointerException and the given
   * message.
   */
  public static FirebaseTracker provideFirebaseTracker(AppModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideFirebaseTracker(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
