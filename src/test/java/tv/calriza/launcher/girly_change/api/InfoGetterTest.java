/*
 * Checks how the launcher fetches notices for app 3 from notices-3.tsv and stores them through
 * InfoDao. setUp opens the fetch window on the current hour so that a launch fetches. tearDown
 * restores the default hours, because the windows live in static Kisekae fields that outlive a
 * test. The server sends only ids above the msg parameter, so the ids stored on a later fetch show
 * which id the launcher asked from.
 */
package tv.calriza.launcher.girly_change.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tv.calriza.launcher.girly_change.TestSupport.notice;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.Launcher;
import tv.calriza.launcher.girly_change.TestSupport;
import tv.calriza.launcher.girly_change.info.InfoDao;
import tv.calriza.launcher.girly_change.info.InfoDto;

/**
 * Set for the whole class because outside ja-JP nothing is fetched, as the last test shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class InfoGetterTest extends MakerServerTest {
	/**
	 * Hour of day when setUp ran; every window in these tests is placed relative to it.
	 */
	private int hour;

	@Before
	public void setUp() {
		hour = TestSupport.currentHour();
		// The fetch window runs from this hour to the next; the show window keeps its default 12
		// to 18.
		TestSupport.setHours(hour, hour + 1, 12, 18);
	}

	@After
	public void tearDown() {
		TestSupport.restoreHours();
	}

	private void serve(String notices) throws Exception {
		serve("notices-3.tsv", notices);
	}

	/**
	 * Returns the ids in findAll's order, so the assertions check order as well as content.
	 */
	private static List<String> storedIds() {
		Context context = RuntimeEnvironment.getApplication();
		List<String> ids = new ArrayList<String>();
		for (InfoDto dto : new InfoDao(context).findAll()) {
			ids.add(dto.id);
		}
		return ids;
	}

	/**
	 * Notices 1 and 3 name img/a.png, and notice 2 names no image, so its image stays null. The
	 * notices-7.tsv line belongs to app 7 and must not be stored.
	 */
	@Test
	public void storesNewNoticesWithImagesAndAsksFromTheNewestId() throws Exception {
		// Any bytes do, since the stored image is compared unchanged.
		byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		Files.write(new File(data.newFolder("img"), "a.png").toPath(), image);
		serve(notice(1, "", "9", "a.png") + notice(2, "http://site.example/?#VER#", "0", "")
				+ notice(3, "http://site.example/", "1", "a.png"));
		serve("notices-7.tsv", notice(9, "", "0", "").replace("\t3\n", "\t7\n"));

		ActivityController<Launcher> launcher = TestSupport.launch(background);
		// Stored newest first as 3, 2, 1, and the kept message id becomes 3, the highest.
		assertEquals(List.of("3", "2", "1"), storedIds());
		InfoDao dao = new InfoDao(launcher.get());
		InfoDto newest = dao.findById("3");
		assertArrayEquals(image, newest.image);
		assertEquals("お知らせ3", newest.title);
		assertEquals("本文3<br>2行目", newest.message);
		assertEquals("1", newest.btnActionId);
		assertNull(dao.findById("2").image);
		assertEquals("3", Kisekae.getInfoMsgId(launcher.get()));

		// In the next window only what is newer than notice 3 comes.
		for (String id : storedIds()) {
			// Clears the rows, so that afterwards only what the second fetch adds remains.
			dao.delete(id);
		}
		// With msg=3 the server drops 1 and 3 and sends only 4.
		serve(notice(1, "", "9", "") + notice(3, "", "9", "") + notice(4, "", "9", ""));
		// Moving the window to start an hour earlier counts as a new window, so coming back
		// fetches again.
		TestSupport.setHours(hour - 1, hour, 12, 18);
		TestSupport.comeBack(launcher, background);
		assertEquals(List.of("4"), storedIds());
	}

	/**
	 * Twelve notices are served, and only the ten highest ids, 12 down to 3, stay stored.
	 */
	@Test
	public void keepsOnlyTheNewestTen() throws Exception {
		StringBuilder notices = new StringBuilder();
		for (int id = 1; id <= 12; id++) {
			notices.append(notice(id, "", "9", ""));
		}
		serve(notices.toString());
		TestSupport.launch(background);
		assertEquals(List.of("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), storedIds());
	}

	@Test
	public void aLineWithTooFewColumnsDropsTheWholeBatch() throws Exception {
		// The newest comes first; the short line after it drops it too, and its id is not kept.
		serve(notice(2, "", "9", "") + "1\t2026/12/02\t題\t本文\thttp://site.example/\t0\n");
		// The second line has six columns where eight are expected.
		ActivityController<Launcher> launcher = TestSupport.launch(background);
		assertEquals(List.of(), storedIds());
		// The message id stays "0", as before any notice was kept.
		assertEquals("0", Kisekae.getInfoMsgId(launcher.get()));
	}

	/**
	 * The first launch falls an hour before the window and fetches nothing. Moving the window onto
	 * this hour and coming back fetches notice 1. Coming back again within the same window fetches
	 * nothing, even though notice 2 is now served.
	 */
	@Test
	public void fetchesOnlyInsideAWindowAndOnceAWindow() throws Exception {
		serve(notice(1, "", "9", ""));
		TestSupport.setHours(hour + 1, hour + 2, 12, 18);
		ActivityController<Launcher> launcher = TestSupport.launch(background);
		assertEquals(List.of(), storedIds());

		TestSupport.setHours(hour, hour + 1, 12, 18);
		TestSupport.comeBack(launcher, background);
		assertEquals(List.of("1"), storedIds());

		serve(notice(1, "", "9", "") + notice(2, "", "9", ""));
		TestSupport.comeBack(launcher, background);
		assertEquals(List.of("1"), storedIds());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void fetchesNothingOutsideJapan() throws Exception {
		serve(notice(1, "", "9", ""));
		TestSupport.launch(background);
		assertEquals(List.of(), storedIds());
	}
}
