package tv.calriza.launcher.girly_change.info;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.calriza.launcher.girly_change.KisekaeTheme;
import tv.calriza.launcher.girly_change.R;

/**
 * お知らせ画面用Viewクラス
 *
 */
public class InfoViews {

	View mLayout;
	LinearLayout outerLayout;
	LinearLayout innerLayout;
	TextView currentPage;
	TextView title;
	TextView message;
	TextView infoHelpText;
	ImageView image;
	Button actionBtn;
	Button prevBtn;
	Button nextBtn;

	String mLinkUrl;

	OnInfoBtnClickListener mListener;

	InfoViews (Context context, OnInfoBtnClickListener listener) {
		init(context, listener);
	}

	private void setOnInfoBtnClickListener(OnInfoBtnClickListener l) {
		mListener = l;
	}

	private void init(Context context, OnInfoBtnClickListener listener) {

		// The context must be an Activity, because the layout inflater comes from it.
		Activity activity = (Activity) context;
		setOnInfoBtnClickListener(listener);

		// Inflated with no parent. The caller attaches it through InfoManager.getLayout().
		mLayout = activity.getLayoutInflater().inflate(R.layout.info_layout,
				null);

		outerLayout = (LinearLayout) mLayout.findViewById(R.id.info_outer);
		innerLayout = (LinearLayout) mLayout.findViewById(R.id.info_inner);
		currentPage = (TextView) mLayout.findViewById(R.id.current_page);
		title = (TextView) mLayout.findViewById(R.id.info_title);
		message = (TextView) mLayout.findViewById(R.id.info_message);
		infoHelpText = (TextView) mLayout.findViewById(R.id.info_help_text);
		image = (ImageView) mLayout.findViewById(R.id.info_image);
		actionBtn = (Button) mLayout.findViewById(R.id.info_action_btn);
		prevBtn = (Button) mLayout.findViewById(R.id.prev_info);
		nextBtn = (Button) mLayout.findViewById(R.id.next_info);

		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onActionBtnClick();
			}
		});

		prevBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onPrevBtnClick();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onNextBtnClick();
			}
		});


		outerLayout.setBackgroundColor(KisekaeTheme.getColor(context, "info_outer_color"));
		innerLayout.setBackgroundColor(KisekaeTheme.getColor(context, "info_inner_color"));
		currentPage.setBackgroundColor(KisekaeTheme.getColor(context, "info_inner_color"));

		int textColor = KisekaeTheme.getColor(context, "info_text_color");
		title.setTextColor(textColor);
		message.setTextColor(textColor);
		infoHelpText.setTextColor(textColor);



		// Starts hidden. InfoManager.show() makes it visible only when there are notices to
		// display.
		mLayout.setVisibility(View.INVISIBLE);
	}


	void setInfo(InfoDto info, int currentNo, int size, Context context) {

		// The page number counts from the oldest notice. Index 0 of 3 shows "3/3", and index 2
		// shows "1/3".
		currentPage.setText((size - currentNo) + "/" + size);
		title.setText(info.title);
		// message must not be null here. Each <br> becomes a line break.
		message.setText(info.message.replace("<br>","\n"));
		if (info.image == null || info.image.length == 0) {
			image.setVisibility(View.GONE);
		} else {
			image.setImageBitmap(BitmapFactory.decodeByteArray(info.image, 0, info.image.length));
			image.setVisibility(View.VISIBLE);
		}
		// InfoManager reads this on an action click, so the link always belongs to the notice
		// being shown.
		mLinkUrl = info.linkUrl;

		// ダウンロード：1、ブラウザ：0、それ以外：無効
		if (info.btnActionId.equals("1")) {
			actionBtn.setText(context.getResources().getString(R.string.info_download));
			actionBtn.setVisibility(View.VISIBLE);
		} else if (info.btnActionId.equals("0")) {
			actionBtn.setText(context.getResources().getString(R.string.info_web));
			actionBtn.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, so the layout does not shift between notices.
			actionBtn.setVisibility(View.INVISIBLE);
		}

		// 表示最後で前へボタン無効
		if(currentNo == (size - 1)) {
			prevBtn.setVisibility(View.INVISIBLE);
		} else {
			prevBtn.setVisibility(View.VISIBLE);
		}

		// 表示最初で次へボタン無効
		if(currentNo == 0) {
			nextBtn.setVisibility(View.INVISIBLE);
		} else {
			nextBtn.setVisibility(View.VISIBLE);
		}
	}

	interface OnInfoBtnClickListener {
		void onActionBtnClick();
		void onPrevBtnClick();
		void onNextBtnClick();
	}
}
