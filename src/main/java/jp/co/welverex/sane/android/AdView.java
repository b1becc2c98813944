package jp.co.welverex.sane.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 広告を表示するUIコンポーネントです。レイアウトXMLに記述でき、
 * autoloadEnabled属性とbackgroundColor属性を指定できます。
 */
public class AdView extends LinearLayout {
  /**
   * AdViewを生成します。
   * 
   * @param context
   *          Activity
   * @throws Exception
   */
  public AdView(Context context) throws Exception {
    super(context);
    // The context is cast to Activity, so this view must be created or inflated with an Activity.
    activity = (Activity) context;
    adManager = new AdManager(activity, this);
    layoutViews();
  }

  /**
   * AdViewを生成します。属性を読み込み、autoloadEnabledが指定されていれば広告の読み込みを開始します。
   * 
   * @param context
   *          Activity
   * @param attrs
   *          指定された属性情報
   * @throws Exception
   */
  public AdView(Context context, AttributeSet attrs)
      throws Exception {
    super(context, attrs);
    activity = (Activity) context;
    // Attributes are read before the WebView is created, so createWebView applies the parsed
    // background color.
    initAttribute(attrs);
    adManager = new AdManager(activity, this);

    layoutViews();
    // Loading starts from the constructor, so a missing ad ID makes startLoadAd throw during
    // inflation.
    if (autoloadEnabled) {
      adManager.startLoadAd();
    }
  }

  /**
   * Package-private, for AdManager to run javascript: URLs. It returns null after detach.
   */
  WebView getWebView() {
    return webView;
  }
  
  /**
   * AdViewがdetachされたら、WebViewを破棄します。
   */
  @Override
  protected void onDetachedFromWindow() {
    // The clients and touch listener are cleared before destroy. The field is then nulled so that
    // setBackgroundColor treats the WebView as gone.
    if (webView != null) {
      // ここで必要な解放処理をする。
      webView.stopLoading();
      webView.setWebViewClient(null);
      webView.setWebChromeClient(null);
      webView.setOnTouchListener(null);
      webView.destroy();
      webView = null;
    }
    super.onDetachedFromWindow();
  }

  /**
   * backgroundColor属性の値を取得します。
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }
  
  @Override
  public void setBackgroundColor(int color) {
    // Overrides the layout's own background: only the stored color and the WebView change. A color
    // set before the WebView exists is applied when createWebView runs.
    backgroundColor = color;
    if (webView != null) {
      webView.setBackgroundColor(color);
    }
  }

  /**
   * タグに指定されたautoloadEnabled属性を取得します。
   */
  public boolean isAutoloadEnabled() {
    return autoloadEnabled;
  }

  /**
   * タグに指定された属性を取得します。
   */
  private void initAttribute(AttributeSet attrs) {
    // Attributes are looked up with no namespace. A missing or unparsable backgroundColor keeps
    // the transparent default.
    autoloadEnabled = attrs.getAttributeBooleanValue(null,
        "autoloadEnabled", false);
    String attr = attrs.getAttributeValue(null, "backgroundColor");
    if (attr != null) {
      try {
        backgroundColor = Color.parseColor(attr);
      } catch (IllegalArgumentException e) {
      }
    }
  }

  /**
   * AdViewにバインドされているAdManagerを取得します。
   */
  public AdManager getAdManager() {
    return adManager;
  }

  /**
   * 広告表示用のWebViewを配置します。縦向きでは画面幅に合わせて拡大し、
   * 横向きでは画面の高さを幅として表示します。
   */
  private void layoutViews() {
    activity.getWindowManager().getDefaultDisplay().getMetrics(
        displayMetrics);
    // 位置を設定します。
    this.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
    // WebViewを生成します。
    webView = createWebView();
    // 画面サイズを取得し、縦長の場合は画面幅に合わせてInitialScaleを設定します。
    Display disp = activity.getWindowManager().getDefaultDisplay();
    int width = disp.getWidth();
    int height = disp.getHeight();
    // In portrait, a 480x800 display gives scale 1.5, so the WebView is 480x75 with initial scale
    // 150. In landscape, an 800x480 display uses its height as the width: 480 wide and
    // round(480/320*50)=75 tall, with no initial scale set.
    float scale = width / (float) Resources.defs.AD_WIDTH; // 広告幅に対する画面幅の比率
    int W;
    int H;
    if (width < height) {
      // 縦モードの場合は横幅いっぱいに表示されるように調整します。
      H = Math.round(scale * Resources.defs.AD_HEIGHT);
      W = width;
      // A percentage zoom that stretches the 320-px-wide page to the screen width.
      webView.setInitialScale(Math.round(100 * scale));
    } else {
      // 横モードの場合は画面の高さを幅として表示します。
      H = Math.round(height / (float) Resources.defs.AD_WIDTH * Resources.defs.AD_HEIGHT);
      W = height;
    }
    // WebView領域のサイズを設定します。
    addView(webView, new LinearLayout.LayoutParams(W, H));
  }

