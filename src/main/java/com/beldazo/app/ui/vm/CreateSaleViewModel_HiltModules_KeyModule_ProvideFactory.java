/*
 * Exposes KeyModule.provide() for CreateSaleViewModel as a Dagger factory. create() hands back one
 * shared stateless instance, created when InstanceHolder is first loaded, and get() boxes the
 * constant boolean.
 */
package com.beldazo.app.ui.vm;

import dagger.internal.Factory;

public final class CreateSaleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreateSaleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreateSaleViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CreateSaleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateSaleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
