/*
 * Stand-in for React Native's DefaultNewArchitectureEntryPoint: the release level the app sets
 * before loading React Native, and the Fabric flag of the new architecture it runs on.
 */
package com.facebook.react.defaults

import common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  lateinit var releaseLevel: ReleaseLevel

  val fabricEnabled: Boolean = true
}
