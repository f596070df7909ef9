/* Stand-in for React Native's DefaultReactNativeHost: a ReactNativeHost with a new-architecture flag. */
package com.facebook.react.defaults

import android.app.Application

import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost protected constructor(application: Application) :
    ReactNativeHost(application) {
  open val isNewArchEnabled: Boolean
    get() = false
}
