/*
 * Stand-in for React Native's ReactActivityDelegate: on creation it asks the application's
 * ReactHost to host the main component and shows the root view it gets.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    ReactHost host = ((ReactApplication) activity.getApplication()).getReactHost();
    activity.setContentView(host.createRootView(activity, getMainComponentName()));
  }

  public boolean onNewIntent(Intent intent) {
    // Ignores the intent and always reports it unhandled; React Native's delegate passes it on to
    // React.
    return false;
  }
}
