package tv.calriza.launcher.girly_change.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * お知らせ機能DAOクラス
 *
 */
public class InfoDao {

	/**
	 * Every InfoDao shares this field. Each constructor stores the same DBHelper singleton in it.
	 */
	private static DBHelper sDbHelper;

	private static final String TABLE_NAME = "info";

	// Column定義
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_DATE = "date";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_MESSAGE = "message";
	private static final String COLUMN_IMAGE = "image";
	private static final String COLUMN_LINK_URL = "link_url";
	private static final String COLUMN_ACTION_BUTTON_ID = "action_btn_id";
	private static final String COLUMN_READ_FLG = "read_flg";

	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_DATE,
			COLUMN_TITLE, COLUMN_MESSAGE, COLUMN_IMAGE, COLUMN_LINK_URL,
			COLUMN_ACTION_BUTTON_ID, COLUMN_READ_FLG };

	/**
	 * read_flg defaults to 0 and insert never sets it, so every newly inserted notice starts
	 * unread.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_DATE
			+ " TEXT," + COLUMN_TITLE + " TEXT," + COLUMN_MESSAGE + " TEXT,"
			+ COLUMN_IMAGE + " BLOB," + COLUMN_LINK_URL + " TEXT,"
			+ COLUMN_ACTION_BUTTON_ID + " TEXT," + COLUMN_READ_FLG + " INTEGER DEFAULT 0"
			+");";

	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * This single cap is both the number of notices kept by deleteOldInfo and the row limit of the
	 * unread query.
	 */
	private static final int MAX_RECORD_COUNT = 10;

	public InfoDao(Context context) {
		sDbHelper = DBHelper.getInstance(context);
	}

	public static void create(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL(DROP_TABLE_SQL);
	}

	/**
	 * The DTO's id is written as _id. Because _id is INTEGER PRIMARY KEY, a duplicate or
	 * non-numeric id makes insert return -1 instead of adding a row. Every method opens and closes
	 * the database itself, so no connection stays open between calls.
	 */
	public long insert(InfoDto dto) {
		SQLiteDatabase db = null;
		try {
			db = sDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_ID, dto.id);
			values.put(COLUMN_DATE, dto.date);
			values.put(COLUMN_TITLE, dto.title);
			values.put(COLUMN_MESSAGE, dto.message);
			values.put(COLUMN_IMAGE, dto.image);
			values.put(COLUMN_LINK_URL, dto.linkUrl);
			values.put(COLUMN_ACTION_BUTTON_ID, dto.btnActionId);

			return db.insert(TABLE_NAME, null, values);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * All columns except _id are overwritten, read flag included. A null DTO field stores NULL.
	 * The return is the number of rows changed, 0 when the id is absent.
	 */
	public int update(InfoDto dto, String id) {
		SQLiteDatabase db = null;
		try {
			db = sDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_DATE, dto.date);
			values.put(COLUMN_TITLE, dto.title);
			values.put(COLUMN_MESSAGE, dto.message);
			values.put(COLUMN_IMAGE, dto.image);
			values.put(COLUMN_LINK_URL, dto.linkUrl);
			values.put(COLUMN_ACTION_BUTTON_ID, dto.btnActionId);
			values.put(COLUMN_READ_FLG, dto.readFlg);

			String whereClause = COLUMN_ID + " = ?";
			String[] whereArgs = new String[] { id };

			return db.update(TABLE_NAME, values, whereClause, whereArgs);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public int delete(String id) {
		SQLiteDatabase db = null;
		try {
			db = sDbHelper.getWritableDatabase();

			String whereClause = COLUMN_ID + " = ?";
			String[] whereArgs = new String[] { id };

			return db.delete(TABLE_NAME, whereClause, whereArgs);

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void deleteAll() {
	}

	/**
	 * Keeps the 10 rows with the highest ids and deletes the rest one by one. With ids 1 to 13,
	 * rows 3, 2 and 1 are removed.
	 */
	public void deleteOldInfo() {
		List<InfoDto> dtoList = findAll();

		if (dtoList == null || dtoList.size() <= MAX_RECORD_COUNT) {
			return;
		}

		// findAll sorts by id descending, so index 10 onward holds the lowest ids.
		for (int i = MAX_RECORD_COUNT; i < dtoList.size(); i++ ) {
			this.delete(dtoList.get(i).id);
		}
	}

	/**
	 * Returns at most 10 unread notices, highest id first, or an empty list when there are none.
	 */
	public List<InfoDto> findByUnReadInfoList() {
		SQLiteDatabase db = null;
		List<InfoDto> dtoList = new ArrayList<InfoDto>();

		Cursor cursor = null;
		try {
			db = sDbHelper.getWritableDatabase();

			String whereClause = COLUMN_READ_FLG + " = ?";
			String[] whereArgs = new String[] {"0"};
			// _id holds integers, so ids sort numerically: 10 comes before 9.
			String orderBy = COLUMN_ID + " DESC";
			String limit = "" + MAX_RECORD_COUNT;

			cursor = db.query(TABLE_NAME, COLUMNS, whereClause, whereArgs, null, null,
					orderBy, limit);

			if (cursor.moveToFirst()) {
				do {
					InfoDto dto = new InfoDto();
					// Reading the integer _id with getString yields its decimal text, matching the
					// String id used by update and delete.
					dto.id = cursor.getString(cursor
							.getColumnIndex(COLUMN_ID));
					dto.date = cursor.getString(cursor
							.getColumnIndex(COLUMN_DATE));
					dto.title = cursor.getString(cursor
							.getColumnIndex(COLUMN_TITLE));
					dto.message = cursor.getString(cursor
							.getColumnIndex(COLUMN_MESSAGE));
					dto.image = cursor.getBlob(cursor
							.getColumnIndex(COLUMN_IMAGE));
					dto.linkUrl = cursor.getString(cursor
							.getColumnIndex(COLUMN_LINK_URL));
					dto.btnActionId = cursor.getString(cursor
							.getColumnIndex(COLUMN_ACTION_BUTTON_ID));
					dto.readFlg = cursor.getInt(cursor
							.getColumnIndex(COLUMN_READ_FLG));
					dtoList.add(dto);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return dtoList;
	}

	public List<InfoDto> findAll() {
		SQLiteDatabase db = null;
		List<InfoDto> dtoList = new ArrayList<InfoDto>();

		Cursor cursor = null;
		try {
			db = sDbHelper.getWritableDatabase();

			String orderBy = COLUMN_ID + " DESC";
			cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
					orderBy);

			if (cursor.moveToFirst()) {
				do {
					InfoDto dto = new InfoDto();
					dto.id = cursor.getString(cursor
							.getColumnIndex(COLUMN_ID));
					dto.date = cursor.getString(cursor
							.getColumnIndex(COLUMN_DATE));
					dto.title = cursor.getString(cursor
							.getColumnIndex(COLUMN_TITLE));
					dto.message = cursor.getString(cursor
							.getColumnIndex(COLUMN_MESSAGE));
					dto.image = cursor.getBlob(cursor
							.getColumnIndex(COLUMN_IMAGE));
					dto.linkUrl = cursor.getString(cursor
							.getColumnIndex(COLUMN_LINK_URL));
					dto.btnActionId = cursor.getString(cursor
							.getColumnIndex(COLUMN_ACTION_BUTTON_ID));
					dto.readFlg = cursor.getInt(cursor
							.getColumnIndex(COLUMN_READ_FLG));

					dtoList.add(dto);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return dtoList;
	}

	/**
	 * Returns null when no row matches the id.
	 */
	public InfoDto findById(String id) {
		SQLiteDatabase db = null;
		InfoDto dto = null;

		Cursor cursor = null;
		try {
			db = sDbHelper.getWritableDatabase();

			String whereClause = COLUMN_ID + " =?";
			String[] whereArgs = new String[] { id };
			String limit = "1";

			cursor = db.query(TABLE_NAME, COLUMNS, whereClause, whereArgs,
					null, null, null, limit);
			if (cursor.moveToFirst()) {
				dto = new InfoDto();

				dto.id = cursor.getString(cursor
						.getColumnIndex(COLUMN_ID));
				dto.date = cursor.getString(cursor
						.getColumnIndex(COLUMN_DATE));
				dto.title = cursor.getString(cursor
						.getColumnIndex(COLUMN_TITLE));
				dto.message = cursor.getString(cursor
						.getColumnIndex(COLUMN_MESSAGE));
				dto.image = cursor.getBlob(cursor
						.getColumnIndex(COLUMN_IMAGE));
				dto.linkUrl = cursor.getString(cursor
						.getColumnIndex(COLUMN_LINK_URL));
				dto.btnActionId = cursor.getString(cursor
						.getColumnIndex(COLUMN_ACTION_BUTTON_ID));
				dto.readFlg = cursor.getInt(cursor
						.getColumnIndex(COLUMN_READ_FLG));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return dto;
	}

}
