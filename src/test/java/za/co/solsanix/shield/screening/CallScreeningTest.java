/*
 * Drives the call-screening service the way Telecom does, against a real screening server started
 * per test. It also covers the offline rules used when the server gives no answer, number
 * normalisation, and the store limits the jobs rely on. Every call goes through screen, which
 * binds a fresh service and waits for its single response. Notifications and stored events are
 * then read back to check the side effects.
 */
package za.co.solsanix.shield.screening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.CallScreeningService.ParcelableCallResponse;
import android.telecom.ParcelableCall;

import app.callscreen.CallDecision;
import app.callscreen.CallScreener;
import app.callscreen.ShieldStore;

import com.android.internal.telecom.ICallScreeningAdapter;
import com.android.internal.telecom.ICallScreeningService;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallScreeningTest {
  private static final int INCOMING = Call.Details.DIRECTION_INCOMING;
  private static final int OUTGOING = Call.Details.DIRECTION_OUTGOING;

  private final Application app = RuntimeEnvironment.getApplication();
  private final ShieldStore store = ShieldStore.instance;
  private final CallScreener screener = CallScreener.instance;

  /** Screens one call the way Telecom does: binds the service and waits for its response. */
  private ParcelableCallResponse screen(String number, int direction) throws Exception {
    // A new service is created for each call, so no state passes between screenings through the
    // service object.
    ShieldCallScreeningService service = Robolectric.setupService(ShieldCallScreeningService.class);
    ParcelableCallResponse[] response = new ParcelableCallResponse[1];
    ICallScreeningAdapter adapter = new ICallScreeningAdapter.Stub() {
      @Override
      public void onScreeningResponse(String callId, ComponentName component, ParcelableCallResponse r) {
        // Keeps only the first response, so a second one cannot overwrite the checked result.
        if (response[0] == null) response[0] = r;
      }
    };
    ParcelableCall call = new ParcelableCall.ParcelableCallBuilder().setId("call-1")
        .setHandle(Uri.fromParts("tel", number, null)).setCallDirection(direction).setCannedSmsResponses(List.of())
        .setChildCallIds(List.of()).setConferenceableCallIds(List.of()).createParcelableCall();
    // onBind returns the service's binder, so screenCall runs in-process just as Telecom would
    // call it across processes.
    ICallScreeningService.Stub.asInterface(service.onBind(new Intent(CallScreeningService.SERVICE_INTERFACE)))
        .screenCall(adapter, call);
    // The response arrives asynchronously. Draining the main looper every 10 ms for up to 10
    // seconds lets main-thread posts and background work finish.
    long deadline = System.currentTimeMillis() + 10_000;
    while (response[0] == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertNotNull("no screening response", response[0]);
    return response[0];
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  private JSONArray events() throws Exception {
    return new JSONArray(store.getEvents(app));
  }

  @Test
  public void screensIncomingCallsThroughTheApi() throws Exception {
    try (ScreeningApi api = new ScreeningApi()) {
      store.saveConfig(app, api.base, ScreeningApi.KEY);

      ParcelableCallResponse blocked = screen("082 555 0123", INCOMING);
      // The system is told to disallow, reject and skip its own notification. The app then posts
      // its own "Blocked call" notification instead.
      assertTrue(blocked.shouldDisallowCall() && blocked.shouldRejectCall() && blocked.shouldSkipNotification());
      assertEquals("Blocked call", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE));

      ParcelableCallResponse silenced = screen("+27 21 555 0111", INCOMING);
      assertTrue(silenced.shouldSilenceCall());
      assertFalse(silenced.shouldDisallowCall());
      // A silenced call also posts one notification, making two.
      assertEquals(2, notifications().size());

      ParcelableCallResponse unlisted = screen("083 123 4567", INCOMING);
      assertFalse(unlisted.shouldDisallowCall() || unlisted.shouldSilenceCall());
      // An allowed call posts no notification.
      assertEquals(2, notifications().size());

      ParcelableCallResponse outgoing = screen("082 555 0123", OUTGOING);
      assertFalse(outgoing.shouldDisallowCall() || outgoing.shouldSilenceCall());
      JSONArray events = events();
      // Three events for four calls: the outgoing call leaves no event and no action.
      assertEquals(3, events.length());
      JSONObject first = events.getJSONObject(0);
      // "082 555 0123" is stored normalised to +27825550123.
      assertEquals("+27825550123", first.getString("number"));
      assertEquals("blocked", first.getString("action"));
      assertEquals(70, first.getInt("score"));
      assertEquals("Reported by 7 people", first.getJSONArray("reasons").getString(0));
      assertFalse(first.getBoolean("offline"));
      assertEquals("allowed", events.getJSONObject(2).getString("action"));
    }
  }

  /** The offline action for e164 under the given rules. */
  private String action(String rules, String e164) throws Exception {
    store.saveRules(app, rules);
    return screener.offlineDecision(app, e164).getAction();
  }

  @Test
  public void fallsBackToOfflineRulesWithoutAnAnswer() throws Exception {
    String block = "{\"kind\":\"phone\",\"value\":\"+27215550199\",\"action\":\"block\",\"note\":\"debt collector\"}";
    String allow = "{\"kind\":\"phone\",\"value\":\"+27215550199\",\"action\":\"allow\"}";
    try (ScreeningApi api = new ScreeningApi()) {
      // The server refuses this key, so no answer comes back and the screener falls back to the
      // saved rules.
      store.saveConfig(app, api.base, "refused-key");
      store.saveRules(app, "[" + block + "]");
      // "021 555 0199" normalises to the blocked rule's +27215550199.
      assertTrue(screen("021 555 0199", INCOMING).shouldRejectCall());
      assertTrue(events().getJSONObject(0).getBoolean("offline"));
    }
    // Runs after the server has stopped, because offlineDecision needs no server. The rule's note
    // follows " — " and "Offline decision" is added as the last reason.
    assertEquals(new CallDecision("+27215550199", "blocked", "dangerous", 100, null, false,
        Arrays.asList("On your block list — debt collector", "Offline decision"), true),
        screener.offlineDecision(app, "+27215550199"));

    // An allow rule wins over a block rule for the same number, in either order.
    assertEquals("allowed", action("[" + block + "," + allow + "]", "+27215550199"));
    assertEquals("allowed", action("[" + allow + "," + block + "]", "+27215550199"));
    // A rule limited to the "sms" channel does not touch calls. Rules without an action block, as
    // this line and the next two show.
    assertEquals("allowed", action("[{\"kind\":\"phone\",\"value\":\"+27215550199\",\"channels\":[\"sms\"]}]", "+27215550199"));
    assertEquals("blocked", action("[{\"kind\":\"phone\",\"value\":\"+27215550199\",\"channels\":[\"sms\",\"call\"]}]", "+27215550199"));
    // A prefix rule matches by the start of the number: +2721 matches +27215550123 but not
    // +27315550123.
    assertEquals("blocked", action("[{\"kind\":\"prefix\",\"value\":\"+2721\"}]", "+27215550123"));
    assertEquals("allowed", action("[{\"kind\":\"prefix\",\"value\":\"+2721\"}]", "+27315550123"));

    store.saveSettings(app, "{\"block_international\":true}");
    // Blocking international numbers silences rather than blocks them, and leaves +27 numbers
    // alone.
    assertEquals("silenced", action("[]", "+447700900123"));
    assertEquals("allowed", action("[]", "+27315550123"));
    // A null number is allowed unless block_unknown is set.
    assertEquals("allowed", action("[]", null));
    store.saveSettings(app, "{\"block_unknown\":true}");
    assertEquals("blocked", action("[]", null));
  }

  @Test
  public void normalizesNumbers() throws Exception {
    // A leading 0 becomes +27.
    assertEquals("+27821234567", screener.normalizeNumber("082 123 4567"));
    // Nine digits without a leading 0 also get +27.
    assertEquals("+27821234567", screener.normalizeNumber("821234567"));
    // A leading 00 becomes +, and spaces, brackets and dashes are dropped.
    assertEquals("+447700900123", screener.normalizeNumber("0044 7700 900123"));
    assertEquals("+447700900123", screener.normalizeNumber(" +44 (7700) 900-123"));
    // Too few digits gives null.
    assertNull(screener.normalizeNumber("1234567"));
    // Sixteen digits after the + gives null; E.164 allows at most fifteen.
    assertNull(screener.normalizeNumber("+1234567890123456"));
    assertNull(screener.normalizeNumber("0123"));
    assertNull(screener.normalizeNumber("   "));
    assertNull(screener.normalizeNumber("+-"));
    assertNull(screener.normalizeNumber(null));
  }

  @Test
  public void storeKeepsWhatTheJobsRestOn() throws Exception {
    // 51 appends keep 50 events and drop the oldest, so the first kept event is n=1.
    for (int i = 0; i < 51; i++) store.appendEvent(app, new JSONObject().put("n", i));
    JSONArray events = events();
    assertEquals(50, events.length());
    assertEquals(1, events.getJSONObject(0).getInt("n"));

    // All trailing slashes are trimmed.
    store.saveConfig(app, "https://api.example.test//", "key");
    assertEquals("https://api.example.test", store.getApiBase(app));

    store.saveRules(app, "not json");
    store.saveSettings(app, "[");
    // Rules or settings that do not parse read back as empty.
    assertEquals(0, store.getRules(app).length());
    assertEquals(0, store.getSettings(app).length());

    store.saveRules(app, "[{\"kind\":\"prefix\",\"value\":\"+27\"}]");
    store.clearAll(app);
    assertNull(store.getApiBase(app));
    assertNull(store.getDeviceKey(app));
    assertEquals(0, store.getRules(app).length());
    // After clearAll, the events read back as the literal "[]".
    assertEquals("[]", store.getEvents(app));
  }
}
