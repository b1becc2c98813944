/*
 * Stand-in for the ZalteRen ad SDK (an ad service, not rebuilt here): the members that
 * ZalterenAdActivity calls, so that the expanded ad screen runs. There is no ad server to
 * redirect a tap: the tap URL itself is handed back.
 */
package jp.Zalteren.Android;

import android.net.Uri;

public class AdManager {
  private static AdManager sInstance;
  private final AsyncImageLoader imageLoader = new AsyncImageLoader();

  public static synchronized AdManager getInstance() {
    if (sInstance == null) {
      sInstance = new AdManager();
    }
    return sInstance;
  }

  public void handleClickRequest(String tapUrl, AdManagerRedirectUrlProcessedCallback callback) {
    callback.redirectProcessed(Uri.parse(tapUrl));
  }

  public AsyncImageLoader asyncImageLoader() {
    return imageLoader;
  }

  public interface AdManagerRedirectUrlProcessedCallback {
    void redirectProcessed(Uri redirectUri);
  }
}
