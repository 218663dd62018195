/*
 * ActivityC implements this to inject the dependencies of a MainActivity.
 */
package com.beldazo.app;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity activity);
}
