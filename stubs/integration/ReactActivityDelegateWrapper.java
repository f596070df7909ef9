/*
 * Stand-in for the integration layer's ReactActivityDelegateWrapper: hands the activity's creation
 * and each new intent to the wrapped delegate and to every lifecycle.ActivityIntentListener that
 * the app registers in META-INF/services. The stand-in host has one architecture, so
 * isNewArchEnabled selects nothing.
 */
package integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;

import java.util.ServiceLoader;

import lifecycle.ActivityIntentListener;

/**
 * Expo's wrapper forwards most lifecycle calls to the wrapped delegate; here only onCreate and
 * onNewIntent do, and the rest run on the superclass.
 */
public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final Activity activity;
  private final ReactActivityDelegate delegate;
  private final ServiceLoader<ActivityIntentListener> listeners =
      ServiceLoader.load(ActivityIntentListener.class, ActivityIntentListener.class.getClassLoader());

  public ReactActivityDelegateWrapper(Activity activity, boolean isNewArchEnabled, ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    this.activity = activity;
    this.delegate = delegate;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    delegate.onCreate(savedInstanceState);
    for (ActivityIntentListener listener : listeners) {
      listener.onActivityCreated(activity, savedInstanceState);
    }
  }

  @Override
  public boolean onNewIntent(Intent intent) {
    boolean handled = false;
    for (ActivityIntentListener listener : listeners) {
      handled |= listener.onNewIntent(intent);
    }
    return delegate.onNewIntent(intent) || handled;
  }
}
