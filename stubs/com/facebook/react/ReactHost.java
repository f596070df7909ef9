/*
 * Stand-in for React Native's ReactHost, the engine that runs the JavaScript bundle and can't run
 * on the JVM. It keeps the settings it was made from and hosts a root component in a plain view;
 * no JavaScript runs.
 */
package com.facebook.react;

import android.content.Context;

import java.util.List;

/**
 * React Native's ReactHost is an interface; this class only stores its four constructor arguments
 * and returns them unchanged.
 */
public class ReactHost {
  private final String jsMainModuleName;
  private final List<ReactPackage> packages;
  private final boolean useDeveloperSupport;
  private final boolean newArchEnabled;

  public ReactHost(String jsMainModuleName, List<ReactPackage> packages, boolean useDeveloperSupport,
      boolean newArchEnabled) {
    this.jsMainModuleName = jsMainModuleName;
    this.packages = packages;
    this.useDeveloperSupport = useDeveloperSupport;
    this.newArchEnabled = newArchEnabled;
  }

  public String getJSMainModuleName() {
    return jsMainModuleName;
  }

  public List<ReactPackage> getPackages() {
    return packages;
  }

  public boolean getUseDeveloperSupport() {
    return useDeveloperSupport;
  }

  public boolean isNewArchEnabled() {
    return newArchEnabled;
  }

  public ReactRootView createRootView(Context context, String componentName) {
    return new ReactRootView(context, this, componentName);
  }
}
