/*
 * Declares no members, so it holds no state and has no behavior.
 */
package com.beldazo.app;

public final class RetailApp_ComponentTreeDeps {
}
