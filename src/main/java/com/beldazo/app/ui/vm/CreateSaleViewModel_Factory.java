/*
 * Builds CreateSaleViewModel for Dagger from a single billing repository provider captured at
 * construction. Each get() pulls a repository from that provider and passes it to newInstance, so
 * every call yields a new view model.
 */
package com.beldazo.app.ui.vm;

import com.beldazo.app.data.repo.BillingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateSaleViewModel_Factory implements Factory<CreateSaleViewModel> {
  private final Provider<BillingRepository> billingProvider;

  public CreateSaleViewModel_Factory(Provider<BillingRepository> billingProvider) {
    this.billingProvider = billingProvider;
  }

  @Override
  public CreateSaleViewModel get() {
    return newInstance(billingProvider.get());
  }

  public static CreateSaleViewModel_Factory create(Provider<BillingRepository> billingProvider) {
    return new CreateSaleViewModel_Factory(billingProvider);
  }

  public static CreateSaleViewModel newInstance(BillingRepository billing) {
    return new CreateSaleViewModel(billing);
  }
}
