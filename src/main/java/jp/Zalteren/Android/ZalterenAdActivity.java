/*
 * Shows one expanded ad on a full screen. onCreate builds a RelativeLayout holding an attribution
 * label, a full-size ad image view, a centered progress spinner with a Cancel button below it, and
 * a close box. The ad comes from the saved state or, failing that, from the launching intent's
 * extras. Its expanded image is fetched through the ad manager's async loader. Whenever a drawable
 * is set or the image view is resized, the close box is moved to the image's top-left corner on a
 * later looper tick and then shown. Tapping the image resolves the ad's tap URL, opens the
 * redirect in another app and finishes the activity.
 */
package jp.Zalteren.Android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A full screen activity for displaying an expanded ad image
 * with a close box. There is a small text label with the words
 * "Ads by ZalteRen" in the lower right corner.
 */
public class ZalterenAdActivity extends Activity {
  /**
   * Set in onCreate from the saved state or the intent extras. It stays null if neither holds a
   * usable ad; then no image is loaded and no open count is sent.
   */
  private ZalterenAd ad;

  private RelativeLayout contentView;
  private ExpandedAdImageView expandedAdImageView;
  private ImageView closeBoxButton;
  private ProgressBar processingIndicator;
  private Button cancelButton;

  /**
   * Extracts ZalterenAd instance from the given bundle.
   */
  private ZalterenAd zalterenAdFromBundle(Bundle bundle)
  {
    // The bundle key is fixed. The value may be the ad itself or a string map that the ad is
    // rebuilt from; any other type, or no value, gives null.
    Serializable obj = bundle.getSerializable("jp.Zalteren.Android.ZalterenAd");
    if (obj != null)
    {
      if (obj instanceof ZalterenAd)
        return (ZalterenAd)obj;
      else if (obj instanceof HashMap)
      {
        // Only the HashMap type is tested, so the cast assumes that both keys and values are
        // strings.
        @SuppressWarnings("unchecked") HashMap<String, String> keyValueMap = (HashMap<String, String>)obj;
        return new ZalterenAd(keyValueMap);
      }
    }
    return null;
  }
  
  /**
   * Dismisses this activity.
   */
  private void cleanUpAdActivity()
  {
    finish();
  }
  
  /**
   * Return the drawable for the close box button.
   */
  private Drawable closeBoxDrawable()
  {
    // initCloseBoxButton checks the chosen drawable for null before setting it, so a missing image
    // leaves an empty but clickable box.
    return ZalterenUtils.hasHighResolutionDisplay(this) ? ZalterenImages.closeBoxHighResDrawable() : ZalterenImages.closeBoxDrawable();
  }
  
