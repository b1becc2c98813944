/*
 * Downloads notice messages for Japanese-locale devices up to twice a day, in two hour windows,
 * and stores them in a local database. The shared instance holds a context and an InfoDao
 * statically. excecute starts an InfoAPI task when isNeedExcecute allows, and that check also
 * resets the per-day access flags on a new day. The task fetches tab-separated message rows plus
 * one image per row, saves the first row's message id for the next request and returns the list.
 * onPostExecute inserts the list, prunes old rows and records the access. A static flag blocks
 * overlapping tasks.
 */
package tv.calriza.launcher.girly_change.api;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tv.calriza.launcher.girly_change.Kisekae;
import tv.calriza.launcher.girly_change.info.InfoDao;
import tv.calriza.launcher.girly_change.info.InfoDto;

public class InfoGetter implements KisekaeApi {

	private static final String TAG = "InfoGetter";
	private static InfoGetter sInfoGetter = null;
	private static boolean sExcecuted = false;
	private static Context sContext = null;
	private static InfoDao sInfoDao = null;

	public static InfoGetter getInstance(Context context) {
		if (sInfoGetter == null) {
			sInfoGetter = new InfoGetter(context);
		}
		return sInfoGetter;
	}

	private InfoGetter(Context context) {
		sContext = context;
		// Created once with the first context and reused by every task's onPostExecute.
		sInfoDao = new InfoDao(sContext);
	}

	@Override
	public void excecute() {
		if (isNeedExcecute()) {
			sExcecuted = true;
			new InfoAPI().execute();
		}
	}

	@Override
	public boolean isNeedExcecute() {
		boolean isNeedExcecute = false;
		// There is no network check here. A run without connectivity makes the HTTP client throw
		// an IOException, so the task returns null and the window stays open for a retry.
		if (!sExcecuted && Kisekae.isLocalJa()) {

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int thisHour = calendar.get(Calendar.HOUR_OF_DAY);

			String lastRequestDateStr = Kisekae.getLastInfoGetDate(sContext);
			String todayDateStr = Kisekae.getTodayStr();

			// This check writes state. On the first call of a new day it stores today's date and
			// clears both access flags, so the windows below open again.
			if (Kisekae.comparisonDateStr(lastRequestDateStr, todayDateStr)) {
				Kisekae.updateLastInfoGetDate(sContext);
				Kisekae.resetInfoGetAccess(sContext);
			}

			// Before INFO_ACCESS_TIME_1 nothing is due. From INFO_ACCESS_TIME_1 up to
			// INFO_ACCESS_TIME_2 the first flag decides, and from INFO_ACCESS_TIME_2 until
			// midnight the second flag decides.
			if (thisHour >= Kisekae.INFO_ACCESS_TIME_1
					&& thisHour < Kisekae.INFO_ACCESS_TIME_2) {
				if (!Kisekae.isInfoGetAccess1(sContext)) {
					isNeedExcecute = true;
				}
			} else if (thisHour >= Kisekae.INFO_ACCESS_TIME_2) {
				if (!Kisekae.isInfoGetAccess2(sContext)) {
					isNeedExcecute = true;
				}
			}
		}
		return isNeedExcecute;
	}

	public class InfoAPI extends AsyncTask<Void, Void, List<InfoDto>> {

		private static final String API_URL = "info/chkmsg.php?msg=";
		private static final String DEBUG_API_URL = "info/chkmsg_debug.php";

		private static final String APP_ID = "&app=" + Kisekae.APP_ID;
		private static final String IMAGE_DIR = "http://info-service.example/info/img/";

		private static final int COLUMNS_MSGID = 0;
		private static final int COLUMNS_DATE = 1;
		private static final int COLUMNS_TITLE = 2;
		private static final int COLUMNS_DETAIL = 3;
		private static final int COLUMNS_LINK_URL = 4;
		private static final int COLUMNS_BTN_ACTION_ID = 5;
		private static final int COLUMNS_IMG_URL = 6;
		private static final int COLUMNS_APPID = 7;

