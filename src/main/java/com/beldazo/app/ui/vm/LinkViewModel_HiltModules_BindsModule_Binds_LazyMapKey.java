package com.beldazo.app.ui.vm;

/**
 * The class name behind LinkViewModel_HiltModules.BindsModule's @LazyClassKey, read by the component's map.
 */
public final class LinkViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.beldazo.app.ui.vm.LinkViewModel";
}
