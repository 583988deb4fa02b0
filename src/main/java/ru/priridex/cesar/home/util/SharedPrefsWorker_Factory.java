/*
 * Provider that builds a new SharedPrefsWorker on each get, using a Context fetched from the
 * wrapped provider at that moment. Nothing is cached here, and newInstance lets callers skip the
 * provider.
 */
package ru.priridex.cesar.home.util;

import android.content.Context;

import javax.inject.Provider;

public final class SharedPrefsWorker_Factory implements Provider {
  private final Provider<Context> contextProvider;

  public SharedPrefsWorker_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SharedPrefsWorker_Factory create(Provider<Context> contextProvider) {
    return new SharedPrefsWorker_Factory(contextProvider);
  }

  public static SharedPrefsWorker newInstance(Context context) {
    return new SharedPrefsWorker(context);
  }

  @Override
  public SharedPrefsWorker get() {
    return newInstance(contextProvider.get());
  }
}
