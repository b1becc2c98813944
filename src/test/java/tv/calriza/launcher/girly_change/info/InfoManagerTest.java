/*
 * Checks how the Launcher shows stored notices in its info panel. Notices go straight into InfoDao
 * through TestSupport.store. setUp sets both windows to start an hour ahead, so a start comes
 * before the day's first fetch. Background work is paused, and only the last test runs it. The
 * tests cover paging through unread notices with prev and next, labelling the action button by
 * action id, filling a link's placeholders and marking shown notices read.
 */
package tv.calriza.launcher.girly_change.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.Launcher;
import tv.calriza.launcher.girly_change.R;
import tv.calriza.launcher.girly_change.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class InfoManagerTest {
	/**
	 * Application context used to store notices and read them back.
	 */
	private Context context;
	/**
	 * Hour of day when setUp ran, the base for both windows.
	 */
	private int hour;

	@Before
	public void setUp() {
		// Clears the helpers and flags an earlier test's application left in static fields.
		TestSupport.resetSingletons();
		// The executor is not kept, so queued AsyncTasks never run in most tests and the stored
		// notices are the only ones.
		TestSupport.pauseBackgroundWork();
		context = RuntimeEnvironment.getApplication();
		hour = TestSupport.currentHour();
		// Before the first fetch of the day: stored unread notices show.
		TestSupport.setHours(hour + 1, hour + 2, hour + 1, hour + 2);
	}

	@After
	public void tearDown() {
		TestSupport.restoreHours();
	}

	/**
	 * Reads the text of a TextView in the launcher's layout.
	 */
	private static String text(Launcher launcher, int id) {
		return ((TextView) launcher.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the visibility of a view in the launcher's layout.
	 */
	private static int visibility(Launcher launcher, int id) {
		return launcher.findViewById(id).getVisibility();
	}

	/**
	 * With three unread notices, the newest, id 3, shows as page 3/3, and prev steps to older
	 * ones. Action id 0 labels the button info_web, 1 labels it info_download and 9 hides it. The
	 * next arrow is hidden on the last page and prev on the first, and <br> in the message is
	 * shown as a line break.
	 */
	@Test
	public void showsUnreadNoticesNewestFirstAndPagesThroughThem() {
		TestSupport.store(context, 1, "", "9", null);
		TestSupport.store(context, 2, "", "1", null);
		TestSupport.store(context, 3, "", "0", null);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		assertEquals(View.VISIBLE, visibility(launcher, R.id.info_outer));
		assertEquals("3/3", text(launcher, R.id.current_page));
		assertEquals("お知らせ3", text(launcher, R.id.info_title));
		assertEquals("本文3\n2行目", text(launcher, R.id.info_message));
		assertEquals(context.getString(R.string.info_web), text(launcher, R.id.info_action_btn));
		assertEquals(View.INVISIBLE, visibility(launcher, R.id.next_info));
		assertEquals(View.VISIBLE, visibility(launcher, R.id.prev_info));

		launcher.findViewById(R.id.prev_info).performClick();
		assertEquals("2/3", text(launcher, R.id.current_page));
		assertEquals(context.getString(R.string.info_download), text(launcher, R.id.info_action_btn));
		assertEquals(View.VISIBLE, visibility(launcher, R.id.next_info));
		launcher.findViewById(R.id.prev_info).performClick();
		assertEquals("お知らせ1", text(launcher, R.id.info_title));
		assertEquals(View.INVISIBLE, visibility(launcher, R.id.info_action_btn));
		assertEquals(View.INVISIBLE, visibility(launcher, R.id.prev_info));

		launcher.findViewById(R.id.next_info).performClick();
		launcher.findViewById(R.id.next_info).performClick();
		assertEquals("3/3", text(launcher, R.id.current_page));
		assertEquals(View.INVISIBLE, visibility(launcher, R.id.next_info));
	}

	@Test
	public void actionButtonOpensTheLinkWithVersionSerialAndCarrierFilled() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		TestSupport.setSim("KDDI");
		TestSupport.store(context, 1, "", "0", null);
		TestSupport.store(context, 2, "http://site.example/news?#VER#&#SER#&#CARR#", "0", null);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		launcher.findViewById(R.id.info_action_btn).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://site.example/news?ver=1.0.0&ser=a1b2c3&carr=KDDI", intent.getDataString());

		// Notice 1 has action 0 but an empty link, so its button starts nothing.
		launcher.findViewById(R.id.prev_info).performClick();
		launcher.findViewById(R.id.info_action_btn).performClick();
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void shownNoticesAreMarkedReadAndDoNotShowAgain() {
		TestSupport.store(context, 1, "", "9", null);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		assertEquals(View.VISIBLE, visibility(controller.get(), R.id.info_outer));
		assertTrue(new InfoDao(context).findByUnReadInfoList().isEmpty());
		assertEquals(1, new InfoDao(context).findById("1").readFlg);

		Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
		assertEquals(View.INVISIBLE, visibility(again, R.id.info_outer));
	}

	@Test
	public void inAShowWindowNoticesWaitForThatWindowsFetch() {
		TestSupport.store(context, 1, "", "9", null);
		TestSupport.setHours(hour, hour + 1, hour, hour + 1);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		assertEquals(View.INVISIBLE, visibility(controller.get(), R.id.info_outer));

		Kisekae.updateInfoGetAccess1(context, true);
		TestSupport.comeBack(controller, TestSupport.pauseBackgroundWork());
		assertEquals(View.VISIBLE, visibility(controller.get(), R.id.info_outer));
	}
}
