package tv.calriza.launcher.girly_change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalrizaLauncherSettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static ActivityController<CalrizaLauncherSettings> start() {
		return Robolectric.buildActivity(CalrizaLauncherSettings.class).setup();
	}

	/** Opens the ListPreference's dialog and picks the entry of that value. */
	private static void choose(CalrizaLauncherSettings settings, String key, String value) {
		ListPreference preference = (ListPreference) settings.findPreference(key);
		click(settings, key);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(preference.findIndexOfValue(value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(CalrizaLauncherSettings settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	@Test
	public void fewerScreensThanTheDefaultScreenSetsItBackOnLeaving() {
		assertEquals(5, AlmostNexusSettingsHelper.getDesktopScreens(context));
		assertEquals(2, AlmostNexusSettingsHelper.getDefaultScreen(context));

		ActivityController<CalrizaLauncherSettings> controller = start();
		choose(controller.get(), "defaultScreen", "4");
		choose(controller.get(), "desktopScreens", "3");
		assertEquals(3, AlmostNexusSettingsHelper.getDesktopScreens(context));
		assertEquals(4, AlmostNexusSettingsHelper.getDefaultScreen(context));
		controller.pause();
		assertEquals(2, AlmostNexusSettingsHelper.getDefaultScreen(context));

		ListPreference defaultScreen = (ListPreference) start().get().findPreference("defaultScreen");
		assertEquals("2", defaultScreen.getValue());

		// With fewer than 3 screens the last one becomes the default.
		controller = start();
		choose(controller.get(), "desktopScreens", "2");
		controller.pause();
		assertEquals(1, AlmostNexusSettingsHelper.getDefaultScreen(context));
	}

	@Test
	public void aChangeThatKeepsTheDefaultScreenInRangeLeavesIt() {
		ActivityController<CalrizaLauncherSettings> controller = start();
		choose(controller.get(), "defaultScreen", "3");
		choose(controller.get(), "desktopScreens", "4");
		controller.pause();
		assertEquals(3, AlmostNexusSettingsHelper.getDefaultScreen(context));
	}

	@Test
	public void infoDialogShowsTheAppAndLinksToTheSite() {
		CalrizaLauncherSettings settings = start().get();
		click(settings, "kisekae_main_info");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("ガーリーチェンジ 1.0.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

		dialog.findViewById(R.id.web_link).performClick();
		Intent site = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(context.getString(R.string.web_site_url), site.getDataString());

		dialog.findViewById(R.id.close_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void oldInfoOpensTheNoticeHistoryInJapan() {
		CalrizaLauncherSettings settings = start().get();
		click(settings, "kisekae_old_info");
		assertEquals(OldInfoList.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void oldInfoIsDisabledElsewhere() {
		CalrizaLauncherSettings settings = start().get();
		Preference oldInfo = settings.findPreference("kisekae_old_info");
		assertFalse(oldInfo.isEnabled());
		click(settings, "kisekae_old_info");
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void clearDefaultIsOfferedWhileThisAppIsTheDefaultHome() {
		assertFalse(start().get().findPreference("clear_default").isEnabled());

		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName launcher = new ComponentName(context, Launcher.class);
		context.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY,
				new ComponentName[] {launcher}, launcher);

		CalrizaLauncherSettings settings = start().get();
		Preference clearDefault = settings.findPreference("clear_default");
		assertTrue(clearDefault.isEnabled());
		click(settings, "clear_default");
		assertFalse(clearDefault.isEnabled());
		assertFalse(Kisekae.isDefaultApp(context, context.getPackageName()));
	}
}
