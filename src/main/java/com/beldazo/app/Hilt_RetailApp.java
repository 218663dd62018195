/*
 * Application base that owns one ApplicationComponentManager, whose supplier builds the SingletonC
 * component with this application in its ApplicationContextModule. generatedComponent() reads
 * through that manager, and hiltInternalInject() casts the component to
 * RetailApp_GeneratedInjector to fill RetailApp's fields.
 */
package com.beldazo.app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * RetailApp's base: builds the singleton component on first use, with this application as its
 * context, and injects RetailApp before onCreate runs.
 */
public abstract class Hilt_RetailApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerRetailApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_RetailApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag is set before injecting, so a repeat call from onCreate or a subclass injects
    // nothing a second time.
    if (!injected) {
      injected = true;
      ((RetailApp_GeneratedInjector) generatedComponent()).injectRetailApp(UnsafeCasts.<RetailApp>unsafeCast(this));
    }
  }
}
