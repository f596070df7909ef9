/*
 * Keeps the screening state as strings in one private SharedPreferences file: the API base and
 * device key, a capped buffer of recent events, a capped list of seen hashes, and rules and
 * settings stored as JSON text. Readers parse the text on each call and fall back to an empty
 * array or object when it is missing or unparsable. Because of this, offlineDecision gets empty
 * rules and settings rather than an error.
 */
package app.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists device credentials, the event buffer, the seen-hash list and the rule/settings cache.
 */
public final class ShieldStore {
  public static final ShieldStore instance = new ShieldStore();

  private ShieldStore() {}

  private final SharedPreferences getPrefs(Context ctx) {
    // All keys share this one file, so clearAll wipes credentials and
    // caches together.
    return ctx.getSharedPreferences("shield_native", Context.MODE_PRIVATE);
  }

  public final void saveConfig(Context ctx, String apiBase, String deviceKey) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(apiBase, "apiBase");
    Intrinsics.checkNotNullParameter(deviceKey, "deviceKey");
    // trimEnd removes every trailing slash, so base/v1// is stored as base/v1. apply writes
    // asynchronously.
    getPrefs(ctx).edit().putString("api_base", StringsKt.trimEnd(apiBase, '/')).putString("device_key", deviceKey).apply();
  }

  public final void clearAll(Context ctx) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    getPrefs(ctx).edit().clear().apply();
  }

  public final String getApiBase(Context ctx) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    return getPrefs(ctx).getString("api_base", null);
  }

  public final String getDeviceKey(Context ctx) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    return getPrefs(ctx).getString("device_key", null);
  }

  public final String getEvents(Context ctx) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    String events = getPrefs(ctx).getString("events", "[]");
    return events == null ? "[]" : events;
  }

  /**
   * The method is synchronized on the shared instance, so two appends cannot read the same array
   * and drop each other's event. A stored value that fails to parse starts a fresh array.
   */
  public final synchronized void appendEvent(Context ctx, JSONObject event) throws JSONException {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(event, "event");
    JSONArray array;
    try {
      array = new JSONArray(getPrefs(ctx).getString("events", "[]"));
    } catch (Exception e) {
      array = new JSONArray();
    }
    // The event is stamped with the current epoch milliseconds under at, which overwrites any at
    // it already had.
    event.put("at", System.currentTimeMillis());
    array.put(event);
    // The oldest entries are dropped first so the newest 50 are kept: appending a 51st event
    // removes index 0.
    while (array.length() > 50) {
      array.remove(0);
    }
    getPrefs(ctx).edit().putString("events", array.toString()).apply();
  }

  public final JSONArray getRules(Context ctx) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    try {
      return new JSONArray(getPrefs(ctx).getString("rules", "[]"));
    } catch (Exception e) {
      return new JSONArray();
    }
  }

  /**
   * Returns true when the hash is already recorded and leaves storage unchanged. Otherwise it
   * records the hash and returns false.
   */
  public final boolean markSeen(Context ctx, String hash) {
    try {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(hash, "hash");
      JSONArray array;
      try {
        array = new JSONArray(getPrefs(ctx).getString("seen", "[]"));
      } catch (Exception e) {
        array = new JSONArray();
      }
      int length = array.length();
      for (int i = 0; i < length; i++) {
        if (Intrinsics.areEqual(array.getString(i), hash)) return true;
      }
      array.put(hash);
      // The list is capped at 200 by evicting the oldest entries, so an evicted hash returns false
      // again the next time it is marked.
      while (array.length() > 200) {
        array.remove(0);
      }
      getPrefs(ctx).edit().putString("seen", array.toString()).apply();
      return false;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public final void saveRules(Context ctx, String json) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(json, "json");
    // The text is stored without parsing. getRules parses it on read and returns an empty array if
    // it is not a JSON array.
    getPrefs(ctx).edit().putString("rules", json).apply();
  }

  public final void saveSettings(Context ctx, String json) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(json, "json");
    getPrefs(ctx).edit().putString("settings", json).apply();
  }

  public final JSONObject getSettings(Context ctx) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    try {
      String string = getPrefs(ctx).getString("settings", "{}");
      // Unparsable text falls back to an empty object, so optBoolean lookups return their
      // defaults.
      return new JSONObject(string == null ? "{}" : string);
    } catch (Exception e) {
      return new JSONObject();
    }
  }

  /** Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
