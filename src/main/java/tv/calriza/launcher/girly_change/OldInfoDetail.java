/*
 * Shows one stored info record, found by the ID passed in the "INFO_ID" extra, with colors from
 * the current theme. The title, message, optional image and an action button are filled from the
 * record, and the button's label and visibility depend on btnActionId. The button opens the
 * record's link in a viewer after it passes through Kisekae.replaceRequestUrl. The record is
 * marked read on first view, and Back returns to a freshly started OldInfoList.
 */
package tv.calriza.launcher.girly_change;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.calriza.launcher.girly_change.info.InfoDao;
import tv.calriza.launcher.girly_change.info.InfoDto;

public class OldInfoDetail extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.old_info_detail);

		String id = getIntent().getStringExtra("INFO_ID");
		// Without an ID there is nothing to look up, so the screen closes; the return skips the
		// rest of onCreate.
		if (id == null) {
			finish();
			return;
		}

		InfoDao dao = new InfoDao(this);
		// Fields below are read without a null check, so the ID must match a stored record.
		InfoDto dto = dao.findById(id);

		LinearLayout outerLayout = (LinearLayout) findViewById(R.id.info_outer);
		outerLayout.setBackgroundColor(KisekaeTheme.getColor(this,
				"info_outer_color"));

		LinearLayout innerLayout = (LinearLayout) findViewById(R.id.info_inner);
		innerLayout.setBackgroundColor(KisekaeTheme.getColor(this,
				"info_inner_color"));

		int textColor = KisekaeTheme.getColor(this, "info_text_color");

		TextView infoTitle = (TextView) findViewById(R.id.info_title);
		infoTitle.setTextColor(textColor);
		infoTitle.setText(dto.title);

		TextView infoMessage = (TextView) findViewById(R.id.info_message);
		infoMessage.setTextColor(textColor);
		// "<br>" tags in the stored message become newlines, since the TextView shows plain text.
		infoMessage.setText(dto.message.replaceAll("<br>", "\n"));

		ImageView infoImage = (ImageView) findViewById(R.id.info_image);
		// A null or zero-length image hides the view with GONE, so no blank space is left for it.
		if (dto.image != null && dto.image.length != 0) {
			infoImage.setImageBitmap(BitmapFactory.decodeByteArray(dto.image,
					0, dto.image.length));
		} else {
			infoImage.setVisibility(View.GONE);
		}

		Button infoActionBtn = (Button) findViewById(R.id.info_action_btn);
		infoActionBtn.setOnClickListener(getActionBtnListener(dto.linkUrl));
		// "1" shows the download label, "0" shows the web label, and any other value hides the
		// button while keeping its space.
		if (dto.btnActionId.equals("1")) {
			infoActionBtn
					.setText(getResources().getString(R.string.info_download));
			infoActionBtn.setVisibility(View.VISIBLE);
		} else if (dto.btnActionId.equals("0")) {
			infoActionBtn.setText(getResources().getString(R.string.info_web));
			infoActionBtn.setVisibility(View.VISIBLE);
		} else {
			infoActionBtn.setVisibility(View.INVISIBLE);
		}

		// 既読フラグON
		if (dto.readFlg == 0) {
			// The write happens only when readFlg is 0, so later views of a read record cause no
			// update.
			dto.readFlg = 1;
			dao.update(dto, dto.id);
		}
	}

	/**
	 * The link is captured for the anonymous listener; a null or empty link makes the click do
	 * nothing.
	 */
	private View.OnClickListener getActionBtnListener(final String linkUrl) {
		final String link = linkUrl;
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (link == null || link.equals("")) {
					// 何もしない
				} else {
					// The link passes through Kisekae.replaceRequestUrl before parsing, and
					// ACTION_VIEW lets the system pick the app that opens it.
					String linkUrl = Kisekae.replaceRequestUrl(
							OldInfoDetail.this, link);
					Uri uri = Uri.parse(linkUrl);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			}
		};
		return listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down of Back is handled here; returning true consumes it so the default finish
		// does not also run.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent(this, OldInfoList.class);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
