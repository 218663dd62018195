/*
 * Supplies Dagger with the OkHttpClient that AppModule.INSTANCE.okHttp() returns. A single
 * stateless factory instance is shared, and the static okHttp() accessor throws instead of passing
 * on a null client.
 */
package com.beldazo.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AppModule_OkHttpFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return okHttp();
  }

  public static AppModule_OkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient okHttp() {
    // Each call asks the module again, so whether clients are reused depends on the module and
    // component scoping.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.okHttp());
  }

  private static final class InstanceHolder {
    private static final AppModule_OkHttpFactory INSTANCE = new AppModule_OkHttpFactory();
  }
}
