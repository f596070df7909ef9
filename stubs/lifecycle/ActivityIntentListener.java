/*
 * Stand-in for the integration layer's activity listener: told of the activity's creation and of
 * each new intent, as DeepLinkReceiver implements it.
 */
package lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityIntentListener {
  void onActivityCreated(Activity activity, Bundle savedInstanceState);

  boolean onNewIntent(Intent intent);
}
