package jp.co.welverex.sane.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowWebView;

import tv.calriza.launcher.girly_change.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ShadowWebView web(AdView adView) {
		return shadowOf(adView.getWebView());
	}

	private static String html(AdView adView) {
		return web(adView).getLastLoadDataWithBaseURL().data;
	}

	private static Bundle adId(String id) {
		Bundle metaData = new Bundle();
		metaData.putString("CWADID", id);
		return metaData;
	}

	@Test
	public void loadsTheAdHtmlOfItsIdAndReloadsThroughJavascript() throws Exception {
		AdView adView = new AdView(host());
		adView.getAdManager().setAdId("spe12345_1");
		adView.getAdManager().loadAd();
		assertEquals("http://www.adnet.example", web(adView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(html(adView).contains(
				"src=\"https://spe123.ads.adnet.example/cfdr5/cfdr5def3_SPE12345_min.js?_'+cw_random+'\""));
		assertTrue(html(adView).contains("<div id=\"spe12345_1\"><script"));
		assertTrue(html(adView).contains("cw.adInvoke(\"spe12345_1\")"));

		adView.getAdManager().startLoadAd();
		assertEquals("javascript:cw.RTTavailable=false;cw.reinvoke();cw.RTTavailable=true;cw.adInvokeRst('spe12345_1');",
				web(adView).getLastLoadedUrl());
		adView.getAdManager().stopLoadAd();
		assertEquals("javascript:cw.RTTavailable=false;cw.reinvoke();", web(adView).getLastLoadedUrl());

		adView.getAdManager().showTestAd();
		assertTrue(html(adView).contains("<div id=\"spe12345_0\">"));
	}

	@Test
	public void refusesAnUnsupportedOrMissingId() throws Exception {
		AdView adView = new AdView(host());
		try {
			adView.getAdManager().setAdId("abc12345_1");
			fail();
		} catch (Exception e) {
			assertEquals("Unsupported AD ID.", e.getMessage());
		}
		try {
			adView.getAdManager().loadAd();
			fail();
		} catch (Exception e) {
			assertEquals("AD ID isn't set.", e.getMessage());
		}
		assertNull(web(adView).getLastLoadDataWithBaseURL());
	}

	@Test
	public void readsTheIdFromTheActivityFirstThenTheApplication() throws Exception {
		Activity host = host();
		PackageManager packageManager = host.getPackageManager();
		shadowOf(packageManager).getInternalMutablePackageInfo(host.getPackageName())
				.applicationInfo.metaData = adId("spe00000_1");
		AdView fromApplication = new AdView(host);
		fromApplication.getAdManager().loadAd();
		assertTrue(html(fromApplication).contains("<div id=\"spe00000_1\">"));

		ActivityInfo activity = packageManager.getActivityInfo(host.getComponentName(), 0);
		activity.metaData = adId("spe12345_2");
		shadowOf(packageManager).addOrUpdateActivity(activity);
		AdView fromActivity = new AdView(host);
		fromActivity.getAdManager().loadAd();
		assertTrue(html(fromActivity).contains("<div id=\"spe12345_2\">"));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void linksOpenOutsideAndAClickUrlIsCalledOnTheNextOne() throws Exception {
		final AtomicInteger clicks = new AtomicInteger();
		HttpServer counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		counter.createContext("/count", (HttpExchange exchange) -> {
			clicks.incrementAndGet();
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		counter.start();
		try {
			PausedExecutorService background = TestSupport.pauseBackgroundWork();
			Activity host = host();
			AdView adView = new AdView(host);
			WebViewClient client = web(adView).getWebViewClient();

			String clickUrl = "http://127.0.0.1:" + counter.getAddress().getPort() + "/count";
			assertTrue(client.shouldOverrideUrlLoading(adView.getWebView(), "sane://clickURL?" + clickUrl));
			assertNull(shadowOf(host).getNextStartedActivity());

			client.shouldOverrideUrlLoading(adView.getWebView(), "sane://redirect?http://ad.example/landing");
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("http://ad.example/landing", opened.getDataString());
			TestSupport.finishBackgroundWork(background);
			assertEquals(1, clicks.get());

			client.shouldOverrideUrlLoading(adView.getWebView(), "http://ad.example/other");
			assertEquals("http://ad.example/other", shadowOf(host).getNextStartedActivity().getDataString());
		} finally {
			counter.stop(0);
		}
	}
}
