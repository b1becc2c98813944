package tv.calriza.launcher.girly_change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void setUp() {
		TestSupport.resetSingletons();
		TestSupport.pauseBackgroundWork();
	}

	@Test
	public void startsWithTheNoticePopupAndMenuToThemesAndSettings() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		assertNotNull(launcher.findViewById(R.id.drag_layer).findViewById(R.id.info_outer));

		RoboMenu menu = new RoboMenu(launcher);
		launcher.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());

		MenuItem kisekae = menu.getItem(0);
		assertEquals(launcher.getString(R.string.menu_kisekae), kisekae.getTitle());
		launcher.onOptionsItemSelected(kisekae);
		assertEquals(ThemeSelect.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		MenuItem settings = menu.getItem(1);
		assertEquals(launcher.getString(R.string.menu_calriza_settings), settings.getTitle());
		launcher.onOptionsItemSelected(settings);
		assertEquals(CalrizaLauncherSettings.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fallsBackToTheBuiltInThemeWhenTheThemeAppIsGone() {
		KisekaeTheme.setCurrentTheme(RuntimeEnvironment.getApplication(), TestSupport.THEME_PACKAGE);

		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		assertEquals(launcher.getPackageName(), KisekaeTheme.getCurrentThemePackageName(launcher));
		TextView title = (TextView) launcher.findViewById(R.id.info_title);
		assertEquals(launcher.getResources().getColor(R.color.info_text_color),
				title.getCurrentTextColor());
	}
}
