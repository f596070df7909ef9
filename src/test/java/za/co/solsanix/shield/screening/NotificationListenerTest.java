/*
 * Feeds notifications straight into the notification listener and checks what the background scan
 * stores and posts. Scanning finishes on another thread, so results are polled from the store with
 * a bound. Other tests cover which posts are skipped, concurrent event appends and the
 * seen-message memory.
 */
package za.co.solsanix.shield.screening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import app.callscreen.ShieldStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
  /**
   * Posts under these packages are treated as SMS and WhatsApp.
   */
  private static final String SMS = "com.google.android.apps.messaging";
  private static final String WHATSAPP = "com.whatsapp";

  private final Application app = RuntimeEnvironment.getApplication();
  private final ShieldStore store = ShieldStore.instance;
  private final ShieldNotificationListener listener = Robolectric.setupService(ShieldNotificationListener.class);

  /**
   * Builds a StatusBarNotification and delivers it as the system would. The flags let a test mark
   * a group summary.
   */
  private void post(String pkg, String title, String text, int flags) {
    Notification notification = new Notification();
    notification.flags |= flags;
    notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
    notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
    listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, notification,
        Process.myUserHandle(), System.currentTimeMillis()));
  }

  /** Waits, bounded, for the scan worker to store the given number of events. */
  private JSONArray awaitEvents(int count) throws Exception {
    // Polls every 10 ms for up to 10 seconds. Because the final check is exact, an extra event
    // fails the test too.
    long deadline = System.currentTimeMillis() + 10_000;
    JSONArray events = new JSONArray(store.getEvents(app));
    while (events.length() < count && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
      events = new JSONArray(store.getEvents(app));
    }
    assertEquals(count, events.length());
    return events;
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  private static CharSequence title(Notification notification) {
    return notification.extras.getCharSequence(Notification.EXTRA_TITLE);
  }

  @Test
  public void scansMessagesThroughTheApi() throws Exception {
    try (ScreeningApi api = new ScreeningApi()) {
      store.saveConfig(app, api.base, ScreeningApi.KEY);

      String scam = "URGENT: your account is suspended. Confirm your PIN at http://bank-verify.co/x";
      // The notification title serves as the sender.
      post(SMS, "082 555 0123", scam, 0);
      JSONObject blocked = awaitEvents(1).getJSONObject(0);
      assertEquals("sms", blocked.getString("kind"));
      assertEquals("blocked", blocked.getString("action"));
      assertEquals("scam", blocked.getString("verdict"));
      // The reasons keep a fixed order: the PIN request at index 1 and the sender reports at index
      // 3.
      assertEquals("Asks for a PIN, OTP or password", blocked.getJSONArray("reasons").getString(1));
      assertEquals("Sender reported by 7 people", blocked.getJSONArray("reasons").getString(3));
      // The whole text is expected as the snippet.
      assertEquals(scam, blocked.getString("snippet"));
      assertEquals("SMS message from 082 555 0123 blocked", title(notifications().get(0)));

      post(WHATSAPP, "Thandi: Photos", "Look at these http://photos.example.com/trip", 0);
      JSONObject flagged = awaitEvents(2).getJSONObject(1);
      assertEquals("flagged", flagged.getString("action"));
      // A title of the form "name: topic" gives only the part before the colon as the sender.
      assertEquals("Thandi", flagged.getString("sender"));
      assertEquals("WhatsApp message from Thandi flagged", title(notifications().get(1)));

      post(SMS, "Mom", "See you at six tonight", 0);
      assertEquals("delivered", awaitEvents(3).getJSONObject(2).getString("action"));
      // A delivered message gets an event but no notification.
      assertEquals(2, notifications().size());
    }
  }

  @Test
  public void skipsWhatIsNotToBeScanned() throws Exception {
    try (ScreeningApi api = new ScreeningApi()) {
      store.saveConfig(app, api.base, ScreeningApi.KEY);
      // Another package, a group summary, a bare "PIN", a message count and a call notice are each
      // expected to leave no event; only the next post does.
      post("com.example.mail", "Bank", "Confirm your PIN at http://bank-verify.co/x", 0);
      post(SMS, "Bank", "Confirm your PIN at http://bank-verify.co/x", Notification.FLAG_GROUP_SUMMARY);
      post(SMS, "Bank", "PIN", 0);
      post(SMS, "Messages", "3 new messages", 0);
      post(WHATSAPP, "Thandi", "Thandi is calling", 0);
      post(SMS, "Mom", "See you at six tonight", 0);
      awaitEvents(1);
      // The same post again must be skipped as already seen.
      post(SMS, "Mom", "See you at six tonight", 0);
      // With WhatsApp screening switched off, this post is skipped, and the empty settings turn it
      // back on.
      store.saveSettings(app, "{\"screen_whatsapp\":false}");
      post(WHATSAPP, "Thandi", "Lunch on Friday?", 0);
      store.saveSettings(app, "{}");
      post(WHATSAPP, "Sipho", "Lunch on Saturday?", 0);
      JSONArray events = awaitEvents(2);
      assertEquals("Sipho", events.getJSONObject(1).getString("sender"));
      // Gives skipped posts time to show up late before the final count.
      Thread.sleep(200);
      assertEquals(2, new JSONArray(store.getEvents(app)).length());
    }
  }

  @Test
  public void scansFinishingTogetherKeepEveryEvent() throws Exception {
    Thread[] workers = new Thread[4];
    for (int w = 0; w < workers.length; w++) {
      int worker = w;
      workers[w] = new Thread(() -> {
        for (int i = 0; i < 10; i++) {
          try {
            store.appendEvent(app, new JSONObject().put("sender", "worker-" + worker + "-" + i));
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      });
    }
    for (Thread worker : workers) worker.start();
    for (Thread worker : workers) worker.join(10_000);
    // Four threads each append ten events, and all forty must survive the concurrent appends.
    assertEquals(40, new JSONArray(store.getEvents(app)).length());
  }

  @Test
  public void markSeenKeepsTheLatest200() {
    // Returns false the first time a hash is seen and true afterwards.
    assertFalse(store.markSeen(app, "hash-0"));
    assertTrue(store.markSeen(app, "hash-0"));
    for (int i = 1; i <= 200; i++) store.markSeen(app, "hash-" + i);
    assertTrue(store.markSeen(app, "hash-200"));
    // After 200 newer hashes, hash-0 has been dropped, so it counts as new again; hash-200 is
    // still remembered.
    assertFalse(store.markSeen(app, "hash-0"));
  }
}
