/*
 * Stand-in for the integration layer's ApplicationLifecycleDispatcher, which tells the application
 * lifecycle listeners of linked packages. This app links none, so there is no one to tell.
 */
package integration

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) {}

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
