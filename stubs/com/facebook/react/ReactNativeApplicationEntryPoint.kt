/*
 * Stand-in for React Native's application entry point. React Native's native libraries can't be
 * loaded on the JVM, so loading records only the context that asked for it.
 */
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  var loadedContext: Context? = null
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    loadedContext = context
  }
}
