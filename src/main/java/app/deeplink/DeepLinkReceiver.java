/*
 * Forwards the data Uri of the launching intent, or of a newly delivered one, to every callback in
 * DeepLinks.registry, after first storing it there as the current Uri.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

import lifecycle.ActivityIntentListener;

/** Dispatches incoming intent data [Uri]s to the [DeepLinks.Registry] callbacks. */
public final class DeepLinkReceiver implements ActivityIntentListener {
  private final void dispatchUri(Uri uri) {
    if (uri != null) {
      DeepLinks.Registry registry = DeepLinks.registry;
      // The Uri is stored before the callbacks run. A null Uri skips both steps, so the previously
      // stored Uri is kept.
      registry.setUri(uri);
      Iterator iterator = registry.getCallbacks().iterator();
      while (iterator.hasNext()) ((Function1) iterator.next()).invoke(uri);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    Intent intent;
    dispatchUri((activity != null && (intent = activity.getIntent()) != null) ? intent.getData()
        : null);
  }

  @Override
  public boolean onNewIntent(Intent intent) {
    dispatchUri(intent != null ? intent.getData() : null);
    // Returns true whether or not the intent carried data.
    return true;
  }
}
