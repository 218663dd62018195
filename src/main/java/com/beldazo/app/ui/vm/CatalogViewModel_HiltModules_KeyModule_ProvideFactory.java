/*
 * Wraps KeyModule.provide() for CatalogViewModel as a Dagger factory. create() returns one
 * stateless instance, built on first access through the InstanceHolder idiom, and get() boxes the
 * constant result.
 */
package com.beldazo.app.ui.vm;

import dagger.internal.Factory;

public final class CatalogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CatalogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CatalogViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CatalogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CatalogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
