/*
 * Builds SessionViewModel for Dagger from a session store provider captured at construction. Each
 * get() resolves the provider at that moment and passes the store to newInstance, so each call
 * produces a new view model.
 */
package com.beldazo.app.ui.vm;

import com.beldazo.app.data.prefs.SessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<SessionStore> sessionProvider;

  public SessionViewModel_Factory(Provider<SessionStore> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public SessionViewModel get() {
    return newInstance(sessionProvider.get());
  }

  public static SessionViewModel_Factory create(Provider<SessionStore> sessionProvider) {
    return new SessionViewModel_Factory(sessionProvider);
  }

  public static SessionViewModel newInstance(SessionStore session) {
    return new SessionViewModel(session);
  }
}
