package za.co.solsanix.shield

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import integration.ReactActivityDelegateWrapper
import splashscreen.SplashScreenManager

/**
 * Hosts the React Native root component named by getMainComponentName and registers the splash
 * screen before the React setup runs.
 */
class MainActivity : ReactActivity() {

  override fun invokeDefaultOnBackPressed() {
    // Up to Android 11 the task is moved to the back instead of finishing
    // the root activity; only if that fails does the default handling run.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
    } else {
      super.invokeDefaultOnBackPressed()
    }
  }

  /**
   * This name has to match the root component that the JavaScript bundle registers.
   */
  override fun getMainComponentName(): String = "main"

  override fun onCreate(savedInstanceState: Bundle?) {
    // Register the splash screen before the activity is created.
    SplashScreenManager.registerOnActivity(this)
    // The saved instance state is not passed on.
    super.onCreate(null)
  }

  /**
   * Returns the [ReactActivityDelegate]: a [DefaultReactActivityDelegate]
   * wrapped in a [ReactActivityDelegateWrapper].
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The anonymous delegate takes "main" through mainComponentName, and Fabric follows the
    // new-architecture entry point's fabricEnabled flag.
    return ReactActivityDelegateWrapper(
        this,
        true,
        object : DefaultReactActivityDelegate(
            this,
            mainComponentName,
            DefaultNewArchitectureEntryPoint.fabricEnabled) {})
  }
}
