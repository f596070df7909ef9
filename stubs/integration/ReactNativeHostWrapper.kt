/*
 * Stand-in for the integration layer's ReactNativeHostWrapper: a ReactNativeHost that answers with
 * the app's own host, and makes the ReactHost from it.
 */
package integration

import android.app.Application
import android.content.Context

import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost

class ReactNativeHostWrapper(application: Application, private val host: ReactNativeHost) :
    DefaultReactNativeHost(application) {
  override fun getPackages(): List<ReactPackage> = host.packages

  override fun getJSMainModuleName(): String = host.jsMainModuleName

  override fun getUseDeveloperSupport(): Boolean = host.useDeveloperSupport

  override val isNewArchEnabled: Boolean
    get() = (host as? DefaultReactNativeHost)?.isNewArchEnabled == true

  companion object {
    fun createReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
        ReactHost(
            reactNativeHost.jsMainModuleName,
            reactNativeHost.packages,
            reactNativeHost.useDeveloperSupport,
            (reactNativeHost as? DefaultReactNativeHost)?.isNewArchEnabled == true)
  }
}
