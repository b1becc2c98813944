/*
 * Checks how the launcher handles the ad-setting answer served from ad-setting.txt. A "rate,type"
 * pair is stored in the KISEKAE_PREFERENCE preferences together with today's date, and any other
 * answer stores nothing. Each test launches the Launcher and then comes back to it, so the check
 * runs twice on the test-driven background executor.
 */
package tv.calriza.launcher.girly_change.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.Launcher;
import tv.calriza.launcher.girly_change.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdSettingHelperTest extends MakerServerTest {
	/**
	 * Both answers in a test go to the same file, so the later serve replaces the earlier one
	 * before the second check.
	 */
	private void serve(String answer) throws Exception {
		serve("ad-setting.txt", answer);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(Kisekae.KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * Once the first launch has stored today's date, coming back ignores the new answer 0.8,3, and
	 * the values stay 0.5 and 2.
	 */
	@Test
	public void storesRateAndTypeOnceADay() throws Exception {
		serve("0.5,2");
		ActivityController<Launcher> launcher = TestSupport.launch(background);
		SharedPreferences preferences = preferences(launcher.get());
		assertEquals(0.5f, preferences.getFloat("adRate", -1), 0);
		assertEquals(2, preferences.getInt("adType", -1));
		assertEquals(Kisekae.getTodayStr(), Kisekae.getLastAdSettingDate(launcher.get()));

		serve("0.8,3");
		TestSupport.comeBack(launcher, background);
		assertEquals(0.5f, preferences.getFloat("adRate", -1), 0);
		assertEquals(2, preferences.getInt("adType", -1));
	}

	/**
	 * Two bad answers, over a launch and a return, leave all three keys unwritten.
	 */
	@Test
	public void anAnswerThatIsNotTwoNumbersStoresNothing() throws Exception {
		serve("0.5,two");
		ActivityController<Launcher> launcher = TestSupport.launch(background);
		serve("0.5");
		TestSupport.comeBack(launcher, background);

		SharedPreferences preferences = preferences(launcher.get());
		assertFalse(preferences.contains("adRate"));
		assertFalse(preferences.contains("adType"));
		assertFalse(preferences.contains("lastAdSettingDate"));
	}
}
