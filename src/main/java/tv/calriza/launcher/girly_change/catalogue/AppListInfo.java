package tv.calriza.launcher.girly_change.catalogue;

import android.graphics.drawable.Drawable;

/**
 * アプリ情報保持クラス
 *
 */
class AppListInfo {
	Drawable icon;
	String title;
	String className;
	boolean checked;
}
