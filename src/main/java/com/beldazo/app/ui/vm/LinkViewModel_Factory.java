/*
 * Creates LinkViewModel for Dagger from a LinkApi provider and a session store provider kept from
 * construction. On each call get() resolves both, API first, and passes them to newInstance, which
 * calls the constructor in the same order.
 */
package com.beldazo.app.ui.vm;

import com.beldazo.app.data.prefs.SessionStore;
import com.beldazo.app.data.remote.LinkApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LinkViewModel_Factory implements Factory<LinkViewModel> {
  private final Provider<LinkApi> apiProvider;

  private final Provider<SessionStore> sessionProvider;

  public LinkViewModel_Factory(Provider<LinkApi> apiProvider,
      Provider<SessionStore> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public LinkViewModel get() {
    // Nothing is cached here; every call builds a new view model.
    return newInstance(apiProvider.get(), sessionProvider.get());
  }

  public static LinkViewModel_Factory create(Provider<LinkApi> apiProvider,
      Provider<SessionStore> sessionProvider) {
    return new LinkViewModel_Factory(apiProvider, sessionProvider);
  }

  public static LinkViewModel newInstance(LinkApi api, SessionStore session) {
    return new LinkViewModel(api, session);
  }
}
