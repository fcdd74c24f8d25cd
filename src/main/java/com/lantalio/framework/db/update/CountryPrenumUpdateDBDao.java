/*
 * Replaces the country dialing-prefix table in the temporary update database with a freshly
 * downloaded list and records that list's version, all in one transaction. insertAll opens a
 * writable handle from DBOpenUpdateHelper, drops and recreates the table, and inserts one row per
 * entry. It then inserts or updates the row named by VERSION in the shared version table. An
 * exception anywhere rolls the whole batch back, and once opened the handle is closed before
 * returning.
 */
package com.lantalio.framework.db.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.db.response.CountryPreNum;
import com.lantalio.framework.db.response.CountryPrenumResult;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

public class CountryPrenumUpdateDBDao {

	public final static String TABLENAME = "prenum";

	public final static String CNAME = "cname";

	public final static String ENAME = "ename";

	public final static String PINYIN = "pinyin";

	public final static String PRENUM = "prenum";

	public final static String ISHOT = "ishot";

	/**
	 * Key of this data set's row in the shared version table, not a column of the prenum table.
	 */
	public final static String VERSION = "prenumv";

	/**
	 * Returns true only when the rebuilt table and version are committed; null data or an empty
	 * list returns false without opening the database.
	 */
	public static boolean insertAll(CountryPrenumResult.CountryPrenumData data) {
		if (data == null || ArrayUtils.isEmpty(data.countryPrenumInfos)) {
			return false;
		}
		
		boolean isSucceed = false;
		
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			Cursor cursor = null;
			try {
				// Dropping first makes a refresh replace old rows instead of appending; because it
				// runs inside the transaction, a later failure restores the old table.
				insertOrUpgradeTable(db);
				for (CountryPreNum info : data.countryPrenumInfos) {

					ContentValues value = new ContentValues();
					value.put(CNAME, info.cname);
					value.put(ENAME, info.ename);
					value.put(PINYIN, info.pinyin);
					value.put(PRENUM, info.prenum);
					value.put(ISHOT, info.ishot);

					db.insert(TABLENAME, null, value);
				}
				cursor = db.rawQuery("select * from version where name=?", new String[] { VERSION });
				// Column 1 of the matched row is read as the stored version; with no row the
				// result is -1, which selects the insert branch.
				int version = cursor.moveToFirst() ? cursor.getInt(1) : -1;
				if (version == -1) {
					db.execSQL("insert into version(name,value) values(?,?)", new Object[] { VERSION, data.ver });
				} else {
					db.execSQL("update version set value=? where name=?", new Object[] { data.ver, VERSION });
				}
				db.setTransactionSuccessful();
				isSucceed = true;
				// Returning inside try still runs finally, which ends the now-successful
				// transaction and closes the database.
				return isSucceed;
			} catch (Exception e) {
				QLog.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// endTransaction commits only if setTransactionSuccessful ran; otherwise
				// everything since beginTransaction, including the drop, is rolled back.
				db.endTransaction();
				db.close();
			}
		}
		return isSucceed;
	}
	
	private static void insertOrUpgradeTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS " + TABLENAME;
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABLENAME + " (" + CNAME + " text, " + ENAME + " text, " + PINYIN + " text, " + PRENUM + " text, "
				+ ISHOT + " boolean)";
		db.execSQL(sql);
	}

}