  /**
   * WebViewを生成します。
   */
  private WebView createWebView() {
    WebView webView = new WebView(activity);
    WebSettings s = webView.getSettings();
    // JavaScriptのサポートを有効にします。
    s.setJavaScriptEnabled(true);
    // ローカルストレージのサポートを有効にします。
    s.setDomStorageEnabled(true);
    s.setDatabaseEnabled(true);
    // JavaScriptからのwindow.openを許可します。
    s.setJavaScriptCanOpenWindowsAutomatically(true);
    // 複数ウィンドウをサポートします。
    // 新しいウィンドウはWebChromeClient#onCreateWindowで処理します。
    s.setSupportMultipleWindows(true);
    // キャッシュを有効にします。
    s.setCacheMode(WebSettings.LOAD_NORMAL);
    // スクロールバーを表示しません。
    webView.setVerticalScrollBarEnabled(false);
    webView.setVerticalFadingEdgeEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setHorizontalFadingEdgeEnabled(false);
    webView.setBackgroundColor(backgroundColor);
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    webView.setHorizontalScrollbarOverlay(true);
    webView.setVerticalScrollbarOverlay(true);
    // 移動イベントを消費してスクロールを防ぎます。
    webView.setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v,
          MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_MOVE is consumed; down and up events still reach the WebView, so taps on the
        // ad work.
        return MotionEvent.ACTION_MOVE == action;
      }
    });
    webView.setWebChromeClient(createWebChromeClient());
    webView.setWebViewClient(createWebViewClient());
    return webView;
  }

  /**
   * 広告のHTMLを固定のbaseURLと文字コードでWebViewに読み込みます。
   * 
   * @param html 広告のHTML
   */
  void loadHtml(String html) {
    // Loading with a base URL, rather than as plain data, gives the page a fixed origin for its
    // scripts and DOM storage.
    webView.loadDataWithBaseURL("http://www.adnet.example", html,
        "text/html", "UTF-8", "http://www.adnet.example");
  }

  /**
   * クリックカウント用URLに非同期でアクセスします。レスポンスは無視します。
   * 
   * @param url クリックカウント用URL
   */
  private void requestClickCountUrl(final String url) {
    // Runs off the UI thread, and the response body is never read. A bad URI or a network error is
    // silently dropped, and once the client exists the finally block shuts its connections down on
    // every path.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        URI uri;
        try {
          uri = new URI(url);
        } catch (URISyntaxException e) {
          return null;
        }
        HttpGet request = new HttpGet(uri);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
          client.execute(request, new ResponseHandler<Void>() {
            public Void handleResponse(HttpResponse response)
                throws ClientProtocolException,
                IOException {
              return null;
            }
          });
        } catch (ClientProtocolException e) {
          return null;
        } catch (IOException e) {
          return null;
        } finally {
          client.getConnectionManager().shutdown();
        }
        return null;
      }
    }.execute();
  }

  /**
   * クリックカウント用URLが設定されていればアクセスし、指定されたURLを外部アプリで開きます。
   * 
   * @param url 開くURL
   */
  private void loadUrl(String url) {
    // Once the page has set a click-count URL, it is sent on every external open; it is not
    // cleared after use.
    if (null != clickCountUrl) {
      requestClickCountUrl(clickCountUrl);
    }
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    activity.startActivity(intent);
  }

  /**
   * JavaScriptからwindow.openが呼び出された時に、新しいWebViewで遷移先URLを受け取り、
   * 外部アプリで開くクライアントを生成します。
   */
  private WebChromeClient createWebChromeClient() {
    return new WebChromeClient() {
      @Override
      public boolean onCreateWindow(final WebView view,
          boolean dialog, boolean userGesture,
          Message resultMsg) {
        // A WebView that is never added to the layout receives the new window's navigation, hands
        // the URL to loadUrl and cancels the load, so the window itself is never shown.
        WebView newWebView = new WebView(activity);
        newWebView
            .setWebViewClient(new WebViewClient() {
              @Override
              public boolean shouldOverrideUrlLoading(
                  WebView webView,
                  String url) {
                loadUrl(url);
                return true;
              }
            });
        WebView.WebViewTransport transport =
            (WebView.WebViewTransport) resultMsg.obj;
        // 新しいウィンドウの読み込みをこのWebViewで受け取ります。
        transport.setWebView(newWebView);
        // Sending the message completes the window creation, and the requested URL is then loaded
        // into newWebView.
        resultMsg.sendToTarget();
        return true;
      }
    };
  }

  /**
   * sane://スキームのコマンドを処理し、それ以外のURLを外部アプリで開くWebViewClientを生成します。
   */
  private WebViewClient createWebViewClient() {
    return new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("sane://")) {
          int p = "sane://".length();
          String[] cmd = url.substring(p).split("\\?", 2);
          String method = cmd[0];
          String param = null;
          if (2 == cmd.length) {
            param = cmd[1];
          }
          if ("redirect".equals(method)) {
            if (null != param) {
              loadUrl(param);
            }
          } else if ("clickURL".equals(method)) {
            // A clickURL command without a parameter clears any stored click-count URL.
            clickCountUrl = param;
          }
        } else {
          // URLを外部アプリで開きます。
          loadUrl(url);
        }
        // Returning true for every URL cancels the load in this WebView, so it never navigates
        // away from the ad page.
        return true;
      }
    };
  }

  /* Private Field */
  private final DisplayMetrics displayMetrics = new DisplayMetrics();
  private boolean autoloadEnabled = false;
  /**
   * Transparent by default; the backgroundColor attribute or setBackgroundColor overrides it.
   */
  private int backgroundColor = Color.parseColor("#00000000");
  private AdManager adManager;
  private Activity activity;
  private WebView webView;
  private String clickCountUrl = null;
}
