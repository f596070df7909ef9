/*
 * Stand-in for React Native's ReactRootView: a plain empty view that stands where the named root
 * component would be drawn.
 */
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private final ReactHost reactHost;
  private final String jsModuleName;

  /**
   * React Native's constructors take no host or module name.
   */
  public ReactRootView(Context context, ReactHost reactHost, String jsModuleName) {
    super(context);
    this.reactHost = reactHost;
    this.jsModuleName = jsModuleName;
  }

  public ReactHost getReactHost() {
    return reactHost;
  }

  public String getJSModuleName() {
    return jsModuleName;
  }
}
