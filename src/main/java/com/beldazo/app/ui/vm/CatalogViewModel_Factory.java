/*
 * Creates CatalogViewModel for Dagger from a billing repository provider stored at construction.
 * get() fetches a repository from that provider on every call and hands it to newInstance, which
 * builds a fresh view model each time.
 */
package com.beldazo.app.ui.vm;

import com.beldazo.app.data.repo.BillingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatalogViewModel_Factory implements Factory<CatalogViewModel> {
  private final Provider<BillingRepository> billingProvider;

  public CatalogViewModel_Factory(Provider<BillingRepository> billingProvider) {
    this.billingProvider = billingProvider;
  }

  @Override
  public CatalogViewModel get() {
    return newInstance(billingProvider.get());
  }

  public static CatalogViewModel_Factory create(Provider<BillingRepository> billingProvider) {
    return new CatalogViewModel_Factory(billingProvider);
  }

  public static CatalogViewModel newInstance(BillingRepository billing) {
    return new CatalogViewModel(billing);
  }
}
