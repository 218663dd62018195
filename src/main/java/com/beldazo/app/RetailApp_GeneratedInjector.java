/*
 * SingletonC implements this to inject the dependencies of a RetailApp instance.
 */
package com.beldazo.app;

public interface RetailApp_GeneratedInjector {
    void injectRetailApp(RetailApp retailApp);
}