		private String getRequestUrl() {
			String requestUrl = null;
			if (Kisekae.isProduction()) {
				// The stored last message id fills the msg parameter. It is followed by the app
				// id, the Android ID, and the URL-encoded carrier and model.
				requestUrl = "http://info-service.example/" + API_URL
						+ Kisekae.getInfoMsgId(sContext) + APP_ID + "&ser="
						+ Kisekae.getAndroidID(sContext) + "&carr="
						+ Kisekae.urlEncode(Kisekae.getCarrier(sContext))
						+ "&model="
						+ Kisekae.urlEncode(Kisekae.getModel());
			} else {
				requestUrl = "http://sp.info-service.example/" + API_URL
						+ Kisekae.getInfoMsgId(sContext) + APP_ID + "&ser="
						+ Kisekae.getAndroidID(sContext) + "&carr="
						+ Kisekae.urlEncode(Kisekae.getCarrier(sContext))
						+ "&model="
						+ Kisekae.urlEncode(Kisekae.getModel());
			}
			return requestUrl;
		}

		@Override
		protected List<InfoDto> doInBackground(Void... params) {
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

				List<InfoDto> infoList = new ArrayList<InfoDto>();

				String result = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");

				if (result != null && !result.equals("")
						&& !result.startsWith("<!DOCTYPE")) {
					// Rows are split on the platform line separator and columns on tabs.
					// String.split drops trailing empty strings, so a final line break adds no
					// empty row.
					String[] infoArray = result.split(System
							.getProperty("line.separator"));
					for (String info : infoArray) {
						String[] infoColumns = info.split("\t");
						// A row needs at least seven columns, the value of COLUMNS_APPID, so
						// indexes 0 to 6 exist; the app id column itself is not read. A single
						// short row discards the whole batch by returning null, so no message id
						// is saved.
						if (infoColumns != null
								&& infoColumns.length >= COLUMNS_APPID) {
							InfoDto infoDto = new InfoDto();
							infoDto.id = infoColumns[COLUMNS_MSGID];
							infoDto.date = infoColumns[COLUMNS_DATE];
							infoDto.title = infoColumns[COLUMNS_TITLE];
							infoDto.message = infoColumns[COLUMNS_DETAIL];
							infoDto.linkUrl = infoColumns[COLUMNS_LINK_URL];
							infoDto.btnActionId = infoColumns[COLUMNS_BTN_ACTION_ID];

							// 画像ファイル名の前後の空白を除いて URL を組み立てる
							StringBuilder imageUrl = new StringBuilder();
							imageUrl.append(IMAGE_DIR);
							imageUrl.append(infoColumns[COLUMNS_IMG_URL].trim());

							// Each row makes a second request on the same client. A failed image
							// leaves image unset, but the row is still kept.
							httpGet = new HttpGet(imageUrl.toString());
							httpResponse = httpClient.execute(httpGet);

							if (httpResponse != null
									&& httpResponse.getStatusLine()
											.getStatusCode() == 200) {
								infoDto.image = EntityUtils
										.toByteArray(httpResponse.getEntity());
							}
							infoList.add(infoDto);
						} else {
							return null;
						}
					}
					// getRequestUrl reads the saved id back as the msg parameter on the next
					// request.
					if (!infoList.isEmpty()) {
						// 先頭のメッセージIDは全行を読み終えてから保存する
						Kisekae.saveInfoMsgId(sContext, infoList.get(0).id);
					}
				}
				// An empty or <!DOCTYPE body yields an empty list, not null, so onPostExecute
				// still prunes old rows and records the access.
				return infoList;

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<InfoDto> infoDtoList) {
			sExcecuted = false;
			if (infoDtoList != null) {
				for (InfoDto infoDto : infoDtoList) {
					sInfoDao.insert(infoDto);
				}

				// 古いInfoを消す
				sInfoDao.deleteOldInfo();

				// Reached only for a non-null list, so exceptions, HTTP errors and malformed rows
				// leave the access unrecorded and a later check in the same window retries.
				Kisekae.updateInfoGetAccess(sContext);

			}
		}
	}
}
