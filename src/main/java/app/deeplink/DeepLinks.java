/*
 * Keeps one process-wide Registry with the last deep-link Uri and a plain list of callbacks.
 * Callers add to and remove from that list directly; nothing here calls the callbacks or guards
 * concurrent access.
 */
package app.deeplink;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Holds the last deep-link [Uri] and the callbacks that the rest of the app adds for each new one. */
public final class DeepLinks {
  public static final Registry registry = new Registry();

  private DeepLinks() {}

  public static final class Registry {
    private final List<Function1<Uri, Unit>> callbacks = new ArrayList<>();
    /**
     * Null until the first setUri.
     */
    private Uri uri;

    public final Uri getUri() {
      return this.uri;
    }

    public final void setUri(Uri uri) {
      this.uri = uri;
    }

    public final List<Function1<Uri, Unit>> getCallbacks() {
      return this.callbacks;
    }
  }
}
