/*
 * Checks BadgeUtils against real BadgeDrawables under Robolectric. It covers attaching to a given
 * FrameLayout or to no parent and detaching again, placement on the anchor's corner, and saving
 * badge states through a Parcel and rebuilding them.
 */
package app.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.internal.ParcelableSparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeUtilsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private BadgeDrawable badge(int color) {
    return BadgeDrawable.createFromSavedState(context, new BadgeState.State(color));
  }

  private View anchor() {
    View anchor = new View(context);
    // Laying out without a parent fixes the bounds at 0,0,120,40, so the expected badge centre is
    // 120,0.
    anchor.layout(0, 0, 120, 40);
    return anchor;
  }

  @Test
  public void attachesToCustomParentOrOverlayAndDetaches() {
    View anchor = anchor();
    FrameLayout parent = new FrameLayout(context);
    BadgeDrawable inParent = badge(Color.RED);
    BadgeUtils.attachBadge(inParent, anchor, parent);
    // With a parent, the badge becomes that parent's foreground, and detaching clears it.
    assertSame(inParent, parent.getForeground());
    BadgeUtils.detachBadge(inParent, anchor);
    assertNull(parent.getForeground());

    BadgeDrawable inOverlay = badge(Color.RED);
    BadgeUtils.attachBadge(inOverlay, anchor, null);
    // With no parent, attaching gives the badge a drawable callback, and detaching removes it.
    assertNotNull(inOverlay.getCallback());
    BadgeUtils.detachBadge(inOverlay, anchor);
    assertNull(inOverlay.getCallback());

    // Detaching a null badge must not throw.
    BadgeUtils.detachBadge(null, anchor);
  }

  @Test
  public void boundsSitOnTheAnchorsTopRightCorner() {
    BadgeDrawable badge = badge(Color.RED);
    BadgeUtils.attachBadge(badge, anchor(), null);
    Rect bounds = badge.getBounds();
    assertEquals(120, bounds.centerX());
    assertEquals(0, bounds.centerY());
    // The width depends on the test's display density, so only its range is checked.
    assertTrue(bounds.width() > 0 && bounds.width() < 40);

    Rect rect = new Rect();
    // The centre minus and plus the half-size gives 8.2 and 13.2. The expected 8 and 13 show that
    // the edges are cut to whole pixels without widening outward.
    BadgeUtils.setRectFromCenter(rect, 10.7f, 10.7f, 2.5f, 2.5f);
    assertEquals(8, rect.left);
    assertEquals(13, rect.right);
  }

  @Test
  public void badgesSurviveSaveAndRestore() {
    SparseArray<BadgeDrawable> badges = new SparseArray<>();
    badges.put(3, badge(Color.RED));
    // A null entry must keep its key through saving and restoring.
    badges.put(5, null);
    badges.put(9, badge(Color.BLUE));
    Parcel parcel = Parcel.obtain();
    BadgeUtils.extractBadgeStates(badges).writeToParcel(parcel, 0);
    // Rewinds the parcel so that the constructor reads from the start.
    parcel.setDataPosition(0);
    // The State class loader lets the Parcel find State's CREATOR.
    ParcelableSparseArray states = new ParcelableSparseArray(parcel, BadgeState.State.class.getClassLoader());
    parcel.recycle();

    SparseArray<BadgeDrawable> restored = BadgeUtils.createBadgeDrawables(context, states);
    assertEquals(3, restored.size());
    assertEquals(Color.RED, restored.get(3).getBadgeState().getBackgroundColor());
    // SparseArray keeps keys ascending (3, 5, 9), so index 1 is the null entry at key 5.
    assertEquals(5, restored.keyAt(1));
    assertNull(restored.valueAt(1));
    assertEquals(Color.BLUE, restored.get(9).getBadgeState().getBackgroundColor());
  }
}
