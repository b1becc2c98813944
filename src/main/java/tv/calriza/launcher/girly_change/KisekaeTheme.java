/*
 * Loads theme assets by resource name from an installed theme package, falling back to the
 * launcher's own resources. The active theme's package name is read and written through
 * AlmostNexusSettingsHelper. Most overloads without a package argument look that name up and
 * delegate to the overload that takes one. getResource is the shared entry point: it returns the
 * theme package's Resources, or this app's Resources if that package is not installed. Lookups
 * built on it then call getIdentifier by name and type. A missing resource resolves to a default:
 * an entry of the local drawable arrays, a caller-supplied defId, null, "", 0 or false.
 */
package tv.calriza.launcher.girly_change;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class KisekaeTheme {
    //アプリ名
    public static final String STRING_APP_NAME = "app_name";
    //テーマ名
    public static final String STRING_THEME_NAME = "theme_name";
    //テーマID
    public static final String INTEGER_THEME_ID = "theme_id";
    //ライブ壁紙フラグ
    public static final String BOOL_LIVE_WALL_PAPER = "live_wall_paper";
    //画像のポインタインジケータリソースID
    public static final String INTEGER_INDICATOR_TYPE = "indicator_type";
    //画像のポインタインジケータ
    public static final int[] INDICARTORS = new int[] {
            R.drawable.pager_dots, //デフォルト値
            R.drawable.pager_dots1,
            R.drawable.pager_dots2,
            R.drawable.pager_dots3,
    };

    //アプリアイコン
    public static final String DRAWABLE_ICON = "icon";
    // 壁紙1
    public static final String DRAWABLE_BG_0 = "bg0";
    public static final String DRAWABLE_BOX_0 = "box0";
    // SS画像
    public static final String DRAWABLE_SS1 = "ss1";
    public static final String DRAWABLE_SS2 = "ss2";

    //テーマ名の文字色
    public static final String COLOR_THEME_NAME = "theme_font_color";
    //インフォメーションの色
    public static final String COLOR_INFO_INNER_COLOR = "info_inner_color";
    public static final String COLOR_INFO_OUTER_COLOR = "info_outer_color";
    public static final String COLOR_INFO_TEXT = "info_text_color";

    //カテゴリバー背景画像
    public static final int[] CATEGORY_BARS= new int[] {
            R.drawable.group_bg01,
            R.drawable.group_bg02
    };

    //カテゴリ画像(サブメニュー)
    public static final String DRAWABLE_HANDLE_NORMAL_0 = "handle_normal0";
    public static final String DRAWABLE_HANDLE_PRESSED_0 = "handle_pressed0";


    /**
     * 選択したテーマがインストールされているか
     * @return
     */
    public static boolean checkCurrentThemeInstalled(Context context) {
        boolean result = false;
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        // Any installed package passes, whether or not it holds theme resources.
        // getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
        // the result false.
        try {
            // テーマ用パッケージの情報を取得する
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException nfe) {
        }
        return result;
    }

    /**
     * アクティブなテーマを取得
     * @return
     */
    public static String getCurrentThemePackageName(Context context) {
       return  AlmostNexusSettingsHelper.getCurrentThemePackageName(context);
    }
    /**
     * テーマ変更
     */
    public static void setCurrentTheme(Context context , String pacageName) {
        AlmostNexusSettingsHelper.setCurrentTheme(context, pacageName);
    }

    /**
     * デフォルトテーマに変更
     */
    public static void  setDefaultTheme(Context context) {
        // The launcher's own package name serves as the default theme, so getResource then returns
        // this app's Resources.
        setCurrentTheme(context, context.getPackageName());
    }

    /**
     * 指定パッケージのテーマのリソースを取得
     * @return
     */
    public static Resources getResource(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Resources themeRes = null;
        try {
            themeRes = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An uninstalled package is logged and replaced with this app's Resources, so the lookups
        // below still run against a Resources object.
        if(themeRes == null) {
            themeRes = context.getResources();
        }
        return themeRes;
    }

    /**
     * アクティブなテーマのリソースを取得
     * @return
     */
    public static Resources getResource(Context context) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return getResource(context, packageName);
    }

    /**
     * インディケーターID取得
     */
    public static int getIndicartorId(Context context, String packageName ) {
        int indicatorId;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        // The theme supplies an index, not a drawable ID. indicator_type 2 selects INDICARTORS[2],
        // while a missing resource or an index such as -1 or 4 falls back to INDICARTORS[0].
        int indicartor = res.getIdentifier(INTEGER_INDICATOR_TYPE, "integer", packageName);
        if (indicartor == 0) {
            indicatorId = INDICARTORS[0];
        } else {
            int id = res.getInteger(indicartor);
            indicatorId = (id < 0 || id >= INDICARTORS.length) ? INDICARTORS[0] : INDICARTORS[id];
        }
        return indicatorId;
    }

    /**
     * カテゴリバー1の画像id取得
     */
    public static int getCategorybar1Id(Context context) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return getCategorybar1Id(context, packageName);
    }

    /**
     * カテゴリバー1の画像id取得
     */
    public static int getCategorybar1Id(Context context, String packageName ) {
        int barId;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        // category1 is an index into CATEGORY_BARS. A missing resource or any value other than 0
        // or 1 falls back to entry 0.
        int category = res.getIdentifier("category1", "integer", packageName);
        if (category == 0) {
            barId = CATEGORY_BARS[0];
        } else {
            int id = res.getInteger(category);
            barId = (id < 0 || id >= CATEGORY_BARS.length) ? CATEGORY_BARS[0] : CATEGORY_BARS[id];
        }
        return barId;
    }
    /**
     * カテゴリバー2の画像id取得
     */
    public static int getCategorybar2Id(Context context) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return getCategorybar2Id(context, packageName);
    }

    /**
     * カテゴリバー2の画像id取得
     */
    public static int getCategorybar2Id(Context context, String packageName ) {
        int barId;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        // Works like category1, but the fallback is entry 1, so by default the two bars get
        // different images.
        int category = res.getIdentifier("category2", "integer", packageName);
        if (category == 0) {
            barId = CATEGORY_BARS[1];
        } else {
            int id = res.getInteger(category);
            barId = (id < 0 || id >= CATEGORY_BARS.length) ? CATEGORY_BARS[1] : CATEGORY_BARS[id];
        }
        return barId;
    }
    /**
     * アクティブなテーマのインディケーターを取得
     */
    public static int getIndicartorId(Context context ) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return  getIndicartorId(context, packageName);
    }

    /**
     * テーマ有る場合:テーマよりドロアブル取得、ない場合:デフォルト設定が有る場合デフォルトのドロアブル取得, 無い場合:nullを返す
     * @param context
     * @param packageName
     * @param resName
     * @param defId
     * @return
     */
    public static BitmapDrawable getBitmapDrawable(Context context,
                                                   String packageName,
                                                   String resName,
                                                   int defId) {
        BitmapDrawable drawable ;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        if (res != null) {
            int resId = res.getIdentifier(resName, "drawable", packageName);
            if (resId != 0) {
                // The one-argument BitmapDrawable constructor can report an intrinsic size that
                // differs from the bitmap's pixel size. The rescale below multiplies by pixel size
                // over intrinsic size: a 300 px wide bitmap reported as 100 gives sx 3.0 and a 900
                // px wide copy.
                Bitmap resBmp = BitmapFactory.decodeResource(res, resId);
                drawable
                        = new BitmapDrawable(resBmp);
                //画像サイズ解像度で自動リサイズされてしまうので、もとの画像サイズに戻す
                if (resBmp.getWidth() != drawable.getIntrinsicWidth()) {
                    Matrix matrix = new Matrix();
                    float sx = resBmp.getWidth() * 1.0f / drawable.getIntrinsicWidth();
                    float sy =  resBmp.getHeight() * 1.0f / drawable.getIntrinsicHeight();
                    matrix.postScale(sx, sy);
                    Bitmap newBmp = Bitmap.createBitmap(resBmp, 0, 0, resBmp.getWidth(), resBmp.getHeight(), matrix, true);
                    drawable = new BitmapDrawable(newBmp);
                }
                return drawable;
            }
        }

        //テーマ側の指定リソースが取れなければ自身のリソースを取得
        if (defId != 0) {
            // The fallback is decoded from this app's Resources without the rescaling above. A
            // defId of 0 means there is no fallback, and null is returned.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), defId);
            drawable = new BitmapDrawable(bmp);
        } else {
            return null;
        }
        return drawable;
    }

    /**
     * アクティブなテーマからドロアブルを取得
     * @param context
     * @param resName
     * @return
     */
    public static BitmapDrawable getBitmapDrawable(Context context, String resName ) {
        //テーマよりリソース取得
        Resources res = getResource(context);
        // Unlike the four-argument overload, there is no defId fallback and no rescaling; the name
        // is looked up in the active theme's Resources under its package name.
        int resId = res.getIdentifier(resName, "drawable", getCurrentThemePackageName(context));
        Bitmap bmp = BitmapFactory.decodeResource(res, resId);
        return new BitmapDrawable(bmp);
    }


    /**
     * テーマよりBitmap取得、ない場合:デフォルト設定が有る場合デフォルトのビットマップ取得, 無い場合:nullを返す
     * @param context
     * @param packageName
     * @param resName
     * @return
     */
    public static Bitmap getBitmap(Context context,
                                  String packageName,
                                  String resName,
                                   int defId) {
        Bitmap resBmp;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        if (res != null) {
            int resId = res.getIdentifier(resName, "drawable", packageName);
            if (resId != 0) {
                resBmp = BitmapFactory.decodeResource(res,resId);
                // The drawable is built only to read its intrinsic size. When a rescale happens,
                // the method returns the scaled copy, not the decoded bitmap.
                BitmapDrawable bdrawable = new BitmapDrawable(resBmp);
                //画像サイズ解像度で自動リサイズされてしまうので、もとの画像サイズに戻す
                if (resBmp.getWidth() != bdrawable.getIntrinsicWidth()) {
                    Matrix matrix = new Matrix();
                    float sx = resBmp.getWidth() * 1.0f / bdrawable.getIntrinsicWidth();
                    float sy =  resBmp.getHeight() * 1.0f / bdrawable.getIntrinsicHeight();
                    matrix.postScale(sx,sy );
                    resBmp = Bitmap.createBitmap(resBmp, 0, 0, resBmp.getWidth(), resBmp.getHeight(), matrix, true);
                }
                return resBmp;
            }
        }

        // The theme lookup failed, so the caller's local defId is used, or null is returned when
        // defId is 0.
        if (defId != 0) {
            resBmp = BitmapFactory.decodeResource(context.getResources(), defId);
        } else {
            return null;
        }
        return resBmp;
    }

    /**
     * アクティブなテーマからビットマップを取得
     * @param context
     * @param resName
     * @return
     */
    public static Bitmap getBitmap(Context context, String resName ) {
        //テーマよりリソース取得
        Resources res = getResource(context);
        // Returns null when the active theme has no drawable of that name; no local fallback is
        // tried.
        if (res != null) {
            int resId = res.getIdentifier(resName, "drawable", getCurrentThemePackageName(context));
            if (resId != 0) {
                Bitmap resBmp = BitmapFactory.decodeResource(res,resId);
                BitmapDrawable bdrawable = new BitmapDrawable(resBmp);
                //画像サイズ解像度で自動リサイズされてしまうので、もとの画像サイズに戻す
                if (resBmp.getWidth() != bdrawable.getIntrinsicWidth()) {
                    Matrix matrix = new Matrix();
                    float sx = resBmp.getWidth() * 1.0f / bdrawable.getIntrinsicWidth();
                    float sy =  resBmp.getHeight() * 1.0f / bdrawable.getIntrinsicHeight();
                    matrix.postScale(sx,sy );
                    resBmp = Bitmap.createBitmap(resBmp, 0, 0, resBmp.getWidth(), resBmp.getHeight(), matrix, true);
                }
                return resBmp;
            }
        }
        return null;
    }

    /**
     * テーマよりストリーム取得、ない場合:デフォルト設定が有る場合デフォルトのストリーム取得, 無い場合:nullを返す
     * @param context
     * @param packageName
     * @param resName
     * @return
     */
    public static InputStream getInputStream(Context context,
                                             String packageName,
                                             String resName,
                                             int defId) {
        InputStream is;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        // The drawable file's raw, undecoded bytes are streamed, so no density scaling applies.
        // The caller owns the returned stream and must close it.
        int resId = res != null ? res.getIdentifier(resName, "drawable", packageName) : 0;
        if (resId != 0) {
            is = res.openRawResource(resId);
        } else {
            // A defId of 0 means there is no local fallback, so the method returns null.
            if (defId != 0) {
                is = context.getResources().openRawResource(defId);
            } else {
                return null;
            }
        }
        return is;
    }

    /**
     * アクティブなテーマからストリーム取得
     * @param context
     * @param resName
     * @return
     */
    public static InputStream getInputStream(Context context, String resName ) {
        InputStream is = null;
        //テーマよりリソース取得
        Resources res = getResource(context);
        if (res != null) {
            int resId = res.getIdentifier(resName, "drawable", getCurrentThemePackageName(context));
            if (resId != 0) {
                is = res.openRawResource(resId);
            }
        }
        // Stays null when the active theme has no drawable of that name.
        return is;
    }

    /**
     * テーマからStringリソースを取得
     * @param context
     * @param packageName
     * @param resName
     * @return
     */
    public static String getString(Context context,
                                   String packageName,
                                   String resName) {
        String value;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        if (res == null) {
            value = "";
        } else {
            int id = res.getIdentifier(resName, "string", packageName);
            // A missing string yields "" rather than null, so callers cannot tell a missing
            // resource from an empty one.
            if (id == 0) {
                value = "";
            } else {
                value = res.getString(id);
            }
        }
        return value;
    }

    /**
     * StringリソースをアクティブなテーマのStringを取得
     * @param context
     * @param resName
     * @return
     */
    public static String getString(Context context, String resName) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return getString(context, packageName, resName);
    }

    /**
     * テーマからIntegerリソースを取得
     * @param context
     * @param packageName
     * @param resName
     * @return
     */
    public static int getInteger(Context context,
                                   String packageName,
                                   String resName) {
        int value;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        if (res == null) {
            return 0;
        } else {
            int id = res.getIdentifier(resName, "integer", packageName);
            // 0 comes back both for a missing resource and for one whose value is 0.
            if (id == 0) {
                value = 0;
            } else {
                value = res.getInteger(id);
            }
        }
        return value;
    }

    /**
     * Integerリソースをアクティブなテーマから取得
     * @param context
     * @return
     */
    public static int getInteger(Context context, String resName) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return getInteger(context, packageName, resName);
    }

    /**
     *
     * テーマからBoolリソースを取得
     * @param context
     * @param packageName
     * @param resName
     * @return
     */
    public static boolean getBool(Context context,
                                 String packageName,
                                 String resName) {
        boolean value = false;
        //テーマよりリソース取得
        Resources res = getResource(context, packageName);
        if (res != null) {
            int id = res.getIdentifier(resName, "bool", packageName);
            // A missing resource gives false, the same as a resource set to false.
            if (id != 0) {
                value = res.getBoolean(id);
            }
        }
        return value;
    }

    /**
     * Boolリソースをアクティブなテーマから取得
     * @param context
     * @return
     */
    public static boolean getBool(Context context, String resName) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return getBool(context, packageName, resName);
    }

    /**
     * テーマからカラーリソースを取得
     * @param context
     * @param packageName
     * @param resFileName
     * @return
     */
    public static int getColor(Context context,
                                     String packageName,
                                     String resFileName) {
        int ret = 0;
        Resources res = getResource(context, packageName);
        if (res != null) {
            int id = res.getIdentifier(resFileName, "color", packageName);
            if (id != 0) {
                // The color is read with getInteger, giving the packed ARGB int held in the
                // resource. 0 for a missing color is fully transparent black.
                ret = res.getInteger(id);
            }
        }
        return ret;
    }

    /**
     * カラーリソースをアクティブなテーマから取得
     * @param context
     * @return
     */
    public static int getColor(Context context, String resFileName) {
        //現在のテーマ用のパッケージ名
        String packageName = KisekaeTheme.getCurrentThemePackageName(context);
        return getColor(context, packageName, resFileName);
    }
}
