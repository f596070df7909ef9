/*
 * Stand-in for the integration layer's SplashScreenManager. A splash screen is drawn by the host
 * engine's native views, which don't run here, so registering shows none.
 */
package splashscreen

import android.app.Activity

object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {}
}
