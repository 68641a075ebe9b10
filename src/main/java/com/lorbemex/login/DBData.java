/*
 * Wraps one SQLite database with two tables, user and app_activity, and offers select, insert,
 * update and delete calls keyed on the text id column of each. A writable handle is opened while
 * the object is being built, which makes SQLiteOpenHelper run onCreate or onUpgrade right away,
 * and every later call goes through that one handle. Select methods return open cursors the caller
 * must close, and closeDB ends use of the instance.
 */
package com.lorbemex.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBData extends SQLiteOpenHelper {

	/**
	 * Column positions for cursor reads; they match the column order in onCreate, and since the
	 * select queries pass null for columns each row follows that order, e.g.
	 * getString(FIELD_credits) reads column 3, credits.
	 */
	public static final int FIELD_id = 0;
	public static final int FIELD_account = 1;
	public static final int FIELD_pwd64 = 2;
	public static final int FIELD_credits = 3;
	public static final int FIELD_isFBaccount = 4;
	public static final int FIELD_isSign = 5;
	public static final int FIELD_session = 6;

	// 自訂欄位加在這裡 **********************************
	public static final int FIELD_isGPlusAccount = 7;
	
	public static final int FIELD_ACT_id = 0;
	public static final int FIELD_ACT_ImageName = 1;
	public static final int FIELD_ACT_ImageUrl = 2;
	public static final int FIELD_ACT_isNews = 3;

	public static final String USER_FIELD1 = "id";
	public static final String USER_FIELD2 = "account";
	public static final String USER_FIELD3 = "pwd64";
	public static final String USER_FIELD4 = "credits";
	public static final String USER_FIELD5 = "isFBaccount";
	public static final String USER_FIELD6 = "isSign";
	public static final String USER_FIELD7 = "session";

	// 自訂欄位加在這裡 **********************************
	public static final String USER_FIELD8 = "isGPlusAccount";
	
	public static final String ACT_FIELD1 = "id";
	public static final String ACT_FIELD2 = "image_name";
	public static final String ACT_FIELD3 = "image_url";
	public static final String ACT_FIELD4 = "isNews";

	public static String TABLE_USER = "user";
	public static String TABLE_ACT = "app_activity";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database whose stored
	 * version is lower, the next time the handle is opened.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "ujet_user_db";
	/**
	 * Static, so one value is shared by all instances: whichever instance was constructed or
	 * closed last decides what getStatus reports.
	 */
	private static int myStatus;
	/**
	 * Field initializers run after the super constructor and before the constructor body, so the
	 * database is opened, and created or upgraded if needed, here, before myStatus is set.
	 */
	SQLiteDatabase sdb = this.getWritableDatabase();
	public static final int DBOffline = 0;
	public static final int DBOnline = 1;

	public DBData(Context con) {
		super(con, DATABASE_NAME, null, DATABASE_VERSION);
		myStatus = DBOnline;
	}

	/**
	 * Marks the status offline first, then closes the helper and the handle; any later query or
	 * update on this instance throws IllegalStateException from the closed database.
	 */
	public void closeDB() {
		myStatus = DBOffline;
		this.close();
		sdb.close();
	}

	public int getStatus() {
		return myStatus;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new; IF NOT EXISTS skips a table that is already
		// there. New databases get isGPlusAccount directly, so onUpgrade does not run for them.
		String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "(" + USER_FIELD1 + " STRING, " + USER_FIELD2 + " STRING, " + USER_FIELD3 + " STRING, " + USER_FIELD4
				+ " STRING, " + USER_FIELD5 + " STRING, " + USER_FIELD6 + " STRING, " + USER_FIELD7 + " STRING, " + USER_FIELD8 + " STRING " + " )";
		Log.d("trace db", "sql = " + DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		
		 String DATABASE_CREATE2 = "CREATE TABLE IF NOT EXISTS " + TABLE_ACT + "(" + ACT_FIELD1 + " STRING, " + ACT_FIELD2 + " STRING, " + ACT_FIELD3 + " STRING, " + ACT_FIELD4
                 + " STRING )";
         Log.d("trace db", "sq2 = " + DATABASE_CREATE2);

         db.execSQL(DATABASE_CREATE2);

		sdb = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("trace", "oldVersion = " + oldVersion);
		Log.d("trace", "newVersion = " + newVersion);
		
		// Appends isGPlusAccount as the last column, which keeps it at position 7 as
		// FIELD_isGPlusAccount expects; runs for any stored version below DATABASE_VERSION.
		String DATABASE_CREATE = "ALTER TABLE " + TABLE_USER + " ADD COLUMN " + USER_FIELD8 + " STRING ";
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Returns all user rows in storage order; the caller owns the cursor and must close it.
	 */
	public Cursor selectUSERTable() {
		return sdb.query(TABLE_USER, null, null, null, null, null, null);
	}

	public Cursor selectUSERTable_ID(String id) {
		String where = USER_FIELD1 + "=?";
		// Concatenating with an empty string turns a null id into the text null instead of binding
		// null.
		String[] selectionArgs = { id + "" }; // 設定 where 的預設參數

		Cursor cursor = sdb.query(TABLE_USER, // 資料表名字
				null, // 要取出的欄位資料
				where, // 查詢條件式
				selectionArgs, // 查詢條件參數
				null, // group by
				null, // having
				null); // order by
		return cursor;
	}

	/**
	 * Adds a row without checking for an existing id, so two calls with the same id leave two
	 * rows, and the id-based update and delete calls then act on both.
	 */
	public long insertUSERTable(String id, String account, String pwd64, String credits, String isFBaccount, String isSign, String session, String isGPlusAccount) {

		// 元件資料表格的內容設定，將新資料加入 user 資料表
		ContentValues cv = new ContentValues();
		cv.put(USER_FIELD1, id);
		cv.put(USER_FIELD2, account);
		cv.put(USER_FIELD3, pwd64);
		cv.put(USER_FIELD4, credits);
		cv.put(USER_FIELD5, isFBaccount);
		cv.put(USER_FIELD6, isSign);
		cv.put(USER_FIELD7, session);
		cv.put(USER_FIELD8, isGPlusAccount);
		// 自訂欄位加在這裡 **********************************
		long row = sdb.insert(TABLE_USER, null, cv);
		// 若成功則傳回新資料的編號，否則傳回 -1
		return row;
	}

	public void deleteUSERTable(String id) {
		String where = USER_FIELD1 + " = ?";
		String[] whereValue = { id };
		sdb.delete(TABLE_USER, where, whereValue);
	}

	/**
	 * Overwrites every column, including id with newId, on each row whose id matches; a null
	 * argument writes NULL into its column.
	 */
	public void updateUSERTable(String id, String newId, String account, String pwd64, String credits, String isFBaccount, String isSign, String session, String isGPlusAccount) {
		String where = USER_FIELD1 + " = ?"; // 條件為編號
		String[] whereValue = { id };
		ContentValues cv = new ContentValues();
		cv.put(USER_FIELD1, newId);
		cv.put(USER_FIELD2, account);
		cv.put(USER_FIELD3, pwd64);
		cv.put(USER_FIELD4, credits);
		cv.put(USER_FIELD5, isFBaccount);
		cv.put(USER_FIELD6, isSign);
		cv.put(USER_FIELD7, session);
		cv.put(USER_FIELD8, isGPlusAccount);
		// 自訂欄位加在這裡 **********************************
		sdb.update(TABLE_USER, cv, where, whereValue);
	}

	/**
	 * Changes only credits on matching rows and leaves every other column as it is.
	 */
	public void updateUSERTable_Credits(String id, String credits) {
		String where = USER_FIELD1 + " = ?"; // 條件為編號
		String[] whereValue = { id };
		ContentValues cv = new ContentValues();
		cv.put(USER_FIELD4, credits);
		sdb.update(TABLE_USER, cv, where, whereValue);
	}

	public void updateUSERTable_pwd(String id, String pwd64) {
		String where = USER_FIELD1 + " = ?"; // 條件為編號
		String[] whereValue = { id };
		ContentValues cv = new ContentValues();
		cv.put(USER_FIELD3, pwd64);
		sdb.update(TABLE_USER, cv, where, whereValue);
	}



    public Cursor selectACTTable()
    {
        return sdb.query(
                TABLE_ACT, null, null, null, null, null, null);
    }

    public Cursor selectACTTable_ID(String id)
    {
        String where = ACT_FIELD1 + "=?";
        String[] selectionArgs = { id + "" }; // 設定 where 的預設參數

        Cursor cursor = sdb.query(
                TABLE_ACT, // 資料表名字
                null, // 要取出的欄位資料
                where, // 查詢條件式
                selectionArgs, // 查詢條件參數
                null, // group by
                null, // having
                null); // order by
        return cursor;
    }

    public long insertACTTable(String id, String image_name, String image_url, String isNews)
    {

        // 元件資料表格的內容設定，將新資料加入 app_activity 資料表
        ContentValues cv = new ContentValues();
        cv.put(ACT_FIELD1, id);
        cv.put(ACT_FIELD2, image_name);
        cv.put(ACT_FIELD3, image_url);
        cv.put(ACT_FIELD4, isNews);
        // 自訂欄位加在這裡 **********************************

        long row = sdb.insert(TABLE_ACT, null, cv);
        // 若成功則傳回新資料的編號，否則傳回 -1
        return row;
    }

    public void deleteACTTable(String id)
    {
        String where = ACT_FIELD1 + " = ?";
        String[] whereValue = { id };
        sdb.delete(TABLE_ACT, where, whereValue);
    }

    public void updateACTTable(String id, String newId, String image_name, String image_url, String isNews)
    {
        String where = ACT_FIELD1 + " = ?"; // 條件為編號
        String[] whereValue = { id };
        ContentValues cv = new ContentValues();
        cv.put(ACT_FIELD1, newId);
        cv.put(ACT_FIELD2, image_name);
        cv.put(ACT_FIELD3, image_url);
        cv.put(ACT_FIELD4, isNews);
        // 自訂欄位加在這裡 **********************************
        sdb.update(TABLE_ACT, cv, where, whereValue);
    }


	/**
	 * Queries every row of the named table and reports whether the count is non-zero, closing its
	 * own cursor before returning.
	 */
	public boolean isHaveData(String TABLE) {
		boolean isHave = false;
		Cursor cursor = sdb.query(TABLE, null, null, null, null, null, null);
		if (cursor.getCount() != 0) {
			isHave = true;
		}
		cursor.close();
		return isHave;
	}

}
