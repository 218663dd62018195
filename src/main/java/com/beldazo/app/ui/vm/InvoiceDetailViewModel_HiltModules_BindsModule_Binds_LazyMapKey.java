package com.beldazo.app.ui.vm;

/**
 * The class name behind InvoiceDetailViewModel_HiltModules.BindsModule's @LazyClassKey, read by the component's map.
 */
public final class InvoiceDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.beldazo.app.ui.vm.InvoiceDetailViewModel";
}
