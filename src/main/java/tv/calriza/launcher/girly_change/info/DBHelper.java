package tv.calriza.launcher.girly_change.info;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * お知らせ機能DB保存用Helper
 *
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "info.db";
	private static final int DB_VERSION = 1;
	private static DBHelper sDbHelper;

	/**
	 * Returns one helper shared by the whole process. Only the first caller's context is used;
	 * later calls get that same instance.
	 */
	public static DBHelper getInstance(Context context) {
		if (sDbHelper == null) {
			sDbHelper = new DBHelper(context);
		}
		return sDbHelper;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		InfoDao.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the info table before recreating it empty, so stored notices
		// and read flags are lost.
		InfoDao.drop(db);
		InfoDao.create(db);
	}

}
