/*
 * Registers CreateSaleViewModel with Hilt's view-model multibindings. BindsModule binds the
 * injected instance as a ViewModel under its class key, and KeyModule contributes that same class
 * key to the key set.
 */
package com.beldazo.app.ui.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CreateSaleViewModel_HiltModules {
  private CreateSaleViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CreateSaleViewModel.class)
    public abstract ViewModel binds(CreateSaleViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CreateSaleViewModel.class)
    public static boolean provide() {
      // The returned value is fixed; the entry under this key is what is needed.
      return true;
    }
  }
}
