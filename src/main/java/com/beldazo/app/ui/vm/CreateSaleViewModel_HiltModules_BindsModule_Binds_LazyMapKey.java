package com.beldazo.app.ui.vm;

/**
 * The class name behind CreateSaleViewModel_HiltModules.BindsModule's @LazyClassKey, read by the component's map.
 */
public final class CreateSaleViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.beldazo.app.ui.vm.CreateSaleViewModel";
}
