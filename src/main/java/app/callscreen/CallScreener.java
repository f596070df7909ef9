/*
 * Turns a raw caller number into an E.164 string and decides whether the call is allowed, blocked
 * or silenced. screen posts the raw number to the remote screening endpoint and builds a
 * CallDecision from the JSON reply. When the post yields null, it falls back to offlineDecision,
 * which reads the settings and rules cached by ShieldStore. All calls go through the single shared
 * instance.
 */
package app.callscreen;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screens incoming calls through the remote screening service, falling back to the cached rules and
 * settings when no answer comes back.
 */
public final class CallScreener {
  public static final CallScreener instance = new CallScreener();

  private CallScreener() {}

  /** Normalize a phone number to E.164; numbers without a country code default to +27. */
  public final String normalizeNumber(String raw) throws IOException {
    String n;
    if (raw != null && !StringsKt.isBlank(raw)) {
      // The plus sign is checked on the trimmed input before the non-digits are stripped, because
      // stripping would drop it.
      boolean plus = StringsKt.startsWith(StringsKt.trim(raw).toString(), "+", false);
      StringBuilder sb = new StringBuilder();
      int length = raw.length();
      for (int i = 0; i < length; i++) {
        char ch = raw.charAt(i);
        if (Character.isDigit(ch)) sb.append(ch);
      }
      String digits = sb.toString();
      if (digits.length() == 0) return null;
      // A leading 00 counts as an international prefix, the same as a plus: input 00 12 345 6789
      // becomes digits 123456789 with the plus flag set.
      if (!plus && StringsKt.startsWith(digits, "00", false)) {
        digits = digits.substring(2);
        plus = true;
      }
      if (plus) {
        n = digits;
      } else if (StringsKt.startsWith(digits, "0", false) && digits.length() == 10) {
        String rest = digits.substring(1);
        n = "27" + rest;
      } else if (digits.length() == 9) {
        n = "27" + digits;
      } else {
        // Any other digit string that starts with 0 matches none of the accepted forms, so it is
        // rejected.
        if (StringsKt.startsWith(digits, "0", false)) return null;
        n = digits;
      }
      // This bounds the digits after the plus to 8 to 15. For example, +12345 has only five digits
      // and returns null.
      if (n.length() < 8 || n.length() > 15) return null;
      return "+" + n;
    }
    return null;
  }

  /** Decide locally from the cached rules/settings (offline fallback). */
  public final CallDecision offlineDecision(Context ctx, String e164) throws JSONException {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    ShieldStore store = ShieldStore.instance;
    JSONObject settings = store.getSettings(ctx);
    if (e164 == null) {
      // A withheld number is blocked only when block_unknown is true. With no stored settings, the
      // default is to allow.
      String action = settings.optBoolean("block_unknown", false) ? "blocked" : "allowed";
      return new CallDecision(null, action, "unknown", 0, "Private number", false,
          CollectionsKt.listOf("Number withheld", "Offline decision"), true);
    }
    JSONArray rules = store.getRules(ctx);
    JSONObject blockRule = null;
    JSONObject allowRule = null;
    int length = rules.length();
    for (int i = 0; i < length; i++) {
      JSONObject rule = rules.getJSONObject(i);
      JSONArray chans = rule.optJSONArray("channels");
      // A rule with no channels, or an empty channels array, applies to calls. Otherwise it counts
      // only when one entry is exactly call.
      if (chans != null && chans.length() > 0) {
        int chanCount = chans.length();
        boolean hasCall = false;
        for (int j = 0; j < chanCount; j++) {
          if (Intrinsics.areEqual(chans.getString(j), "call")) hasCall = true;
        }
        if (!hasCall) continue;
      }
      String kind = rule.optString("kind");
      String value = rule.optString("value");
      boolean matches = false;
      // Kinds other than phone and prefix never match. A later matching rule with the same action
      // replaces an earlier one.
      if (Intrinsics.areEqual(kind, "phone")) {
        matches = Intrinsics.areEqual(value, e164);
      } else if (Intrinsics.areEqual(kind, "prefix")) {
        matches = StringsKt.startsWith(e164, value, false);
      }
      if (matches) {
        if (Intrinsics.areEqual(rule.optString("action"), "allow")) {
          allowRule = rule;
        } else {
          blockRule = rule;
        }
      }
    }
    // Allow wins over block whatever the rule order, so a number matched by both kinds of rule is
    // allowed.
    if (allowRule != null) {
      return new CallDecision(e164, "allowed", "safe", 0, null, false,
          CollectionsKt.listOf("On your allow list", "Offline decision"), true);
    }
    if (blockRule != null) {
      String note = blockRule.optString("note");
      // optString gives an empty string for a missing note, and that is turned into no suffix
      // rather than a dangling dash.
      if (!(note.length() > 0)) note = null;
      String suffix = note != null ? " — " + note : "";
      return new CallDecision(e164, "blocked", "dangerous", 100, null, false,
          CollectionsKt.listOf("On your block list" + suffix, "Offline decision"), true);
    }
    // Only numbers outside +27 are silenced, and only after neither list matched.
    if (settings.optBoolean("block_international", false) && !StringsKt.startsWith(e164, "+27", false)) {
      return new CallDecision(e164, "silenced", "unknown", 0, null, false,
          CollectionsKt.listOf("International calls are silenced on this phone", "Offline decision"), true);
    }
    return new CallDecision(e164, "allowed", "unknown", 0, null, false,
        CollectionsKt.listOf("Offline — no reputation available"), true);
  }

  /** Live screen via the cloud, falling back to local rules when the service gives no answer. */
  public final CallDecision screen(Context ctx, String number) {
    try {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      String e164 = normalizeNumber(number);
      // The request carries the raw input, not e164. The e164 value is used only if the offline
      // fallback runs.
      JSONObject request = new JSONObject().put("number", number != null ? number : "").put("direction", "inbound");
      JSONObject res = ApiClient.INSTANCE.post(ctx, "/shield/device/calls/screen", request);
      if (res == null) return offlineDecision(ctx, e164);
      List reasons = new ArrayList();
      JSONArray array = res.optJSONArray("reasons");
      // A reply without a reasons array gives an empty reasons list.
      if (array == null) {
        array = new JSONArray();
      }
      int length = array.length();
      for (int i = 0; i < length; i++) {
        reasons.add(array.getString(i));
      }
      // isNull is true for a missing key and for a JSON null, so number and label stay null in
      // those cases instead of being read as strings.
      String resultNumber = res.isNull("number") ? null : res.optString("number");
      String action = res.optString("action", "allowed");
      String verdict = res.optString("verdict", "unknown");
      return new CallDecision(resultNumber, action, verdict, res.optInt("score", 0),
          res.isNull("label") ? null : res.optString("label"),
          res.optBoolean("verified", false), reasons, false);
    } catch (Throwable thrown) {
      // Any failure, including a JSON parsing error, propagates as the original throwable, without
      // wrapping.
      throw sneakyThrow(thrown);
    }
  }

  /** Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown as it is. Because T
    // is inferred as an unchecked type, callers need not declare checked exceptions, and the
    // RuntimeException return type lets them write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
