/*
 * Produces DashboardViewModel for Dagger from five providers: billing repository, session store,
 * LinkApi, database holder and sync coordinator. The constructor and create() are equivalent and
 * only store the providers. get() asks each provider for a value when called and forwards them to
 * newInstance, which passes them to the view model constructor in that same order.
 */
package com.beldazo.app.ui.vm;

import com.beldazo.app.data.local.DatabaseHolder;
import com.beldazo.app.data.prefs.SessionStore;
import com.beldazo.app.data.remote.LinkApi;
import com.beldazo.app.data.repo.BillingRepository;
import com.beldazo.app.data.repo.SyncCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<BillingRepository> billingProvider;

  private final Provider<SessionStore> sessionProvider;

  private final Provider<LinkApi> apiProvider;

  private final Provider<DatabaseHolder> holderProvider;

  private final Provider<SyncCoordinator> syncProvider;

  public DashboardViewModel_Factory(Provider<BillingRepository> billingProvider,
      Provider<SessionStore> sessionProvider, Provider<LinkApi> apiProvider,
      Provider<DatabaseHolder> holderProvider, Provider<SyncCoordinator> syncProvider) {
    this.billingProvider = billingProvider;
    this.sessionProvider = sessionProvider;
    this.apiProvider = apiProvider;
    this.holderProvider = holderProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Values are resolved in argument order, billing first and sync last, on every call. Whether a
    // dependency is shared or rebuilt is therefore decided by its provider, not by this factory.
    return newInstance(billingProvider.get(), sessionProvider.get(), apiProvider.get(), holderProvider.get(), syncProvider.get());
  }

  public static DashboardViewModel_Factory create(Provider<BillingRepository> billingProvider,
      Provider<SessionStore> sessionProvider, Provider<LinkApi> apiProvider,
      Provider<DatabaseHolder> holderProvider, Provider<SyncCoordinator> syncProvider) {
    return new DashboardViewModel_Factory(billingProvider, sessionProvider, apiProvider, holderProvider, syncProvider);
  }

  public static DashboardViewModel newInstance(BillingRepository billing, SessionStore session,
      LinkApi api, DatabaseHolder holder, SyncCoordinator sync) {
    return new DashboardViewModel(billing, session, api, holder, sync);
  }
}
