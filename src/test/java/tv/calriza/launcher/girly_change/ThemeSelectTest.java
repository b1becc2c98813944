/*
 * Drives the ThemeSelect activity under Robolectric with one extra theme package installed, and
 * checks its grid, its per-theme dialog and its link buttons. setUp installs that package and
 * reports a ready SIM, so the grid holds the built-in theme and the installed one. Each test
 * builds a fresh activity with start and opens a theme's dialog with tap. It then reads results
 * from the shadow's next started activity, the latest toast and the current theme stored through
 * KisekaeTheme.
 */
package tv.calriza.launcher.girly_change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeSelectTest {
	/**
	 * Application context, used to set the current theme before a start and to read the stored one
	 * after a click.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Must run before any start, so the package manager already lists the theme package and
		// its THEMES activity when the grid is filled.
		TestSupport.installTheme();
		// A device with a ready SIM reports an empty operator name rather than none.
		TestSupport.setSim("");
	}

	/**
	 * Runs create, start and resume on a new activity, so no test shares grid or dialog state with
	 * another.
	 */
	private static ThemeSelect start() {
		return Robolectric.buildActivity(ThemeSelect.class).setup().get();
	}

	/**
	 * Clicks with no view and with the position as the row id. The dialog is then read back as the
	 * latest one shown, so a second tap returns the newer dialog.
	 */
	private static Dialog tap(ThemeSelect themeSelect, int position) {
		GridView grid = (GridView) themeSelect.findViewById(R.id.gridview);
		grid.performItemClick(null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Asks the adapter for a new cell rather than a laid-out child, so the name can be read
	 * whether or not the grid has drawn that position.
	 */
	private static String name(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.theme_name)).getText().toString();
	}

	/**
	 * A count of 2 shows the grid holds only the built-in theme at position 0 and the installed
	 * package at position 1.
	 */
	@Test
	public void gridListsTheBuiltInThemeFirstThenInstalledOnes() {
		GridView grid = (GridView) start().findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("ガーリーピンク", name(grid, 0));
		assertEquals("スノーホワイト", name(grid, 1));
	}

	/**
	 * Applying position 1 stores the package as current, asks for the live wallpaper chooser with
	 * a toast naming the theme, finishes the activity and dismisses the dialog.
	 */
	@Test
	public void applyingAnInstalledThemeMakesItCurrentAndOpensTheWallpaperChooser() {
		ThemeSelect themeSelect = start();
		Dialog dialog = tap(themeSelect, 1);
		assertEquals("スノーホワイト", ((TextView) dialog.findViewById(R.id.theme_name)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ss1).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.ss2).getVisibility());

		dialog.findViewById(R.id.apply_btn).performClick();
		assertEquals(TestSupport.THEME_PACKAGE, KisekaeTheme.getCurrentThemePackageName(context));
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(themeSelect).getNextStartedActivity().getAction());
		assertEquals("スノーホワイトを選んでください", ShadowToast.getTextOfLatestToast());
		assertTrue(themeSelect.isFinishing());
		assertFalse(dialog.isShowing());
	}

	/**
	 * The installed theme is made current first, so applying position 0 visibly switches back to
	 * the app's own package; the built-in theme starts no activity and offers no uninstall.
	 */
	@Test
	public void applyingTheBuiltInThemeOpensNoChooserAndCannotUninstallIt() {
		KisekaeTheme.setCurrentTheme(context, TestSupport.THEME_PACKAGE);
		ThemeSelect themeSelect = start();
		Dialog dialog = tap(themeSelect, 0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ss2).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.uninstall_btn).getVisibility());

		dialog.findViewById(R.id.apply_btn).performClick();
		assertEquals(context.getPackageName(), KisekaeTheme.getCurrentThemePackageName(context));
		assertNull(shadowOf(themeSelect).getNextStartedActivity());
		assertTrue(themeSelect.isFinishing());
	}

	/**
	 * Uninstall sends ACTION_DELETE with a package: URI. A second tap opens a new dialog, whose
	 * close button dismisses it while the current theme stays the app's own package.
	 */
	@Test
	public void uninstallAsksTheSystemToDeleteTheThemeAndCloseKeepsIt() {
		ThemeSelect themeSelect = start();
		Dialog dialog = tap(themeSelect, 1);
		dialog.findViewById(R.id.uninstall_btn).performClick();
		Intent delete = shadowOf(themeSelect).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + TestSupport.THEME_PACKAGE, delete.getDataString());

		dialog = tap(themeSelect, 1);
		dialog.findViewById(R.id.close_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(context.getPackageName(), KisekaeTheme.getCurrentThemePackageName(context));
	}

	/**
	 * Sets the operator before building, so the new activity sees it.
	 */
	private ThemeSelect startWithCarrier(String carrier) {
		TestSupport.setSim(carrier);
		return start();
	}

	/**
	 * Checks that the link is visible, that its text is the expected title and that clicking it
	 * starts an activity whose data is the given URL.
	 */
	private static void assertCarrierLink(ThemeSelect themeSelect, String title, String url) {
		TextView link = (TextView) themeSelect.findViewById(R.id.carrier_link);
		assertEquals(View.VISIBLE, link.getVisibility());
		assertEquals(title, link.getText().toString());
		link.performClick();
		assertEquals(url, shadowOf(themeSelect).getNextStartedActivity().getDataString());
	}

	/**
	 * Each call builds its own activity. The lowercase operator name still gets its link, and a
	 * third operator gets none.
	 */
	@Test
	public void carrierPortalLinkShowsForDocomoAndAuOnly() {
		assertCarrierLink(startWithCarrier("NTT DOCOMO"), context.getString(R.string.carrier_link_title_sp),
				"http://launcher-portal.example/sp/?bc=am_apptheme");
		assertCarrierLink(startWithCarrier("kddi"), context.getString(R.string.carrier_link_title_au),
				"http://launcher-portal.example/au/?bc=am_apptheme");
		assertEquals(View.GONE, startWithCarrier("SoftBank").findViewById(R.id.carrier_link).getVisibility());
	}

	/**
	 * The two buttons are found by their index in the grid's parent (child 2 opens the site, child
	 * 3 the market search), so reordering that layout breaks this test.
	 */
	@Test
	public void siteAndMarketButtonsOpenThemeSearches() {
		ThemeSelect themeSelect = start();
		ViewGroup screen = (ViewGroup) themeSelect.findViewById(R.id.gridview).getParent();
		screen.getChildAt(2).performClick();
		assertEquals("http://launcher-portal.example/?theme=1",
				shadowOf(themeSelect).getNextStartedActivity().getDataString());
		screen.getChildAt(3).performClick();
		assertEquals("market://search?q=" + context.getString(R.string.theme_search_word),
				shadowOf(themeSelect).getNextStartedActivity().getDataString());
	}
}
