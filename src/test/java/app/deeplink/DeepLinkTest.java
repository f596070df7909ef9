/*
 * Launches the launcher-activity class with a VIEW intent and then sends two more intents. It
 * checks that only the intents carrying a Uri reach the registered callbacks, in order, and that
 * the registry keeps the latest Uri.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import za.co.solsanix.shield.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
  @Test
  public void launchAndNewIntentsReachTheRegistry() {
    List<Uri> received = new ArrayList<>();
    Function1<Uri, Unit> callback = uri -> {
      received.add(uri);
      return Unit.INSTANCE;
    };
    // The registry is static and outlives this test, so the callback is removed in finally.
    DeepLinks.registry.getCallbacks().add(callback);
    try {
      Uri launch = Uri.parse("testlink://scan/42");
      Uri next = Uri.parse("testlink://events?filter=blocked");
      ActivityController<MainActivity> controller =
          Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, launch)).setup();
      controller.newIntent(new Intent(Intent.ACTION_VIEW, next));
      // A MAIN intent carries no data. The expected list leaves it out, and the Uri must stay the
      // previous one.
      controller.newIntent(new Intent(Intent.ACTION_MAIN));
      assertEquals(Arrays.asList(launch, next), received);
      assertEquals(next, DeepLinks.registry.getUri());
    } finally {
      DeepLinks.registry.getCallbacks().remove(callback);
    }
  }
}
