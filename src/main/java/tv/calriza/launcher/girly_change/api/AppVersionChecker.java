/*
 * Asks a version-check endpoint, once per day, whether the installed app version is current. When
 * the answer marks it as outdated, it posts a status-bar notification that opens the store
 * listing. The single shared instance holds its context statically, and excecute starts an
 * AsyncTask only when isNeedExcecute allows. The background step sends the app id and installed
 * version and returns the raw body. onPostExecute then compares that body with two codes on the
 * main thread and records the check date. A static flag prevents overlapping tasks and is cleared
 * when a task completes.
 */
package tv.calriza.launcher.girly_change.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.R;

public class AppVersionChecker implements KisekaeApi {

	private static final String TAG = "AppVersionChecker";
	private static AppVersionChecker sAppVersionChecker = null;
	private static boolean sExcecuted = false;
	private static Context sContext = null;

	public static AppVersionChecker getInstance(Context context) {
		if (sAppVersionChecker == null) {
			sAppVersionChecker = new AppVersionChecker(context);
		}
		return sAppVersionChecker;
	}

	private AppVersionChecker(Context context) {
		sContext = context;
	}

	@Override
	public void excecute() {
		if (isNeedExcecute()) {
			sExcecuted = true;
			new AppVersionCheckAPI().execute();
		}
	}

	@Override
	public boolean isNeedExcecute() {
		boolean isNeedExcecute = false;
		// A check is due only when no task is running, the network is connected and
		// comparisonDateStr returns true for the stored check date against today.
		if (!sExcecuted && Kisekae.isNetworkConnected(sContext)) {
			String todayDateStr = Kisekae.getTodayStr();
			String lastRequestDateStr = Kisekae
					.getLastAppVersionCheckDate(sContext);

			boolean isNewDay = Kisekae.comparisonDateStr(lastRequestDateStr,
					todayDateStr);
			if (isNewDay) {
				isNeedExcecute = true;
			}
		}
		return isNeedExcecute;
	}

	public class AppVersionCheckAPI extends AsyncTask<Void, Void, String> {

		/**
		 * The query string already opens with appId, so getRequestUrl appends the installed
		 * version as a further &ver= parameter.
		 */
		private static final String API_URL = "appVerCheck.php?appId=" + Kisekae.APP_ID;

		/**
		 * onPostExecute posts the update notification only for OLD_VERSION, and LATEST_VERSION
		 * leads to no action.
		 */
		public static final String LATEST_VERSION = "1";
		public static final String OLD_VERSION = "2";

		private String getRequestUrl() {
			String requestUrl = null;
			if (Kisekae.isProduction()) {
				requestUrl = "http://info-service.example/" + API_URL + "&ver="
						+ Kisekae.getAppVersion(sContext);
			} else {
				requestUrl = "http://sp.info-service.example/" + API_URL + "&ver="
						+ Kisekae.getAppVersion(sContext);
			}
			return requestUrl;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			String requestUrl = getRequestUrl();
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(requestUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse == null) {
					return null;
				}

				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					return null;
				}

				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

				// Any non-empty body that does not start with <!DOCTYPE is passed on untrimmed, so
				// a body such as "2\n" matches neither code and no notification is shown.
				if (result != null && !result.equals("")
						&& !result.startsWith("<!DOCTYPE")) {
					return result;
				} else {
					return null;
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			sExcecuted = false;

			// The date is updated for any non-null body, even one matching neither code, so only
			// network or HTTP failures cause another attempt later the same day.
			if (result != null) {
				if (result.equals(OLD_VERSION)) {
					notifyStatusBar();
				} else if (result.equals(LATEST_VERSION)) {
					// 最新バージョンなので何もしない
				}
				// 処理が終わったら日時を更新を行う
				Kisekae.updateLastAppVersionCheckDate(sContext);
			}
		}

		private void notifyStatusBar() {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=tv.calriza.launcher.girly_change"));
			PendingIntent contentIntent = PendingIntent.getActivity(sContext, 0,
					intent, 0);

			NotificationManager nManager = (NotificationManager) sContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();

			// Auto-cancel removes the notification once the user taps it, which fires the market
			// details intent built above.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.icon;

			Resources res = sContext.getResources();
			notification.tickerText = res
					.getString(R.string.android_market_update_title);
			notification.setLatestEventInfo(sContext.getApplicationContext(),
					res.getString(R.string.application_name),
					res.getString(R.string.android_market_update_relese),
					contentIntent);
			// 通知
			final int ID = 1;
			// A fixed id means each new outdated result replaces the earlier notification instead
			// of adding another.
			nManager.notify(ID, notification);
		}
	}
}
