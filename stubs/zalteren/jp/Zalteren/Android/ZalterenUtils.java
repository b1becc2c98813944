/*
 * Stand-in for the ZalteRen ad SDK (an ad service, not rebuilt here): the members that
 * ZalterenAdActivity calls, so that the expanded ad screen runs.
 */
package jp.Zalteren.Android;

import android.content.Context;

public class ZalterenUtils {
  public static float displayDensity(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

  public static boolean hasHighResolutionDisplay(Context context) {
    return displayDensity(context) >= 1.5f;
  }
}
