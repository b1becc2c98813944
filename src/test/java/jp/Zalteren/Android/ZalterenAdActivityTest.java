package jp.Zalteren.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZalterenAdActivityTest {
	private static final String TAP_URL = "http://ad.example/landing?id=42";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the screen as the ad SDK does: the ad's values in a HashMap extra. */
	private static ZalterenAdActivity start(String imageUrl) {
		HashMap<String, String> ad = new HashMap<String, String>();
		ad.put(ZalterenAd.TAP_URL, TAP_URL);
		ad.put(ZalterenAd.EXPANDED_IMAGE_URL, imageUrl);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalterenAdActivity.class)
				.putExtra("jp.Zalteren.Android.ZalterenAd", ad);
		return Robolectric.buildActivity(ZalterenAdActivity.class, intent).setup().get();
	}

	private static RelativeLayout content(ZalterenAdActivity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		return (RelativeLayout) root.getChildAt(0);
	}

	private String imageUrl() throws Exception {
		File image = folder.newFile("ad.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return image.toURI().toString();
	}

	@Test
	public void showsTheImageWithTheCloseBoxAndATapOpensTheAd() throws Exception {
		ZalterenAdActivity activity = start(imageUrl());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		RelativeLayout content = content(activity);
		assertEquals("Ads by ZalteRen", ((TextView) content.getChildAt(0)).getText().toString());
		ExpandedAdImageView image = (ExpandedAdImageView) content.getChildAt(1);
		View spinner = content.getChildAt(2);
		View cancel = content.getChildAt(3);
		View closeBox = content.getChildAt(4);
		long deadline = System.currentTimeMillis() + 10000;
		while (image.getImageDrawable() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(image.getImageDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		assertEquals(View.INVISIBLE, cancel.getVisibility());
		assertEquals(View.VISIBLE, closeBox.getVisibility());
		Rect bounds = image.imageBounds();
		assertTrue(bounds.width() > 0 && bounds.top > 0);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) closeBox.getLayoutParams();
		assertEquals(bounds.left, at.leftMargin);
		assertEquals(bounds.top, at.topMargin);

		image.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(TAP_URL, opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelClosesWhileTheImageLoads() throws Exception {
		ZalterenAdActivity activity = start(new File(folder.getRoot(), "missing.png").toURI().toString());
		RelativeLayout content = content(activity);
		assertEquals(View.VISIBLE, content.getChildAt(2).getVisibility());
		assertEquals(View.INVISIBLE, content.getChildAt(4).getVisibility());
		content.getChildAt(3).performClick();
		assertTrue(activity.isFinishing());
	}
}
