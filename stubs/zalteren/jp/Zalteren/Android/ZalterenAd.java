/*
 * Stand-in for the ZalteRen ad SDK (an ad service, not rebuilt here): the members that
 * ZalterenAdActivity calls, so that the expanded ad screen runs.
 */
package jp.Zalteren.Android;

import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One ad: where a tap leads and the image of its expanded form.
 */
public class ZalterenAd implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final String TAP_URL = "tapUrl";
  public static final String EXPANDED_IMAGE_URL = "expandedImageUrl";

  private final String tapUrl;
  private final String expandedImageUrl;

  public ZalterenAd(HashMap<String, String> keyValueMap) {
    tapUrl = keyValueMap.get(TAP_URL);
    expandedImageUrl = keyValueMap.get(EXPANDED_IMAGE_URL);
  }

  public String tapUrlString() {
    return tapUrl;
  }

  public String expandedContentImageURLForView(View view) {
    return expandedImageUrl;
  }

  /**
   * There is no ad server to count at: the opening is only logged.
   */
  public void sendCountExpandedAdOpened() {
    Log.d("ZalterenAd", "expanded ad opened: " + tapUrl);
  }
}
