package tv.calriza.launcher.girly_change.info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.Launcher;

/**
 * お知らせ機能表示管理クラス
 *
 */
public class InfoManager implements InfoViews.OnInfoBtnClickListener {
	private static final String TAG = "InfoManager";
	private Context mContext;
	private InfoViews mInfoViews;
	private int mCurrentNo;
	private List<InfoDto> mInfoList = new ArrayList<InfoDto>();
	private InfoDao mInfoDao;

	public InfoManager(Context context) {
		mContext = context;
		init();
	}

	public View getLayout() {
		return mInfoViews.mLayout;
	}

	public void show() {

		// お知らせを表示してはいけないタイミングなら処理終了
		if (!isNeedShow()) {
			return;
		}

		// The list comes highest id first, so index 0 is the newest notice.
		mInfoList = mInfoDao.findByUnReadInfoList();
		// The show time is recorded before the empty check, so a slot counts as used even when
		// nothing is shown.
		Kisekae.updateInfoShowTime(mContext);

		// お知らせ情報なければ処理終了
		if (mInfoList == null || mInfoList.size() == 0) {
			return;
		}

		// 本番時のみ、既読フラグを立てる
		for (InfoDto info : mInfoList) {
			if (Kisekae.isProduction()) {
				if (info.readFlg == 0) {
					info.readFlg = 1;
					mInfoDao.update(info, info.id);
				}
			}
		}

		mCurrentNo = 0;
		mInfoViews.mLayout.setVisibility(View.VISIBLE);
		show1Info();
	}

	public void close() {
		mInfoViews.mLayout.setVisibility(View.INVISIBLE);
	}

	private void init() {
		mInfoDao = new InfoDao(mContext);
		mInfoViews = new InfoViews(mContext, this);

	}

	/**
	 * mCurrentNo must be a valid index into mInfoList.
	 */
	private void show1Info() {
		InfoDto dto = mInfoList.get(mCurrentNo);
		mInfoViews.setInfo(dto, mCurrentNo, mInfoList.size(), mContext);
	}

	private boolean isNeedShow() {
		// 結果待ちの場合には表示しない
		Launcher lancher = (Launcher) mContext;
		if (lancher.isWaitingForResult()) {
			return false;
		}

		// 日本以外の場合は表示しない。
		boolean needInfo = false;
		if (!Kisekae.isLocalJa()) {
			return needInfo;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		String lastShowDate = Kisekae.getLastInfoShowDate(mContext);

		// 日付が変わっていれば表示状態をリセット
		if (Kisekae.comparisonDateStr(lastShowDate, Kisekae.getTodayStr())) {
			Kisekae.updateLastInfoShowDate(mContext);
			Kisekae.resetInfoShowTime(mContext);
		}

		// Hours in the first window and hours from INFO_ACCESS_TIME_2 on show once per slot, and
		// only after the matching access. Any hour before INFO_ACCESS_TIME_1 always shows.
		if (hour >= Kisekae.INFO_SHOW_TIME_1
				&& hour < Kisekae.INFO_SHOW_TIME_2) {
			if (Kisekae.isInfoGetAccess1(mContext)&&
					!Kisekae.isInfoShowTime1(mContext)) {
				needInfo = true;
			}
		} else if (hour >= Kisekae.INFO_ACCESS_TIME_2) {
			if (Kisekae.isInfoGetAccess2(mContext)&& 
					!Kisekae.isInfoShowTime2(mContext)) {
				needInfo = true;
			}
		} else if (hour < Kisekae.INFO_ACCESS_TIME_1) {
			needInfo = true;
		}

		return needInfo;
	}

	@Override
	public void onPrevBtnClick() {
		// Prev moves to a higher index, an older notice. It stays put at the last index.
		if (mCurrentNo == (mInfoList.size() - 1)) { // 最後の場合
		} else { // 最後でないなら
			mCurrentNo++;
		}
		show1Info();
	}

	@Override
	public void onNextBtnClick() {
		// Next moves toward index 0, a newer notice. It stays put at index 0.
		if (mCurrentNo == 0) { // 最初の場合
		} else { // 最初でないなら
			mCurrentNo--;
		}
		show1Info();
	}

	@Override
	public void onActionBtnClick() {
		// A null or empty link makes the action button do nothing.
		if (mInfoViews.mLinkUrl != null && !mInfoViews.mLinkUrl.equals("")) {
			mInfoViews.mLinkUrl = Kisekae.replaceRequestUrl(mContext,
					mInfoViews.mLinkUrl);

			Uri uri = Uri.parse(mInfoViews.mLinkUrl);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(i);
		}
	}
}
