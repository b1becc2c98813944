/*
 * Checks the launcher's version check. The server answers 2 when the ver parameter compares older
 * than latest-version.txt and 1 otherwise. An older app gets one update notification whose content
 * intent views APP_DOWNLOAD_URL, while an up-to-date one gets none. In both cases today's date is
 * stored as the last check.
 */
package tv.calriza.launcher.girly_change.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.Launcher;
import tv.calriza.launcher.girly_change.R;
import tv.calriza.launcher.girly_change.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest extends MakerServerTest {
	/**
	 * Lists what has been posted through the shadow of the system NotificationManager.
	 */
	private static List<Notification> notifications(Context context) {
		NotificationManager manager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	/**
	 * Against the app's 1.0.0, compareVersions finds the second parts 0 and 1 differ, gives -1 and
	 * so makes the server answer 2, which leads to exactly one notification.
	 */
	@Test
	public void anOlderVersionPostsTheUpdateNotification() throws Exception {
		serve("latest-version.txt", "1.1.0");
		Launcher launcher = TestSupport.launch(background).get();

		List<Notification> notifications = notifications(launcher);
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals(launcher.getString(R.string.android_market_update_title), notification.tickerText);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Kisekae.APP_DOWNLOAD_URL, intent.getDataString());
		assertEquals(Kisekae.getTodayStr(), Kisekae.getLastAppVersionCheckDate(launcher));
	}

	/**
	 * Equal versions compare to 0, which is not below 0, so the server answers 1; the date is
	 * stored anyway.
	 */
	@Test
	public void theLatestVersionPostsNone() throws Exception {
		serve("latest-version.txt", "1.0.0");
		Launcher launcher = TestSupport.launch(background).get();

		assertTrue(notifications(launcher).isEmpty());
		assertEquals(Kisekae.getTodayStr(), Kisekae.getLastAppVersionCheckDate(launcher));
	}
}
