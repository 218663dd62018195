package com.beldazo.app.ui.vm;

/**
 * The class name behind CatalogViewModel_HiltModules.BindsModule's @LazyClassKey, read by the component's map.
 */
public final class CatalogViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.beldazo.app.ui.vm.CatalogViewModel";
}
