/*
 * Draws a badge as an anti-aliased circle filled with the colour of the State it was made from.
 * The bounds drive everything. The caller first sets them to the anchor's bounds,
 * updateBadgeBounds then shrinks them to a square around the anchor's top-right corner, and draw
 * fills the circle inscribed in whatever bounds are current.
 */
package app.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/** A badge: a small filled circle of its state's colour, centred on its anchor's top-right corner. */
public class BadgeDrawable extends Drawable {
  private final BadgeState.State state;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /** The circle's radius: 4dp. */
  private final float radius;
  private FrameLayout customBadgeParent;

  private BadgeDrawable(Context context, BadgeState.State state) {
    this.state = state;
    // Converted to pixels: at density 1.0 the radius is 4, and at 3.0 it is 12.
    this.radius = 4 * context.getResources().getDisplayMetrics().density;
    paint.setColor(state.getBackgroundColor());
  }

  public static BadgeDrawable createFromSavedState(Context context, BadgeState.State savedState) {
    return new BadgeDrawable(context, savedState);
  }

  public BadgeState.State getBadgeState() {
    return state;
  }

  public FrameLayout getCustomBadgeParent() {
    return customBadgeParent;
  }

  /** Narrows the anchor's bounds, set by BadgeUtils, to the circle on their top-right corner. */
  public void updateBadgeBounds(View anchor, FrameLayout customBadgeParent) {
    this.customBadgeParent = customBadgeParent;
    // Reads the bounds as they stand, so they must still be the anchor's. With radius 4, the
    // anchor 0,0,120,40 becomes the box 116,-4,124,4.
    Rect anchorBounds = getBounds();
    Rect rect = new Rect();
    BadgeUtils.setRectFromCenter(rect, anchorBounds.right, anchorBounds.top, radius, radius);
    setBounds(rect);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    // The radius comes from the current width, so the circle always fits the bounds last set.
    canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
  }

  @Override
  public void setAlpha(int alpha) {
    // Replaces the alpha of the colour taken from the state.
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
