package com.beldazo.app.ui.vm;

/**
 * The class name behind CatalogViewModel_HiltModules.KeyModule's @LazyClassKey, read by the component's map.
 */
public final class CatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.beldazo.app.ui.vm.CatalogViewModel";
}