  /**
   * Called when a new image drawable is set
   */
  private void imageViewDrawableChanged()
  {
    // Without an image there is no corner to align to, so a resize before the image arrives does
    // nothing.
    if (expandedAdImageView.getImageDrawable() == null)
      return;
    
    // Shift the close box position after a short delay.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        shiftCloseBoxPosition();
      }
    }, 1);
  }
  
  /**
   * Call when the image view or the drawable changes layout.
   */
  private void imageViewDrawableLayoutChanged()
  {
    imageViewDrawableChanged();
  }
    
  /**
   * Set up the close box button.
   */
  private void initCloseBoxButton()
  {
    // The field doubles as the "already created" flag, which keeps a second close box from being
    // added.
    if (closeBoxButton != null)
    {
      Log.d("ZalterenAdActivity", "initCloseBoxButton called more than once");
      return;
    }
    
    Log.d("ZalterenAdActivity", "initCloseBoxButton");
      
    closeBoxButton = new ImageView(this);
    // Starts hidden so it does not flash at the corner before shiftCloseBoxPosition moves it over
    // the image.
    closeBoxButton.setVisibility(View.INVISIBLE);
    
    Rect closeBoxRect = ZalterenImages.closeBoxRect();
    float screenDensity = ZalterenUtils.displayDensity(this);
    // The close-box rect is scaled from dp to pixels. For example, a 30x30 rect at density 2.0
    // gives 60x60 px; the int cast drops any fraction.
    RelativeLayout.LayoutParams closeBoxButtonLayoutParams = new RelativeLayout.LayoutParams((int)(closeBoxRect.width() * screenDensity), (int)(closeBoxRect.height() * screenDensity));
    // Anchoring at the parent's top-left makes the margins set in shiftCloseBoxPosition act as
    // absolute offsets.
    closeBoxButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    closeBoxButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    closeBoxButton.setLayoutParams(closeBoxButtonLayoutParams);
    
    Drawable closeBoxDrawable = closeBoxDrawable();
    if (closeBoxDrawable != null)
    {
      closeBoxButton.setImageDrawable(closeBoxDrawable);
    }
    closeBoxButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        cleanUpAdActivity();
      }
    });
    // It is added after the image view, so it draws above the full-screen image.
    contentView.addView(closeBoxButton, closeBoxButtonLayoutParams);
  }
  
  /**
   * Set the image drawable for the ad image view.
   */
  private void setExpandedAdImageViewDrawable(Drawable drawable)
  {
    // A null drawable leaves the spinner and Cancel button showing; only a real image hides them.
    if (drawable != null)
    {
      expandedAdImageView.setImageDrawable(drawable);
      imageViewDrawableChanged();
      processingIndicator.setVisibility(View.INVISIBLE);
      cancelButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Call this after the expandedAdImageView has completed its layout.
   * This method will position the close box button so that its upper left
   * corner is aligned with the upper left location of the image in the
   * image view.
   */
  private void shiftCloseBoxPosition()
  {
    // In onCreate the drawable can be set before the close box exists. The move is posted, though,
    // so by the time it runs initCloseBoxButton has normally finished.
    if (closeBoxButton != null)
    {
      Rect imageBounds = expandedAdImageView.imageBounds();
      Log.d("ZalterenAdActivity", "imageBounds=" + imageBounds);
      // Missing or empty bounds skip the move but still reveal the box where it is, which is the
      // parent's top-left by default.
      if (imageBounds != null && imageBounds.width() > 0 && imageBounds.height() > 0)
      {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeBoxButton.getLayoutParams();
        Log.d("ZalterenAdActivity", "setting margins to left=" + imageBounds.left + " top=" + imageBounds.top);
        // For example, a letterboxed image with bounds (0,140,480,660) puts the box 140 px down at
        // the image's left edge.
        params.setMargins(imageBounds.left, imageBounds.top, 0, 0);
        closeBoxButton.setLayoutParams(params);
        closeBoxButton.requestLayout();
      }
      
      closeBoxButton.setVisibility(View.VISIBLE);
    }    
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    contentView = new RelativeLayout(this);
    // An opaque ARGB color shows around the image wherever the image does not fill the screen.
    contentView.setBackgroundColor(0xff3f5567);
    this.setContentView(contentView);
    
    float screenDensity = ZalterenUtils.displayDensity(this);
    
    TextView attributionTextView = new TextView(this);
    RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    // Right and bottom margins of 4 and 1 dp, converted to pixels with the display density.
    textViewParams.setMargins(0, 0, (int)(4 * screenDensity), (int)(1 * screenDensity));
    attributionTextView.setText("Ads by ZalteRen");
    attributionTextView.setTextSize(12f);
    attributionTextView.setShadowLayer(1f, 0, 1f, Color.BLACK);
    contentView.addView(attributionTextView, textViewParams);

    // An anonymous subclass, so that every size change, such as the first layout or a rotation,
    // realigns the close box with the image.
    expandedAdImageView = new ExpandedAdImageView(this) {
      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("ZalterenAdActivity", "ExpandedAdImageView onSizeChanged(" + w + "," + h + ")");
        imageViewDrawableLayoutChanged();
      }
    };
    
    RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    contentView.addView(expandedAdImageView, imageLayoutParams);
    expandedAdImageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The spinner shows while the tap URL is resolved. The callback then opens the redirect
        // with ACTION_VIEW and finishes this activity.
        processingIndicator.setVisibility(View.VISIBLE);
          
        AdManager.getInstance().handleClickRequest(ad.tapUrlString(), new AdManager.AdManagerRedirectUrlProcessedCallback() {
          @Override
          public void redirectProcessed(Uri redirectUri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, redirectUri);
            ZalterenAdActivity.this.startActivity(intent);
            processingIndicator.setVisibility(View.INVISIBLE);
            cleanUpAdActivity();
          }
        });
      }
    });
    
    processingIndicator = new ProgressBar(this);
    RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    processingIndicator.setLayoutParams(progressBarLayoutParams);
    processingIndicator.setIndeterminate(true);
    // A fixed id, so the Cancel button can be placed BELOW the spinner by referring to it.
    processingIndicator.setId(101);
    contentView.addView(processingIndicator);
    
    cancelButton = new Button(this);
    cancelButton.setText("Cancel");
    RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    cancelButtonLayoutParams.addRule(RelativeLayout.BELOW, 101);
    // This top margin of 10 is in raw pixels; unlike the other margins, it is not scaled by
    // density.
    cancelButtonLayoutParams.setMargins(0, 10, 0, 0);
    cancelButton.setLayoutParams(cancelButtonLayoutParams);
    contentView.addView(cancelButton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        cleanUpAdActivity();
      }
    });
    
    // The saved state takes priority so that a recreated activity keeps its ad; the intent extras
    // are the fallback.
    ad = null;
    if (savedInstanceState != null)
      ad = zalterenAdFromBundle(savedInstanceState);
    if (ad == null)
      ad = zalterenAdFromBundle(getIntent().getExtras());

    String adImageURLString = null;
    if (ad != null) {
      // The URL depends on the content view. With no ad or no URL nothing is loaded, and the
      // spinner and Cancel button stay visible.
      adImageURLString = ad.expandedContentImageURLForView(contentView);
    }
    
    if (adImageURLString != null)
    {
      AsyncImageLoader loader = AdManager.getInstance().asyncImageLoader();
      // The drawable returned here is applied at once, and one delivered through the callback is
      // applied when it arrives. Both pass through setExpandedAdImageViewDrawable, which ignores
      // null.
      Drawable d = loader.loadDrawable(adImageURLString, new AsyncImageLoader.ImageLoadedCallback() {
        @Override
        public void imageLoaded(Drawable imageDrawable, String imageURLString) {
          if (imageDrawable != null)
            setExpandedAdImageViewDrawable(imageDrawable);
        }
      });
      setExpandedAdImageViewDrawable(d);
    }
    
    initCloseBoxButton();
    
    // Sent on every onCreate that has an ad, including a recreation from saved state.
    if (ad != null)
      ad.sendCountExpandedAdOpened();
  }

}
