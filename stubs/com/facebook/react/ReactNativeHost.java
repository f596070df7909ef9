/*
 * Stand-in for React Native's ReactNativeHost: the settings an app gives for its React instance
 * (packages, JavaScript main module, developer support), read by the stand-in host.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  /**
   * Drops the application, which React Native's class keeps.
   */
  protected ReactNativeHost(Application application) {}

  public abstract List<ReactPackage> getPackages();

  public String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();
}
