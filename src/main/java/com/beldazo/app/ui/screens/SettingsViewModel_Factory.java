/*
 * Builds SettingsViewModel instances for Dagger from four providers: session store, database
 * holder, sync coordinator and billing repository. The constructor and create() are equivalent and
 * only capture the providers. get() asks every provider for a value and hands the four to
 * newInstance, which calls the view model constructor in that fixed order.
 */
package com.beldazo.app.ui.screens;

import com.beldazo.app.data.local.DatabaseHolder;
import com.beldazo.app.data.prefs.SessionStore;
import com.beldazo.app.data.repo.BillingRepository;
import com.beldazo.app.data.repo.SyncCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SessionStore> sessionProvider;

  private final Provider<DatabaseHolder> holderProvider;

  private final Provider<SyncCoordinator> syncProvider;

  private final Provider<BillingRepository> billingProvider;

  public SettingsViewModel_Factory(Provider<SessionStore> sessionProvider,
      Provider<DatabaseHolder> holderProvider, Provider<SyncCoordinator> syncProvider,
      Provider<BillingRepository> billingProvider) {
    this.sessionProvider = sessionProvider;
    this.holderProvider = holderProvider;
    this.syncProvider = syncProvider;
    this.billingProvider = billingProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are resolved at call time, left to right, not at construction, so each call sees
    // whatever they yield then and gets a brand-new view model.
    return newInstance(sessionProvider.get(), holderProvider.get(), syncProvider.get(), billingProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SessionStore> sessionProvider,
      Provider<DatabaseHolder> holderProvider, Provider<SyncCoordinator> syncProvider,
      Provider<BillingRepository> billingProvider) {
    return new SettingsViewModel_Factory(sessionProvider, holderProvider, syncProvider, billingProvider);
  }

  public static SettingsViewModel newInstance(SessionStore session, DatabaseHolder holder,
      SyncCoordinator sync, BillingRepository billing) {
    return new SettingsViewModel(session, holder, sync, billing);
  }
}
