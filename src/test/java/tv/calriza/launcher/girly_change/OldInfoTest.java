package tv.calriza.launcher.girly_change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.calriza.launcher.girly_change.info.InfoDao;

/** The notice history: OldInfoList and OldInfoDetail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class OldInfoTest {
	private Context context;

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
		context = RuntimeEnvironment.getApplication();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private OldInfoDetail detail(String id) {
		Intent intent = new Intent(context, OldInfoDetail.class).putExtra("INFO_ID", id);
		return Robolectric.buildActivity(OldInfoDetail.class, intent).setup().get();
	}

	@Test
	public void listShowsEveryNoticeNewestFirstAndATapOpensItsDetail() {
		for (int id = 1; id <= 12; id++) {
			TestSupport.store(context, id, "", "9", null);
		}
		OldInfoList list = Robolectric.buildActivity(OldInfoList.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.info_list);
		assertEquals(12, listView.getAdapter().getCount());

		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("お知らせ12", text(row, R.id.info_title));
		assertEquals("2026/12/13", text(row, R.id.info_date));
		assertEquals("お知らせ1", text(listView.getAdapter().getView(11, null, listView), R.id.info_title));

		listView.performItemClick(row, 0, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(OldInfoDetail.class.getName(), started.getComponent().getClassName());
		assertEquals("12", started.getStringExtra("INFO_ID"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void detailShowsTheNoticeMarksItReadAndOpensItsLink() {
		TestSupport.store(context, 5, "http://site.example/?#VER#", "1", png());
		OldInfoDetail detail = detail("5");
		View window = detail.getWindow().getDecorView();

		assertEquals("お知らせ5", text(window, R.id.info_title));
		assertEquals("本文5\n2行目", text(window, R.id.info_message));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.info_image).getVisibility());
		assertEquals(context.getString(R.string.info_download), text(window, R.id.info_action_btn));
		assertEquals(1, new InfoDao(context).findById("5").readFlg);

		detail.findViewById(R.id.info_action_btn).performClick();
		assertEquals("http://site.example/?ver=1.0.0", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(OldInfoList.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailButtonWordFollowsTheActionId() {
		TestSupport.store(context, 1, "http://site.example/", "0", null);
		TestSupport.store(context, 2, "", "7", null);

		OldInfoDetail web = detail("1");
		assertEquals(context.getString(R.string.info_web), text(web.getWindow().getDecorView(), R.id.info_action_btn));
		assertEquals(View.GONE, web.findViewById(R.id.info_image).getVisibility());

		OldInfoDetail none = detail("2");
		assertEquals(View.INVISIBLE, none.findViewById(R.id.info_action_btn).getVisibility());
		none.findViewById(R.id.info_action_btn).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void detailWithoutAnIdClosesAtOnce() {
		OldInfoDetail detail = Robolectric.buildActivity(OldInfoDetail.class).setup().get();
		assertTrue(detail.isFinishing());
	}
}
