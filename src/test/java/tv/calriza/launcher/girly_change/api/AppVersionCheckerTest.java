package tv.calriza.launcher.girly_change.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.calriza.launcher.girly_change.TestSupport.write;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import makerserver.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.Launcher;
import tv.calriza.launcher.girly_change.R;
import tv.calriza.launcher.girly_change.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private HttpServer server;
	private PausedExecutorService background;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		background = TestSupport.pauseBackgroundWork();
		server = MakerServer.start(data.getRoot(), 80);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static List<Notification> notifications(Context context) {
		NotificationManager manager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void anOlderVersionPostsTheUpdateNotification() throws Exception {
		write(new File(data.getRoot(), "latest-version.txt"), "1.1.0");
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

	@Test
	public void theLatestVersionPostsNone() throws Exception {
		write(new File(data.getRoot(), "latest-version.txt"), "1.0.0");
		Launcher launcher = TestSupport.launch(background).get();

		assertTrue(notifications(launcher).isEmpty());
		assertEquals(Kisekae.getTodayStr(), Kisekae.getLastAppVersionCheckDate(launcher));
	}
}
