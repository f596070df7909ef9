/*
 * Stand-in for React Native's DefaultReactActivityDelegate. The stand-in host draws no Fabric
 * surface, so fabricEnabled changes nothing here.
 */
package com.facebook.react.defaults

import android.app.Activity

import com.facebook.react.ReactActivityDelegate

open class DefaultReactActivityDelegate(
    activity: Activity,
    mainComponentName: String,
    fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
