/*
 * Fetches an ad rate and ad type from a remote endpoint and stores them through Kisekae, no more
 * than once per day. getInstance builds one shared helper whose context is held statically.
 * excecute asks isNeedExcecute and, if a run is due, starts an AsyncTask. The task downloads a
 * comma-separated pair in the background, then onPostExecute parses it, saves it and records the
 * request date. A static flag blocks a second task while one is running and is cleared when the
 * task finishes.
 */
package tv.calriza.launcher.girly_change.api;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tv.calriza.launcher.girly_change.Kisekae;

public class AdSettingHelper implements KisekaeApi {
	private static final String TAG = "AdSetting";
	private static AdSettingHelper sAdSettingHelper = null;
	private static boolean sExcecuted = false;
	private static Context sContext = null;

	public static AdSettingHelper getInstance(Context context) {
		if (sAdSettingHelper == null) {
			sAdSettingHelper = new AdSettingHelper(context);
		}
		return sAdSettingHelper;
	}

	private AdSettingHelper(Context context) {
		// The context goes into a static field, and getInstance builds only once, so the first
		// caller's context is used by every later call, including calls from the task.
		sContext = context;
	}

	@Override
	public void excecute() {
		if (isNeedExcecute()) {
			sExcecuted = true;
			new AdSettingAPI().execute();
		}
	}

	@Override
	public boolean isNeedExcecute() {
		boolean isNeedExcecute = false;
		// A run is due only when no task is in flight, the network is up and comparisonDateStr
		// returns true for the stored date against today. The date is written only after a
		// successful parse, so a failed day keeps retrying.
		if (!sExcecuted && Kisekae.isNetworkConnected(sContext)) {
			String todayDateStr = Kisekae.getTodayStr();
			String lastRequestDateStr = Kisekae
					.getLastAdSettingDate(sContext);

			boolean isNewDay = Kisekae.comparisonDateStr(lastRequestDateStr,
					todayDateStr);
			if (isNewDay) {
				isNeedExcecute = true;
			}
		}
		return isNeedExcecute;

	}

	public class AdSettingAPI extends AsyncTask<Void, Void, String[]> {
		private static final String API_URL = "api/adSetting.php";

		private String getRequestUrl() {
			String requestUrl = null;
			if (Kisekae.isProduction()) {
				requestUrl = "http://launcher-api.example/" + API_URL;
			} else {
				requestUrl = "http://test.launcher-api.example/" + API_URL;
			}
			return requestUrl;
		}
		@Override
		protected String[] doInBackground(Void... params) {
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

				// An empty body or one starting with <!DOCTYPE counts as no data. Any other body
				// must split into exactly two fields: "0.5,2" gives {"0.5","2"}, while "0.5" or
				// "0.5,2,1" yields null.
				if (result != null && !result.equals("")
						&& !result.startsWith("<!DOCTYPE")) {
					String[] answers = result.split(",");
					if (answers.length != 2) {
						return null;
					}
					return answers;
				}

			} catch (ClientProtocolException e) {
				result = null;
			} catch (IOException e) {
				result = null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Cleared first so a later excecute can start again even when the result is null or
			// malformed.
			sExcecuted = false;

			if (result != null) {
				try {
					// A non-numeric field throws NumberFormatException, which is swallowed before
					// the date update, so nothing is saved and the request repeats on the next due
					// check.
					float adRate = Float.valueOf(result[0]);
					int type = Integer.valueOf(result[1]);
					Kisekae.setAdRate(sContext, adRate);
					Kisekae.setAdType(sContext, type);
					// 処理が終わったら日時を更新を行う
					Kisekae.updateLastAdSettingDate(sContext);
				} catch (NumberFormatException e) {

				}
			}

		}
	}

}
