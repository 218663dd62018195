/*
 * Creates DatabaseHolder instances for Dagger: get() reads a Context from the provider and
 * constructs a new holder on every call, so any reuse depends on scoping applied around this
 * factory.
 */
package com.beldazo.app.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseHolder_Factory implements Factory<DatabaseHolder> {
  private final Provider<Context> contextProvider;

  public DatabaseHolder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseHolder get() {
    return newInstance(contextProvider.get());
  }

  public static DatabaseHolder_Factory create(Provider<Context> contextProvider) {
    return new DatabaseHolder_Factory(contextProvider);
  }

  public static DatabaseHolder newInstance(Context context) {
    return new DatabaseHolder(context);
  }
}
