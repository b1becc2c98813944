package tv.calriza.launcher.girly_change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class KisekaeThemeTest {
	private static final String THEME = TestSupport.THEME_PACKAGE;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TestSupport.installTheme();
	}

	@Test
	public void lookUpsFollowTheCurrentTheme() {
		assertEquals("ガーリーピンク", KisekaeTheme.getString(context, "theme_name"));
		assertEquals(context.getColor(R.color.info_outer_color), KisekaeTheme.getColor(context, "info_outer_color"));
		assertEquals(R.drawable.pager_dots1, KisekaeTheme.getIndicartorId(context));
		assertFalse(KisekaeTheme.getBool(context, "live_wall_paper"));

		KisekaeTheme.setCurrentTheme(context, THEME);
		assertTrue(KisekaeTheme.checkCurrentThemeInstalled(context));
		assertEquals("スノーホワイト", KisekaeTheme.getString(context, "theme_name"));
		assertEquals(0xff90caf9, KisekaeTheme.getColor(context, "info_outer_color"));
		assertEquals(0xff0d47a1, KisekaeTheme.getColor(context, "info_text_color"));
		assertTrue(KisekaeTheme.getBool(context, "live_wall_paper"));
		assertEquals(2, KisekaeTheme.getInteger(context, "indicator_type"));
		assertEquals(R.drawable.pager_dots2, KisekaeTheme.getIndicartorId(context));
		assertEquals(R.drawable.group_bg02, KisekaeTheme.getCategorybar1Id(context));
		assertEquals(R.drawable.group_bg01, KisekaeTheme.getCategorybar2Id(context));
		assertNotNull(KisekaeTheme.getBitmap(context, "icon"));

		KisekaeTheme.setDefaultTheme(context);
		assertEquals(context.getPackageName(), KisekaeTheme.getCurrentThemePackageName(context));
	}

	@Test
	public void whatAThemeLacksFallsBack() {
		KisekaeTheme.setCurrentTheme(context, THEME);
		assertEquals("", KisekaeTheme.getString(context, "app_name"));
		assertEquals(0, KisekaeTheme.getColor(context, "theme_font_color"));
		assertEquals(0, KisekaeTheme.getInteger(context, "theme_id"));
		assertNull(KisekaeTheme.getBitmap(context, "ss2"));
		assertNotNull(KisekaeTheme.getBitmapDrawable(context, THEME, "ss1", 0));
		assertNotNull(KisekaeTheme.getBitmapDrawable(context, THEME, "ss2", R.drawable.ss2));
		assertNull(KisekaeTheme.getBitmapDrawable(context, THEME, "ss2", 0));
		assertNull(KisekaeTheme.getInputStream(context, "ss2"));
		assertNotNull(KisekaeTheme.getInputStream(context, THEME, "ss2", R.drawable.ss2));
		assertNull(KisekaeTheme.getInputStream(context, THEME, "ss2", 0));

		KisekaeTheme.setCurrentTheme(context, "example.kisekae.theme.removed");
		assertFalse(KisekaeTheme.checkCurrentThemeInstalled(context));
		assertEquals("", KisekaeTheme.getString(context, "theme_name"));
		assertEquals(R.drawable.pager_dots, KisekaeTheme.getIndicartorId(context));
	}

	@Test
	public void anIndicatorIndexOutOfRangeGivesTheDefaultDots() {
		Resources theme = ShadowPackageManager.resources.get(THEME);
		final int indicatorType = theme.getIdentifier("indicator_type", "integer", THEME);
		ShadowPackageManager.resources.put(THEME, new Resources(theme.getAssets(),
				theme.getDisplayMetrics(), theme.getConfiguration()) {
			@Override
			public int getInteger(int id) {
				return id == indicatorType ? 4 : super.getInteger(id);
			}
		});
		assertEquals(R.drawable.pager_dots, KisekaeTheme.getIndicartorId(context, THEME));
	}
}
