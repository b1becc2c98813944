/*
 * Static helpers for the launcher app. They cover environment and debug constants, device and
 * network queries, and filling placeholders into request URLs. They also validate input strings,
 * build yyyyMMdd date strings, and offer typed getters and setters over the one SharedPreferences
 * file named by KISEKAE_PREFERENCE. Each updateLast…Date method stores getTodayStr(), and each
 * matching getLast…Date getter defaults to getYesterdayStr(), so a key never written reads as one
 * day old. The hour-window flags are set to true by updateInfoGetAccess and updateInfoShowTime and
 * cleared by the reset methods. Every preference write here uses commit(), which writes
 * synchronously before returning.
 */
package tv.calriza.launcher.girly_change;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Kisekae {
    private static final boolean ENVIRONMENT_PRODUCITON = true;
    public static boolean isProduction() {
        return ENVIRONMENT_PRODUCITON;
    }

    // API：本番 / テスト
    public static final String PRODUCTION_API = "http://api.example/";
    public static final String STAGING_API = "http://sp.api.example/";

    // 本番 / テスト
    public static final String PRODUCTION_ROOT = "http://site.example/";
    public static final String STAGING_ROOT = "http://test.site.example/";


    //アプリID
    public static final int APP_ID = 3;
    //preferenceファイル名
    public static final String KISEKAE_PREFERENCE = "tv.calriza.launcher.girly_change.preference";
    //デバッグ用日付
    public static final Date DEBUG_DATE = new Date();
    //日付(yyyyMMdd)のSimpleDateFormat
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
    //アプリダウンロード用URL
    public static final String APP_DOWNLOAD_URL = "market://details?id=tv.calriza.launcher.girly_change";
    public static final boolean DEBUG_TIME = false;
    //デバッグ用時間
    public static final int DEBUG_NOW_TIME = 20;
    public static final boolean DEBUG_GET_INFO = false;
    public static final boolean DEBUG_GET_WAITINFO = false;
    public static final boolean DEBUG_SHOW_INFO = false;
    public static final boolean DEBUG_AD_SETTING = false;
    public static final boolean DEBUG_APP_VERSION_CHECK = false;
    //全アプリ広告をデバッグ
    public static final boolean DEBUG_ALL_AD = false;
    public static final boolean LOG = false;

    //問い合わせ先
    public static final String CONTACT_URL = "support@site.example";


    /**
     * return 通信接続されていないfalse, 通信接続されていればtrue
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return cm.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    /**
     * 言語が日本語であればtrue
     *
     * @return
     */
    public static boolean isLocalJa() {
        // Compares the whole default locale with ja_JP, so a default of plain "ja" with no
        // country, or Japanese with another country, returns false.
        return Locale.JAPAN.equals(Locale.getDefault());
    }

    /**
     * 自アプリが、デフォルトアプリとして起動されるクリア処理
     */
    public static void claerDefaultApp(Context context, String packageName) {
        // 自アプリが、ホーム画面としてデフォルト起動するであれば、デフォルト設定クリア
        if (isDefaultApp(context, packageName)) {
            // Clears every preferred-activity default recorded for packageName, not only a
            // home-screen one; the isDefaultApp check skips the call when none exist.
            PackageManager packages = context.getPackageManager();
            packages.clearPackagePreferredActivities(packageName);
        }
    }

    /**
     * return デフォルトアプリとして起動されるであればtrue
     */
    public static boolean isDefaultApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ComponentName> prefActList = new ArrayList<ComponentName>();
        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        // Fills both lists with the preferred activities that belong to packageName. Any entry
        // counts as a default, whatever intent it was chosen for.
        pm.getPreferredActivities(intentList, prefActList, packageName);
        return (prefActList.size() > 0);
    }

    /**
     * リクエストURLリプレース
     */
    public static String replaceRequestUrl(Context context, String linkUrl) {
        // Placeholders are filled in a fixed order: version, then carrier, then serial. For
        // example, "a?#VER#&#SER#" with calriza_version "1.0" and an android_id of "abc" becomes
        // "a?ver=1.0&ser=abc". Values are inserted as they are, without URL encoding.
        return replaceSerial(context, replaceCarrier(context, replaceVersion(context, linkUrl)));
    }

    /**
     * バージョンリプレース
     *
     * @param linkUrl
     * @return
     */
    private static String replaceVersion(Context context, String linkUrl) {
        String version = context.getResources().getString(R.string.calriza_version);
        String param = "ver";
        String repStr = "#VER#";
        // String.replace swaps every occurrence, so a URL holding #VER# twice gets two ver=
        // parameters.
        if (linkUrl.contains(repStr)) {
            linkUrl = linkUrl.replace(repStr, param + "=" + version);
        }
        return linkUrl;
    }
    /**
     * Reads the same string resource that replaceVersion inserts for #VER#.
     */
    public static String getAppVersion(Context context) {
        return context.getResources().getString(R.string.calriza_version);
    }

    /**
     * 電話会社リプレース
     *
     * @param linkUrl
     * @return
     */
    private static String replaceCarrier(Context context, String linkUrl) {
        String param = "carr";
        //入れ替え文字列
        String repStr = "#CARR#";
        if (linkUrl.contains(repStr)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // When the telephony service is missing or the SIM is not ready, the #CARR# token is
            // left in the URL unchanged rather than removed.
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                linkUrl = linkUrl.replace(repStr, param + "=" + tm.getSimOperatorName());
            }
        }
        return linkUrl;
    }
    /**
     * 電話会社を取得
     *
     * @param context
     * @return
     */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Returns an empty string, not null, when there is no telephony service or the SIM is not
        // ready.
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return tm.getSimOperatorName();
        }
        return "";
    }
    /**
     * 現在使っている端末種別
     */
    public static String getModel() {
        String model = Build.MODEL;
        // Falls back to "none" so callers never receive null here.
        if (model == null) {
            model = "none";
        }
        return model;
    }
    /**
     * URLエンコード
     *
     * @param str
     * @return 変換文字列
     */
    public static String urlEncode(String str) {
        // The result stays "none" if encoding throws; a null str makes URLEncoder throw, and the
        // broad catch absorbs it. Spaces become "+", so "a b" gives "a+b".
        String sResultString = "none";
        try {
            sResultString = URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
        }
        return sResultString;
    }

    /**
     * シリアルリプレース
     *
     * @param linkUrl
     * @return
     */
    private static String replaceSerial(Context context, String linkUrl) {
        String param = "ser";
        String repStr = "#SER#";
        if (linkUrl.contains(repStr)) {
            // The ID is only read when the #SER# token is actually present.
            String androidId = getAndroidID(context);
            linkUrl = linkUrl.replace(repStr, param + "=" + androidId);
        }
        return linkUrl;
    }

    /**
     * android_id取得
     *
     * @param context
     * @return
     */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 英数チェック
     *
     * @param str
     * @return
     */
    public static boolean checkHankakuEisu(String str) {
        // matches() needs the whole string to fit, and "+" needs at least one character. So ""
        // returns false, and any character outside ASCII letters and digits fails, full-width
        // digits included.
        return str.matches("[0-9a-zA-Z]+");
    }

    /**
     * 空文字チェック
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * 文字列の長さをチェック
     *
     * @param str
     * @param min
     * @param max
     * @return
     */
    public static boolean checkStrLength(String str, int min, int max) {
        // Null or empty always fails, even with min 0. Otherwise length counts UTF-16 chars: with
        // min 1 and max 3, "abc" passes and "abcd" fails.
        return !isEmpty(str) && (str.length() >= min && str.length() <= max);
    }

    /**
     * 文字列のバイト数をチェック
     *
     * @param str
     * @param max
     * @return
     */
    public static boolean checkStrMaxLength(String str, int max) {
        boolean result = false;
        if (!isEmpty(str)) {
            int bLen = 0;
            try {
                // Counts UTF-8 bytes, not characters. "ああ" is 6 bytes, so it fails for max 5
                // although it is only 2 characters long. Null or empty input returns false.
                bLen = str.getBytes("UTF-8").length;
                if (bLen <= max) {
                    result = true;
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        return result;
    }

    /**
     * yyyymmdd形式の文字列をLong値に変換
     *
     * @param dateStr
     * @return
     */
    public static long convertLong(String dateStr) {
        Date date = null;
        long time = 0;
        try {
            // Parsing is done at local midnight in the default time zone. An unparsable string
            // leaves time at 0, the epoch, so it compares as earlier than any valid date after
            // 1970.
            date = SDF.parse(dateStr);
            time = date.getTime();
        } catch (ParseException p) {
        }
        return time;
    }

    /**
     * yyyymmdd形式の日付を比較して、dateStr2の方が大きければtrue
     *
     * @param dateStr1
     * @param dateStr2
     * @return
     */
    public static boolean comparisonDateStr(String dateStr1, String dateStr2) {
        // A strict less-than, so two equal strings, or two that both fail to parse, return false.
        return convertLong(dateStr1) < convertLong(dateStr2);
    }

    /**
     * return 本日の日付(yyyymmdd)
     *
     * @return
     */
    public static String getTodayStr() {
        // Uses the default time zone, so "today" follows the device's local calendar day.
        return SDF.format(new Date());

    }

    /**
     * return 昨日の日付(yyyymmdd)
     *
     * @return
     */
    public static String getYesterdayStr() {
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls month and year, so on the first day of a month this yields the last
        // day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return SDF.format(cal.getTime());

    }

    /**
     * return 前回取得したインフォメーションメッセージID(単発系API)
     * 該当のデータはない場合は0
     */
    public static String getInfoMsgId(Context context) {
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        String id = sp.getString("msgId", "0");
        try {
            // The parse only validates. A stored value that is not an int, including one past
            // Integer range such as "99999999999", is reported as "0"; otherwise the stored string
            // itself is returned.
            Integer.parseInt(id);
        } catch (NumberFormatException e) {
            id = "0";
        }
        return id;
    }

    /**
     * インフォメーションメッセージIDの保存(単発系API)
     */
    public static void saveInfoMsgId(Context context, String msgId) {
        try {
            // IDs that getInfoMsgId would reject are dropped without saving, and the previously
            // stored ID stays in place.
            Integer.parseInt(msgId);
        } catch (NumberFormatException e) {
            return;
        }
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("msgId", msgId);
        editor.commit();
    }

    /**
     * return 最後に取得したインフォメーションメッセージ日時文字列(単発系API)
     */
    public static String getLastInfoGetDate(Context context) {
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        // The default of yesterday makes a first run look as if the last fetch happened one day
        // ago.
        return sp.getString("lastInfoGetDate", Kisekae.getYesterdayStr());
    }

    /**
     * 最後に取得したインフォメーションメッセージ日時文字列の更新(単発系API)
     */
    public static void updateLastInfoGetDate(Context context) {
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // After this call getLastInfoGetDate equals getTodayStr(), so a strict earlier-than check
        // via comparisonDateStr returns false until the local date changes.
        editor.putString("lastInfoGetDate", Kisekae.getTodayStr());
        editor.commit();

    }

    /**
     * 取得時間trueフラグの初期化
     */
    public static void resetInfoGetAccess(Context context) {
        // Clears both fetch-window flags; updateInfoGetAccess only ever sets them to true.
        updateInfoGetAccess1(context, false);
        updateInfoGetAccess2(context, false);
    }

    /**
     * Public and non-final, so assigning either field changes the windows for every later
     * updateInfoGetAccess call. Window 1 is hours [11, 17) and window 2 is from 17 onward.
     */
    public static int INFO_ACCESS_TIME_1 = 11;
    public static int INFO_ACCESS_TIME_2 = 17;
    /**
     *取得時間フラグの変更(インフォメーションメッセージ取得可能であれば)
     *
     * @param context
     */
    public static void updateInfoGetAccess(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // HOUR_OF_DAY runs 0 to 23 in the default time zone. Hour 14 sets flag 1, hour 20 sets
        // flag 2, and hour 9 sets neither; a flag that is already true stays true.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        //１１時からインフォメーションメッセージ取得可能
        if (hour >= INFO_ACCESS_TIME_1 && hour < INFO_ACCESS_TIME_2) {
            updateInfoGetAccess1(context, true);
        } else if (hour >= INFO_ACCESS_TIME_2) {
            updateInfoGetAccess2(context, true);
        }
    }

    /**
     * メッセージ取得１時間帯かどうかを確認
     *
     * @param context
     * @return
     */
    public static boolean isInfoGetAccess1(Context context) {
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getBoolean("infoGetAccess1", false);
    }
    /**
     * メッセージ取得１時間帯フラグの変更
     *
     * @param context
     * @param flg
     */
    public static void updateInfoGetAccess1(Context context, boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(
                KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("infoGetAccess1", flg);
        editor.commit();
    }

    /**
     * メッセージ取得２時間帯かどうかを確認
     *
     * @param context
     * @return
     */
    public static boolean isInfoGetAccess2(Context context) {
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getBoolean("infoGetAccess2", false);
    }
    /**
     * メッセージ取得２時間帯フラグの変更
     *
     * @param context
     * @param flg
     */
    public static void updateInfoGetAccess2(Context context, boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(
                KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("infoGetAccess2", flg);
        editor.commit();
    }
    /**
     * return 最後に表示したインフォメーションメッセージ日時文字列
     */
    public static String getLastInfoShowDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Kisekae.KISEKAE_PREFERENCE,
                Context.MODE_PRIVATE);
        return sp.getString("lastInfoShowDate", Kisekae.getYesterdayStr());
    }

    /**
     * 最後に表示したインフォメーションメッセージ日時文字列の更新
     */
    public static void updateLastInfoShowDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Kisekae.KISEKAE_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastInfoShowDate", Kisekae.getTodayStr());
        editor.commit();

    }

    /**
     * 表示時間trueフラグの初期化
     */
    public static void resetInfoShowTime(Context context) {
        // Clears both display-window flags, which updateInfoShowTime never resets on its own.
        updateInfoShowTime1(context, false);
        updateInfoShowTime2(context, false);
    }

    /**
     * Public and non-final like the fetch hours. The display windows are [12, 18) for flag 1 and
     * 18 onward for flag 2.
     */
    public static int INFO_SHOW_TIME_1 = 12;
    public static int INFO_SHOW_TIME_2 = 18;
    /**
     * 表示時間フラグの変更
     *
     * @param context
     */
    public static void updateInfoShowTime(Context context) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Same shape as updateInfoGetAccess: hour 15 sets show flag 1, hour 19 sets flag 2,
            // and hour 10 sets neither.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            //１２時からインフォメーションメッセージ表示可能
            if (hour >= INFO_SHOW_TIME_1 && hour < INFO_SHOW_TIME_2) {
                updateInfoShowTime1(context, true);
            } else if (hour >= INFO_SHOW_TIME_2) {
                updateInfoShowTime2(context, true);
            }
    }


    /**
     * メッセージ表示１時間帯かどうかを確認
     *
     * @param context
     * @return
     */
    public static boolean isInfoShowTime1(Context context) {
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getBoolean("infoShowTime1", false);
    }

    /**
     * メッセージ表示１時間帯フラグの変更
     *
     * @param context
     * @param flg
     */
    public static void updateInfoShowTime1(Context context, boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(
                KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("infoShowTime1", flg);
        editor.commit();
    }

    /**
     * メッセージ表示２時間帯かどうかを確認
     *
     * @param context
     * @return
     */
    public static boolean isInfoShowTime2(Context context) {
        SharedPreferences sp
                = context.getSharedPreferences(KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getBoolean("infoShowTime2", false);
    }

    /**
     * メッセージ表示２時間帯フラグの変更
     *
     * @param context
     * @param flg
     */
    public static void updateInfoShowTime2(Context context, boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(
                KISEKAE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("infoShowTime2", flg);
        editor.commit();
    }


    /**
     * return 広告タイプ(常に4)
     */
    public static int getAdType(Context context) {
        return 4;
    }

    /**
     * 広告タイプの変更(1, 2, 3以外は無視)
     *
     * @param context
     * @param adType
     */
    public static void setAdType(Context context, int adType) {
        // Only 1, 2 or 3 are written; any other value is ignored and the stored value is kept.
        if (adType == 1 || adType == 2 || adType == 3) {
            SharedPreferences sp = context.getSharedPreferences(
                    KISEKAE_PREFERENCE,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("adType", adType);
            editor.commit();
        }
    }

    /**
     * return 広告表示比率（常に0）
     *
     * @param context
     * @return
     */
    public static float getAdRate(Context context) {
        return 0.0f;
    }

    /**
     * 広告表示比率を変更（0-1.0以外の場合は無視）
     *
     * @param context
     * @param adRate
     */
    public static void setAdRate(Context context, float adRate) {
        //範囲外は無視
        if (adRate < 0 || adRate > 1.0f) {
            // Reached only for values below 0 or above 1.0. Both bounds are inclusive, so 0 and
            // 1.0 themselves are stored, while 1.01 is ignored.
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(
                KISEKAE_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("adRate", adRate);
        editor.commit();
    }

    /**
     * return 最後に広告設定確認日時文字列
     */
    public static String getLastAdSettingDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Kisekae.KISEKAE_PREFERENCE,
                Context.MODE_PRIVATE);
        // Defaults to yesterday's string when the setting date was never stamped.
        return sp.getString("lastAdSettingDate", Kisekae.getYesterdayStr());
    }

    /**
     * 最後に広告設定取得日時文字列の更新
     */
    public static void updateLastAdSettingDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Kisekae.KISEKAE_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastAdSettingDate", Kisekae.getTodayStr());
        editor.commit();

    }

    /**
     * return 最後にバージョン確認日時文字列
     */
    public static String getLastAppVersionCheckDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Kisekae.KISEKAE_PREFERENCE,
                Context.MODE_PRIVATE);
        // Defaults to yesterday's string when the version check date was never stamped.
        return sp.getString("lastAppVersionCheckDate", Kisekae.getYesterdayStr());
    }

    /**
     * 最後にバージョン確認設定取得日時文字列の更新
     */
    public static void updateLastAppVersionCheckDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Kisekae.KISEKAE_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastAppVersionCheckDate", Kisekae.getTodayStr());
        editor.commit();

    }
}
