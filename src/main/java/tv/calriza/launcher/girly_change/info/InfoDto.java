package tv.calriza.launcher.girly_change.info;

/**
 * お知らせ機能データ保持クラス
 *
 */
public class InfoDto {
	public String id;
	public String date;
	public String title;
	public String message;
	public byte[] image;
	public String linkUrl;
	public String btnActionId;
	/**
	 * 0 means unread. show() sets it to 1 in production once the notice has been loaded for
	 * display.
	 */
	public int readFlg;
}
