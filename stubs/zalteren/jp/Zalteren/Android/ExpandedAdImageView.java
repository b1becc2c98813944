/*
 * Stand-in for the ZalteRen ad SDK (an ad service, not rebuilt here): the members that
 * ZalterenAdActivity calls, so that the expanded ad screen runs.
 */
package jp.Zalteren.Android;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows the expanded ad image, scaled to fit, and tells where the image sits inside the view.
 */
public class ExpandedAdImageView extends ImageView {
  public ExpandedAdImageView(Context context) {
    super(context);
    setScaleType(ScaleType.FIT_CENTER);
  }

  public Drawable getImageDrawable() {
    return getDrawable();
  }

  /**
   * Where the drawable is drawn inside this view after scaling, or null without a drawable.
   */
  public Rect imageBounds() {
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return null;
    }
    RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    getImageMatrix().mapRect(bounds);
    bounds.offset(getPaddingLeft(), getPaddingTop());
    return new Rect(Math.round(bounds.left), Math.round(bounds.top),
        Math.round(bounds.right), Math.round(bounds.bottom));
  }
}
