/*
 * Stand-in for React Native's ReactApplication, the host engine that can't run on the JVM: the two
 * properties through which the app hands its React Native settings and host to the stand-in host.
 */
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
  val reactHost: ReactHost
}
