/*
 * Sends one blocking JSON POST to the stored server and turns the reply into a JSONObject. Base
 * URL and device key are read from ShieldStore on every call, so saved changes apply to the next
 * post. Every failure collapses into null, so callers cannot tell a missing config from a network
 * or server error.
 */
package app.callscreen;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Posts JSON to the screening API at the stored base URL, signed with the stored device key.
 */
public final class ApiClient {
  public static final ApiClient INSTANCE = new ApiClient();

  private ApiClient() {}

  /**
   * Returns the response object, or null when no base or key is stored, on any I/O failure, on a
   * status other than 2xx, or on a body that is not a JSON object.
   */
  public final JSONObject post(Context ctx, String path, JSONObject body, int timeoutMs) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(path, "path");
    Intrinsics.checkNotNullParameter(body, "body");
    ShieldStore store = ShieldStore.instance;
    String apiBase = store.getApiBase(ctx);
    String deviceKey = store.getDeviceKey(ctx);
    if (apiBase == null || deviceKey == null) return null;
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(apiBase + path).openConnection();
      conn.setRequestMethod("POST");
      // Each timeout applies separately to connecting and to each read, so one call can take
      // longer than timeoutMs in total.
      conn.setConnectTimeout(timeoutMs);
      conn.setReadTimeout(timeoutMs);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setRequestProperty("X-Device-Key", deviceKey);
      OutputStream out = conn.getOutputStream();
      out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      // Finishes the request body before the status is asked for.
      out.close();
      int code = conn.getResponseCode();
      // 3xx, 4xx and 5xx statuses all give null, and their error bodies are never read.
      if (code < 200 || code > 299) return null;
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Gathers all bytes before decoding, so a UTF-8 character split across two 4096-byte reads
      // still decodes whole.
      for (int n; (n = in.read(buffer)) != -1; ) text.write(buffer, 0, n);
      in.close();
      // A reply that is a JSON array or not JSON throws here and falls to the catch below.
      return new JSONObject(text.toString("UTF-8"));
    } catch (Exception e) {
      return null;
    } finally {
      // Runs on every exit from the try, including the early null for a bad status.
      if (conn != null) conn.disconnect();
    }
  }

  /** Posts with the default timeout of 4000 ms. */
  public final JSONObject post(Context ctx, String path, JSONObject body) {
    return post(ctx, path, body, 4000);
  }
}
