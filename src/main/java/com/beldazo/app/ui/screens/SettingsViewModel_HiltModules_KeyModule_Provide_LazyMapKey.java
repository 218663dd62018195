package com.beldazo.app.ui.screens;

/**
 * The class name behind SettingsViewModel_HiltModules.KeyModule's @LazyClassKey, read by the component's map.
 */
public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.beldazo.app.ui.screens.SettingsViewModel";
}
