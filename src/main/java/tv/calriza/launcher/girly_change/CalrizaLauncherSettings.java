/*
 * Shows the launcher settings screen from an XML preference resource, kept in a named shared
 * preferences file and locked to portrait. Four desktop layout list preferences report changes to
 * this activity, which sets a flag. On pause, that flag triggers a correction that keeps the
 * default screen inside the screen count. Click handlers show an info dialog, call
 * Kisekae.claerDefaultApp and then disable that entry, and, on a Japanese locale only, open
 * OldInfoList and close this screen.
 */
package tv.calriza.launcher.girly_change;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class CalrizaLauncherSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * Name of the shared preferences file that the PreferenceManager is pointed at, so the
	 * preferences below read and write there instead of the default file.
	 */
	static final String ALMOSTNEXUS_PREFERENCES
		= "launcher.preferences.almostnexus";
	
	private int prevDesktopCols;
	private int prevDesktopRows;
	private int prevDesktopScreen;
	
	/**
	 * Holds this activity so the anonymous click listener can build the dialog; it is assigned
	 * before any click can reach that listener.
	 */
	private Context mContext;
	
	public static final boolean IsDebugVersion = false;
	
	
	/**
	 * Set by onPreferenceChange and read in onPause to decide whether the default screen needs
	 * checking.
	 */
	private boolean shouldRestart = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Must run before addPreferencesFromResource so the inflated preferences bind to the named
		// file.
		getPreferenceManager().setSharedPreferencesName(ALMOSTNEXUS_PREFERENCES);
		
		addPreferencesFromResource(R.xml.calriza_launcher_settings);

		ListPreference pref;
		
		// The XML must declare each of these keys as a ListPreference, since the cast result is
		// used without a null check.
		pref = (ListPreference)findPreference("desktopColumns");
		pref.setOnPreferenceChangeListener(this);
		
		pref = (ListPreference)findPreference("desktopRows");
		pref.setOnPreferenceChangeListener(this);
		
		pref = (ListPreference)findPreference("desktopScreens");
		pref.setOnPreferenceChangeListener(this);
		
		pref = (ListPreference)findPreference("defaultScreen");
		pref.setOnPreferenceChangeListener(this);
		
		mContext = this;
		
		final Preference mainInfo = findPreference("kisekae_main_info");
		final Preference oldInfo = findPreference("kisekae_old_info");
		final Preference clearDef = findPreference("clear_default");
		
		mainInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// Any exception from building or showing the dialog is printed and swallowed,
					// so the settings screen stays open.
					Dialog dialog = AlmostNexusSettingsHelper.CustomInfoDialogBuilder.create(mContext);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the default click handling in place.
				return false;
			}
				
		});
		
		clearDef.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Kisekae.claerDefaultApp(CalrizaLauncherSettings.this, getPackageName());

				// The entry is disabled right after clearing; its starting state comes from the
				// isDefaultApp check below.
				clearDef.setEnabled(false);
				return false;
			}
		});
		
		//既に未設定の場合、設定の無効化
		clearDef.setEnabled(Kisekae.isDefaultApp(this, getPackageName()));
		
		//日本語環境以外は無効化
		if(Kisekae.isLocalJa()){
			oldInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent oldInfoListIntent = new Intent(CalrizaLauncherSettings.this, OldInfoList.class);
					CalrizaLauncherSettings.this.startActivity(oldInfoListIntent);
					// This screen closes, so the old info screens take its place.
					CalrizaLauncherSettings.this.finish();
					return false;
				}
				
			});
		}else{
			oldInfo.setEnabled(false);
		}
	}
	
	@Override
	protected void onPause(){
		// This runs only after a change in this session. Screens are indexed from 0, so a default
		// at or beyond the count is out of range, for example 3 screens with default 3, and it is
		// reset to 2, or to the last screen when there are fewer than 3.
		if(shouldRestart){
			// correct value of default screen when desktop settings changed
			if (AlmostNexusSettingsHelper.getDesktopScreens(this) <= AlmostNexusSettingsHelper.getDefaultScreen(this))
				AlmostNexusSettingsHelper.setDefaultScreen(this, Math.min(2, AlmostNexusSettingsHelper.getDesktopScreens(this) - 1));
		}

		super.onPause();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The flag is set before any key test, so a change to any of the four listened preferences
		// counts, whatever its value.
		shouldRestart = true;
		
		// Every branch and the fall-through return true, so each new value is accepted and saved.
		if (preference.getKey().equals("desktopColumns")) {
			return true;
		}
		else if (preference.getKey().equals("desktopRows")) {
			return true;
		}
		else if (preference.getKey().equals("desktopScreens")) {
			return true;
		}
		else if (preference.getKey().equals("defaultScreen")) {
			return true;
		}
		
		return true;
	}
}
