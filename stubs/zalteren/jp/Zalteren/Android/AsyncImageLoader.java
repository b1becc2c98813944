/*
 * Stand-in for the ZalteRen ad SDK (an ad service, not rebuilt here): the members that
 * ZalterenAdActivity calls, so that the expanded ad screen runs.
 */
package jp.Zalteren.Android;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images off the main thread, keeps them by URL and calls back on the main thread.
 */
public class AsyncImageLoader {
  private final HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Returns the drawable when it is already held, else null, and loads it in the background.
   */
  public Drawable loadDrawable(final String imageURLString, final ImageLoadedCallback callback) {
    synchronized (drawables) {
      if (drawables.containsKey(imageURLString)) {
        return drawables.get(imageURLString);
      }
    }
    new Thread(new Runnable() {
      public void run() {
        final Drawable drawable = fetch(imageURLString);
        mainHandler.post(new Runnable() {
          public void run() {
            if (drawable != null) {
              synchronized (drawables) {
                drawables.put(imageURLString, drawable);
              }
            }
            callback.imageLoaded(drawable, imageURLString);
          }
        });
      }
    }).start();
    return null;
  }

  private static Drawable fetch(String imageURLString) {
    try {
      InputStream in = new URL(imageURLString).openStream();
      try {
        return Drawable.createFromStream(in, imageURLString);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      Log.w("AsyncImageLoader", "cannot load " + imageURLString, e);
      return null;
    }
  }

  public interface ImageLoadedCallback {
    void imageLoaded(Drawable imageDrawable, String imageURLString);
  }
}
