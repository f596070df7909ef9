/*
 * Sets up the React Native application. A wrapped DefaultReactNativeHost supplies the packages
 * from PackageList, the virtual Metro entry module, no developer support and the new architecture,
 * and reactHost is built from that host. onCreate sets the release level, loads React Native and
 * only then notifies the lifecycle dispatcher.
 */
package za.co.solsanix.shield

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactNativeHost

import common.ReleaseLevel

import integration.ApplicationLifecycleDispatcher
import integration.ReactNativeHostWrapper

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      ReactNativeHostWrapper(
          this,
          object : DefaultReactNativeHost(this) {
            override fun getPackages(): List<ReactPackage> =
                PackageList(this).packages

            override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

            override fun getUseDeveloperSupport(): Boolean = false

            override val isNewArchEnabled: Boolean = true
          })

  /**
   * A getter, so each read calls createReactHost with the wrapped host.
   */
  override val reactHost: ReactHost
  get() = ReactNativeHostWrapper.createReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // "stable".uppercase() gives "STABLE", and a failed valueOf also falls back to STABLE, so the
    // level comes out STABLE either way.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    // The release level is assigned before React Native is loaded.
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // The dispatcher is called after the base class has handled the change.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
