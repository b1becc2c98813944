/*
 * Manages ad loading for one AdView. The constructor reads the ad ID from the manifest meta-data,
 * and parseAdId validates it and derives the script URL and the div ID. startLoadAd then loads the
 * generated HTML into the view on its first call; on later calls it only runs reinvoke script in
 * the page already loaded. setAdId can replace the manifest ID, but the script URL only takes
 * effect on the first load.
 */
package jp.co.welverex.sane.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 広告の読み込みを管理するクラスです。
 */
public class AdManager {
  /**
   * 指定されたActivityとAdViewに対するAdManagerを生成し、
   * マニフェストに記述されたAD IDを読み込みます。
   * @throws Exception マニフェストに記述されたAD IDが不正な場合に、例外をスローします。
   */
  AdManager(Activity activity, AdView adView) throws Exception {
    this.activity = activity;
    this.adView = adView;
    // An invalid manifest ID throws out of the constructor. A missing one leaves adId null until
    // setAdId is called.
    getMetaData();
    initialized = false;
  }

  /**
   * 広告IDを設定します。このメソッドは、AndroidManifest.xmlに記述されたAD IDをオーバーライドします。
   * @param adId AD ID
   * @throws Exception 指定されたAD IDが不正な場合に、例外をスローします。
   */
  public void setAdId(String adId) throws Exception {
    parseAdId(adId);
  }

  /**
   * アクティビティのManifestに定義されたAD IDを取得します。
   * 見つからない場合は、アプリケーションのManifestに定義されたAD IDを取得します。
   * @throws Exception AndroidManifest.xmlに記述されたAD IDが不正な場合に、例外をスローします。
   */
  private void getMetaData() throws Exception {
    // The activity-level meta-data wins, and the application-level value is read only when the
    // activity has none or an empty one. A lookup failure is printed and treated as missing.
    String adId = null;
    try {
      ActivityInfo info = activity.getPackageManager().getActivityInfo(
          activity.getComponentName(), PackageManager.GET_META_DATA);
      if (null != info && null != info.metaData) {
        adId = info.metaData.getString(Resources.string.ad_id_name);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (null == adId || adId.equals("")) {
      try {
        ApplicationInfo info = activity.getPackageManager()
            .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        if (null != info && null != info.metaData) {
          adId = info.metaData.getString(Resources.string.ad_id_name);
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    // Only a non-empty value is parsed, so a malformed ID throws while an absent one does not.
    if (null != adId && !adId.equals("")) {
      parseAdId(adId);
    }
  }
  
  /**
   * AdViewに対してAD IDに応じた広告をセットし表示を開始します。
   * @throws Exception AD IDが指定されていない場合に例外をスローします。
   */
  public void loadAd() throws Exception {
    startLoadAd();
  }

  /**
   * 広告表示を開始し、広告を読み込みます。二回目以降の呼び出しでは、広告を再読み込みします。
   * @throws Exception AD IDが指定されていない場合に例外をスローします。
   */
  public void startLoadAd() throws Exception {
    if (!initialized) {
      // Checked only on the first call; the reload branch makes no check.
      if (null == adId || adId.length() == 0) {
        throw new Exception("AD ID isn't set.");
      }
      initialized = true;
      String html = createCWAdTag(defUrl, divId);
      adView.loadHtml(html);
    } else {
      // This runs in the already-loaded page and uses the current divId, with no reload of the
      // HTML.
      String jsFun = "javascript:cw.RTTavailable=false;cw.reinvoke();cw.RTTavailable=true;cw.adInvokeRst('"
        + divId + "');";
      adView.getWebView().loadUrl(jsFun);
    }
  }

  /**
   * 広告表示を停止します。
   */
  public void stopLoadAd() {
    // The same script prefix as the reload branch, but without the calls that turn the flag back
    // on and restart the ad.
    String jsFun = "javascript:cw.RTTavailable=false;cw.reinvoke();";
    adView.getWebView().loadUrl(jsFun);
  }

  /**
   * 広告表示用のHTMLを作成します。
   * @param defjs 読み込むjsファイルのURL
   * @param id 広告を表示するdiv要素のID
   */
  private String createCWAdTag(String defjs, String id) {
    // Both fills use replaceAll, so '$' or '\' in defjs or id is read as replacement syntax. The
    // div ID is lowercased in the page.
    return Resources.data.html_template.replaceAll(
        Resources.string.def_url_replace_regex, defjs).replaceAll(
        Resources.string.div_id_replace_regex, id
        .toLowerCase());
  }
  
  /**
   * 指定されたAD IDを解析します。
   * @param id AD ID
   * @throws Exception 指定されたAD IDが不正な場合に、例外をスローします。
   */
  private void parseAdId(String id) throws Exception {
    // For example, "spe12341_0" matches with group 1 "spe12341", so adId is "spe12341", divId is
    // the whole string and the subdomain is "spe123". find() accepts a match anywhere, but the
    // subdomain is always the first six characters of the whole id.
    Pattern p = Pattern.compile(Resources.string.ad_id_regex);
    Matcher m = p.matcher(id);
    if (!m.find()) {
      throw new Exception("Unsupported AD ID.");
    }
    adId = m.group(1);
    divId = id;
    String subDomain = id.substring(0, 6).toLowerCase();
    // The script URL gets the lowercase subdomain and the uppercase adId.
    defUrl = Resources.string.def_url_template.replaceAll(
        Resources.string.sub_domain_replace_regex, subDomain).replaceAll(
        Resources.string.ad_id_replace_regex, adId.toUpperCase());
  }

  /**
   * テスト用広告をロードします。
   * @throws Exception AD IDが指定されていない場合に例外をスローします。
   */
  public void showTestAd() throws Exception {
    if (null == adId || adId.length() == 0) {
      throw new Exception("AD ID isn't set.");
    }
    // The div ID is adId with "_0" appended, e.g. "spe12341_0". The local shadows the field, and
    // initialized is left unchanged.
    String adId = String.format("%s_0", this.adId);
    adView.loadHtml(createCWAdTag(defUrl, adId));
  }
  
  final private Activity activity;
  final private AdView adView;
  private String adId;
  private String divId;
  private String defUrl;
  /**
   * Package-private. The first successful startLoadAd sets it, and it selects the reload branch on
   * every later call.
   */
  boolean initialized;
}
