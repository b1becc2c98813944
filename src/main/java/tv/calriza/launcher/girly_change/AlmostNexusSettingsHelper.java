package tv.calriza.launcher.girly_change;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * The launcher's settings, kept in the preferences file that CalrizaLauncherSettings' ListPreferences
 * write. A ListPreference stores Strings, so the screen counts are kept as Strings too.
 */
public class AlmostNexusSettingsHelper {
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CalrizaLauncherSettings.ALMOSTNEXUS_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static int getInt(Context context, String key, int defId) {
		return Integer.parseInt(getPreferences(context).getString(key,
				context.getResources().getString(defId)));
	}

	public static int getDesktopScreens(Context context) {
		return getInt(context, "desktopScreens", R.string.config_desktopScreens);
	}

	public static int getDefaultScreen(Context context) {
		return getInt(context, "defaultScreen", R.string.config_defaultScreen);
	}

	public static void setDefaultScreen(Context context, int screen) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString("defaultScreen", String.valueOf(screen));
		editor.commit();
	}

	/**
	 * With no theme chosen yet, this app's own package: the built-in theme.
	 */
	public static String getCurrentThemePackageName(Context context) {
		return getPreferences(context).getString("themePackageName", context.getPackageName());
	}

	public static void setCurrentTheme(Context context, String packageName) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString("themePackageName", packageName);
		editor.commit();
	}

	/**
	 * The settings screen's info dialog: the app's name and version, its notes, a link to the web
	 * site and a close button.
	 */
	public static class CustomInfoDialogBuilder {
		public static Dialog create(final Context context) {
			final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.custom_info_dialog);

			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(context.getString(R.string.application_name) + " "
					+ context.getString(R.string.calriza_version));
			TextView text = (TextView) dialog.findViewById(R.id.text);
			text.setText(R.string.info_dialog);

			TextView webLink = (TextView) dialog.findViewById(R.id.web_link);
			webLink.setText(R.string.web_site_title);
			webLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse(context.getString(R.string.web_site_url));
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});

			dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
