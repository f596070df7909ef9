/*
 * Boots the manifest's application and launcher activity under Robolectric and checks the React
 * Native setup they leave behind. That setup is the entry-point state after the application
 * starts, and the host and root view the activity shows. It ends by pressing back to check that
 * the activity finishes.
 */
package za.co.solsanix.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactRootView;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;

import common.ReleaseLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the manifest's application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startsApplicationAndLauncherActivity() {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof MainApplication);
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.INSTANCE.getReleaseLevel());
    // Must be this very application object.
    assertSame(app, ReactNativeApplicationEntryPoint.INSTANCE.getLoadedContext());

    // Resolves the launcher from the manifest instead of naming it, so the test fails if another
    // activity becomes the launcher.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    // The delegate's setContentView leaves the root view as the content frame's first child.
    ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    ReactHost host = root.getReactHost();
    assertEquals("main", root.getJSModuleName());
    assertEquals(".expo/.virtual-metro-entry", host.getJSMainModuleName());
    assertFalse(host.getUseDeveloperSupport());
    assertTrue(host.isNewArchEnabled());
    // Only reports and asserts nothing.
    System.out.println(app.getClass().getSimpleName() + " started; " + activity.getClass().getSimpleName()
        + " hosts '" + root.getJSModuleName() + "' from " + host.getJSMainModuleName());

    activity.onBackPressed();
    // Back goes through ReactActivity's default, which finishes the activity.
    assertTrue(activity.isFinishing());
  }
}
