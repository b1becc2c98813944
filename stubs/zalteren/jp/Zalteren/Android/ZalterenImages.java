/*
 * Stand-in for the ZalteRen ad SDK (an ad service, not rebuilt here): the members that
 * ZalterenAdActivity calls, so that the expanded ad screen runs. The close box is a plain
 * light disc drawn in code, which shows on the ad screen's dark background.
 */
package jp.Zalteren.Android;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class ZalterenImages {
  private static final int CLOSE_BOX_SIZE = 30;

  public static Rect closeBoxRect() {
    return new Rect(0, 0, CLOSE_BOX_SIZE, CLOSE_BOX_SIZE);
  }

  public static Drawable closeBoxDrawable() {
    return closeBox(CLOSE_BOX_SIZE);
  }

  public static Drawable closeBoxHighResDrawable() {
    return closeBox(CLOSE_BOX_SIZE * 2);
  }

  private static Drawable closeBox(int size) {
    ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
    drawable.getPaint().setColor(0xffeeeeee);
    drawable.setIntrinsicWidth(size);
    drawable.setIntrinsicHeight(size);
    return drawable;
  }
}
