/*
 * Presents a three-column grid of themes: the apps answering the THEMES intent action, with this
 * app inserted at index 0. The list and its adapter are rebuilt on each resume, so installs or
 * uninstalls made elsewhere show up on return. Tapping a cell stores its index in mPos and opens a
 * dialog with icon, name and up to two screenshots, plus buttons to apply, uninstall or close.
 * Applying passes the package to KisekaeTheme.setCurrentTheme, may open the live wallpaper
 * chooser, and finishes. A carrier-dependent link and two public handlers open the portal site or
 * a market search.
 */
package tv.calriza.launcher.girly_change;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeSelect extends Activity {

	/**
	 * Request code sent with the live wallpaper chooser launch.
	 */
	private static final int REQUEST_LIVE_WALLPAPER_CHOOSE = 1;
	/**
	 * Intent action that theme apps declare; it is queried together with CATEGORY_DEFAULT.
	 */
	private static final String THEME_LOAD_ACTION = "tv.calriza.launcher.girly_change.THEMES";
	/**
	 * Prefix of the market search URI; the search word from resources is appended to it.
	 */
	private static final String SERACH_KEYWORD = "market://search?q=";
	private GridView mGridView;
	private TextView mCarrierLink;
	/**
	 * Theme icons keyed by package name, filled lazily by the adapter so scrolling does not reload
	 * them from the theme package; it is not cleared on resume.
	 */
	private HashMap<String, BitmapDrawable> mIconMaps = new HashMap<String, BitmapDrawable>();
	/**
	 * Built by loadThemeAppList, with this app at index 0 and the queried theme apps after it.
	 */
	private List<ResolveInfo> mThemeList;
	/**
	 * Index into mThemeList of the tapped cell; each resume resets it to -1, meaning no selection.
	 */
	private int mPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_grid_select);
		setupViews();
	}

	private void setupViews() {
	    mGridView = (GridView) findViewById(R.id.gridview);
	    mGridView.setNumColumns(3);
	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	        	mPos = pos;
				// カスタムダイアログの表示
				showCustomDialog();
	        }
	    });

	    mCarrierLink = (TextView)findViewById(R.id.carrier_link);
	    
		// Uppercasing makes the comparisons below case-insensitive, for example "kddi" becomes
		// "KDDI" and matches.
		String carrier = Kisekae.getCarrier(this).toUpperCase();
	    String rootUrl;
	    // The environment flag picks the production or test root; both end in "/", so paths are
	    // appended directly.
	    if (Kisekae.isProduction()) {
	    	//本番
	    	rootUrl = "http://launcher-portal.example/";
	    } else {
	    	//検証
	    	rootUrl = "http://test.launcher-portal.example/";
	    }

		if (carrier.equals("NTT DOCOMO")) {
			// ドコモ
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.carrier_link_title_sp));
            // An underline over the whole string's length makes the text look like a link.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
			mCarrierLink.setText(getResources().getString(R.string.carrier_link_title_sp));
            // The underlined spannable replaces the plain text set on the line before.
            mCarrierLink.setText(spannableString);
            final String s = rootUrl;
            mCarrierLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// For example, the production root gives the root followed by
                	// "sp/?bc=am_apptheme".
                	String url = s + "sp/?bc=am_apptheme";
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	startActivity(intent);
                }
            });
        } else if (carrier.equals("KDDI")) {
        	// AU
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.carrier_link_title_au));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
			mCarrierLink.setText(getResources().getString(R.string.carrier_link_title_au));
            mCarrierLink.setText(spannableString);
            final String s = rootUrl;
            mCarrierLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	String url = s + "au/?bc=am_apptheme";
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	startActivity(intent);
                }
            });
        } else {
        	//ソフトバンク その他
        	mCarrierLink.setVisibility(View.GONE);
        }
	}

    @Override
    protected void onResume() {
    	super.onResume();

    	// The list must be loaded before the adapter is built, and mPos is reset so an index from
    	// the old list is not reused.
    	loadThemeAppList();
		mPos = -1;
	    mGridView.setAdapter(new ThemeListAdapter(this, mThemeList));
    }

    private void loadThemeAppList() {
    	// テーマアプリをロード
    	getThemeApps();

    	// 自アプリをリストの先頭に追加
    	ResolveInfo info = new ResolveInfo();
    	// A bare entry with only packageName set; every later read of a list entry uses only
    	// activityInfo.packageName.
    	info.activityInfo = new ActivityInfo();
    	info.activityInfo.packageName = getPackageName();
    	// Inserting at 0 shifts each theme app by one, so grid position equals list index with
    	// this app first; a null query result gets a new list instead.
    	if (mThemeList != null) {
    		mThemeList.add(0, info);
    	} else {
    		mThemeList = new ArrayList<ResolveInfo>();
    		mThemeList.add(info);
    	}
    }

    public void getThemeApps() {
        // テーマアプリをロード
        Intent intent = new Intent(THEME_LOAD_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // mThemeList is replaced on each call, so the own-app entry added afterwards does not pile
        // up across resumes.
        mThemeList = getPackageManager().queryIntentActivities(intent, 0);
    }

    private void changeTheme() {
    	// テーマを変更
    	String packageName = mThemeList.get(mPos).activityInfo.packageName;
    	KisekaeTheme.setCurrentTheme(this, packageName);

    	// The theme's boolean "live_wall_paper" value decides whether the chooser opens, together
    	// with a toast naming the theme.
    	if (KisekaeTheme.getBool(this, packageName, "live_wall_paper")) {
	    	// ライブ壁紙起動
	    	Intent intent = new Intent();
	    	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    	startActivityForResult(intent, REQUEST_LIVE_WALLPAPER_CHOOSE);
	    	// トースト表示
	    	String themeName = KisekaeTheme.getString(this, packageName, "theme_name");
	    	Toast.makeText(this, themeName + "を選んでください", Toast.LENGTH_SHORT).show();
    	}

		// Finish runs in both cases, so the grid closes right after any chooser is started.
		finish();
    }

    private void uninstallTheme() {
    	// Themeアンインストール
    	Uri uri = Uri.fromParts("package", mThemeList.get(mPos).activityInfo.packageName, null);
    	if (uri != null) {
    		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
    	    startActivity(intent);
    	}
    }

    private void showCustomDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.custom_theme_select_dialog);

        // Dialog content comes from the selected entry; this app uses a bundled drawable, and
        // other packages supply their own icon.
        ResolveInfo appInfo = mThemeList.get(mPos);
    	String packageName = appInfo.activityInfo.packageName;
        ImageView iconImageView = (ImageView) dialog.findViewById(R.id.theme_icon);
        if (getPackageName().equals(appInfo.activityInfo.packageName)) {
        	// キレはじみアイコン
    	    iconImageView.setImageResource(R.drawable.theme_icon);
        } else {
        	// テーマアイコン
    	    iconImageView.setImageDrawable(KisekaeTheme.getBitmapDrawable(this, packageName, "icon", 0));
        }
        TextView themeNameView = (TextView) dialog.findViewById(R.id.theme_name);
    	String themeName = KisekaeTheme.getString(this, packageName, "theme_name");
    	themeNameView.setText(themeName);

    	ImageView ss1 = (ImageView) dialog.findViewById(R.id.ss1);
    	BitmapDrawable ss1Drawable = KisekaeTheme.getBitmapDrawable(this, packageName, "ss1", 0);
    	// Screenshots are optional; a missing one hides its view with GONE.
    	if (ss1Drawable != null) {
    		ss1.setImageDrawable(ss1Drawable);
	    } else {
	    	ss1.setVisibility(View.GONE);
	    }

    	ImageView ss2 = (ImageView) dialog.findViewById(R.id.ss2);
    	BitmapDrawable ss2Drawable = KisekaeTheme.getBitmapDrawable(this, packageName, "ss2", 0);
    	if (ss2Drawable != null) {
    		ss2.setImageDrawable(ss2Drawable);
	    } else {
	    	ss2.setVisibility(View.GONE);
	    }

    	Button applyBtn = (Button) dialog.findViewById(R.id.apply_btn);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// This guard keeps changeTheme from indexing the list with -1.
            	if (mPos != -1) {
    				// テーマ変更
            		changeTheme();
    			}

                dialog.dismiss();
            }
        });

        Button uninstallBtn = (Button) dialog.findViewById(R.id.uninstall_btn);
        // Uninstall is hidden when nothing is selected or when the entry is this app, so only
        // installed theme apps can be removed.
        if (mPos == -1 || mThemeList.get(mPos).activityInfo.packageName.equals(getApplicationContext().getPackageName())) {
        	// アンイストールボタン非表示(デフォルト、キレはじみテーマの場合)
        	uninstallBtn.setVisibility(View.GONE);
        } else {
	        uninstallBtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                uninstallTheme();
	                dialog.dismiss();
	            }
	        });
        }

        Button closeBtn = (Button) dialog.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

	/**
	 * Opens the same production or test root as the carrier link, followed by "?theme=1", in a
	 * viewer.
	 */
	public void goKirahimeSite(View v) {
        String s;
        if (Kisekae.isProduction()) {
        	//本番
        	s = "http://launcher-portal.example/";
        } else {
        	//検証
        	s = "http://test.launcher-portal.example/";
        }
        Uri uri = Uri.parse(s+"?theme=1");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
	}

	public void showMarketForThemeDL(View v) {
        // The market search URI is the prefix followed by the theme search word from resources.
        Uri uri = Uri.parse(SERACH_KEYWORD + getResources().getString(R.string.theme_search_word));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
	}

	/**
	 * テーマアプリのリストアダプタクラス
	 */
	public class ThemeListAdapter extends BaseAdapter {
	    private Context mContext;
	    private LayoutInflater mInflater;
	    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	    private List<ResolveInfo> mItems = null;

	    public ThemeListAdapter(Context context, List<ResolveInfo> items) {
	        mContext = context;
	        mItems = items;
	        mInflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
		public int getCount() {
	        return mItems.size();
	    }

	    @Override
		public Object getItem(int position) {
	        return mItems.get(position);
	    }

	    @Override
		public long getItemId(int position) {
	        return position;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	// The entry for this position; its package name drives both the icon and the name
	    	// lookups.
	    	ResolveInfo appInfo = mItems.get(position);

	        // A recycled cell is reused as it is, and only a null convertView is inflated.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.theme_gridview_item, null);
	        }

	        ImageView icon = (ImageView) convertView.findViewById(R.id.theme_icon);
	        TextView name = (TextView) convertView.findViewById(R.id.theme_name);

	        // Icon
	        String packageName = appInfo.activityInfo.packageName;
	        // This app is never cached and gets the bundled drawable each time; other packages are
	        // loaded once and stored, but a null load is stored as null and tried again on the
	        // next call.
	        BitmapDrawable bmp = mIconMaps.get(packageName);
	        if (bmp == null) {
	        	if (getPackageName().equals(packageName)) {
	        			// キレはじみアイコン
	        			icon.setImageResource(R.drawable.theme_icon);
	        	} else {
		        	// テーマアイコン
	        		bmp = KisekaeTheme.getBitmapDrawable(ThemeSelect.this, packageName, "icon", 0);
	        		mIconMaps.put(packageName, bmp);
		    	    icon.setImageDrawable(bmp);
	        	}
	        } else {
	    	    icon.setImageDrawable(bmp);
	        }

	        // Theme Name
	        name.setText(KisekaeTheme.getString(ThemeSelect.this, packageName, "theme_name"));

	        return convertView;
	    }
	}
}
