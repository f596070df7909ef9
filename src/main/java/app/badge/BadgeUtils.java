/*
 * Attaches, detaches and sizes badge drawables on anchor views, and converts between a sparse
 * array of live badges and a parcelable sparse array of their saved states. attachBadge first
 * sizes the badge through updateBadgeBounds, then hosts it either as the foreground of its custom
 * parent or in the anchor's overlay, and detachBadge undoes whichever host applies.
 */
package app.badge;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.internal.ParcelableSparseArray;

public abstract class BadgeUtils {
    /** When set, a badge must always be hosted by its custom badge parent instead of the view overlay. */
    public static final boolean REQUIRE_CUSTOM_PARENT = false;

    public static void attachBadge(BadgeDrawable badge, View anchor, FrameLayout customBadgeParent) {
        updateBadgeBounds(badge, anchor, customBadgeParent);
        // The parent is read back from the badge, not taken from the customBadgeParent argument,
        // and this happens after the bounds update.
        if (badge.getCustomBadgeParent() != null) {
            badge.getCustomBadgeParent().setForeground(badge);
        } else if (REQUIRE_CUSTOM_PARENT) {
            throw new IllegalArgumentException("Trying to reference null customBadgeParent");
        } else {
            anchor.getOverlay().add(badge);
        }
    }

    public static SparseArray<BadgeDrawable> createBadgeDrawables(Context context, ParcelableSparseArray states) {
        // Keys are copied as they are, and a null state gives a null entry, so the result has the
        // same keys as the input.
        SparseArray<BadgeDrawable> badges = new SparseArray(states.size());
        for (int i = 0; i < states.size(); i++) {
            int key = states.keyAt(i);
            BadgeState.State state = (BadgeState.State) states.valueAt(i);
            badges.put(key, state != null ? BadgeDrawable.createFromSavedState(context, state) : null);
        }
        return badges;
    }

    public static ParcelableSparseArray extractBadgeStates(SparseArray<BadgeDrawable> badges) {
        ParcelableSparseArray states = new ParcelableSparseArray();
        for (int i = 0; i < badges.size(); i++) {
            int key = badges.keyAt(i);
            BadgeDrawable badge = badges.valueAt(i);
            // This is the inverse of createBadgeDrawables: a null badge maps to a null state,
            // which keeps the keys aligned.
            states.put(key, badge != null ? badge.getBadgeState() : null);
        }
        return states;
    }

    public static void detachBadge(BadgeDrawable badge, View anchor) {
        if (badge == null) {
            return;
        }
        // This mirrors attachBadge: the custom parent's foreground is cleared, or else the badge
        // is removed from the anchor overlay.
        if (REQUIRE_CUSTOM_PARENT || badge.getCustomBadgeParent() != null) {
            badge.getCustomBadgeParent().setForeground(null);
        } else {
            anchor.getOverlay().remove(badge);
        }
    }

    public static void updateBadgeBounds(BadgeDrawable badge, View anchor, FrameLayout customBadgeParent) {
        Rect rect = new Rect();
        anchor.getDrawingRect(rect);
        // The badge's bounds are set to the anchor's drawing rectangle before the badge's own
        // updateBadgeBounds is called, so that call runs with these bounds already in place.
        badge.setBounds(rect);
        badge.updateBadgeBounds(anchor, customBadgeParent);
    }

    public static void setRectFromCenter(Rect rect, float centerX, float centerY, float halfWidth, float halfHeight) {
        // Each edge is cast to int, which truncates toward zero: centre (10, 20) with half sizes
        // 5.5 and 3 gives left 4, top 17, right 15 and bottom 23.
        rect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth),
                (int) (centerY + halfHeight));
    }
}
