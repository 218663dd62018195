package com.beldazo.app.ui.screens;

/**
 * The class name behind SettingsViewModel_HiltModules.BindsModule's @LazyClassKey, read by the component's map.
 */
public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.beldazo.app.ui.screens.SettingsViewModel";
}
