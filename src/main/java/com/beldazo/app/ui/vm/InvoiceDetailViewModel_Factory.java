/*
 * Supplies InvoiceDetailViewModel to Dagger using one billing repository provider kept from
 * construction. get() resolves the provider on every call and passes the repository to
 * newInstance, producing a new view model each time; create() simply calls the constructor.
 */
package com.beldazo.app.ui.vm;

import com.beldazo.app.data.repo.BillingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvoiceDetailViewModel_Factory implements Factory<InvoiceDetailViewModel> {
  private final Provider<BillingRepository> billingProvider;

  public InvoiceDetailViewModel_Factory(Provider<BillingRepository> billingProvider) {
    this.billingProvider = billingProvider;
  }

  @Override
  public InvoiceDetailViewModel get() {
    return newInstance(billingProvider.get());
  }

  public static InvoiceDetailViewModel_Factory create(
      Provider<BillingRepository> billingProvider) {
    return new InvoiceDetailViewModel_Factory(billingProvider);
  }

  public static InvoiceDetailViewModel newInstance(BillingRepository billing) {
    return new InvoiceDetailViewModel(billing);
  }
}
