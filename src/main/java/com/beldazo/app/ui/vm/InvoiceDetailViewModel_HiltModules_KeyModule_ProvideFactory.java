/*
 * Turns KeyModule.provide() for InvoiceDetailViewModel into a Dagger factory. create() always
 * returns the single stateless instance held by InstanceHolder, which the JVM creates on first
 * use, and get() boxes the constant.
 */
package com.beldazo.app.ui.vm;

import dagger.internal.Factory;

public final class InvoiceDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InvoiceDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InvoiceDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final InvoiceDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InvoiceDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
