/*
 * Reads the holidays table of the bundled database. getHolidayMap maps each row's main value to
 * its title, and getTableVersion reports the table's version from the shared version table. Both
 * calls open through DBOpenHelper and release their reference in finally. When no database is
 * available, they return an empty map or -1. The shared instance is made on the first getInstance
 * call and holds only constant names.
 */
package com.lantalio.framework.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.db.response.HolidaysResult;
import com.lantalio.tools.log.QLog;

import java.util.HashMap;

public class HolidaysDBDao {

    /**
     * Table, column and version-row names. willRest and workdays are read by literal names in
     * cursor2Obj instead.
     */
    private final String TABLENAME = "holidays";
    private final String DATE = "date";
    private final String TITLE = "title";
    private final String DURATION = "duration";
    private final String MAIN = "main";
    private final String HOLIDAYVER = "holidayVer";

    private static HolidaysDBDao instance;

    private HolidaysDBDao() {

    }

    public static HolidaysDBDao getInstance() {
        if (null == instance) {
            synchronized (HolidaysDBDao.class) {
                if (null == instance) {
                    instance = new HolidaysDBDao();
                }
            }
        }
        return instance;
    }

    /**
     * 获取节假日对应的hashMap
     */
    public HashMap<String, String> getHolidayMap() {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        if (null != db) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + TABLENAME, null);
                while (cursor.moveToNext()) {
                    HolidaysResult.Holiday holiday = cursor2Obj(cursor);
                    // Rows with the same main value overwrite one another, so the last row read
                    // wins. A null main becomes the HashMap's null key.
                    map.put(holiday.main, holiday.title);
                }
            } catch (Exception e) {
                QLog.e(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                // Releases this call's reference; the helper keeps the database open.
                db.close();
            }
        }
        return map;
    }

    /**
     * Needs a cursor positioned on a holidays row that has all six columns read below.
     */
    public HolidaysResult.Holiday cursor2Obj(Cursor cursor) {
        HolidaysResult.Holiday entity = new HolidaysResult.Holiday();
        entity.date = cursor.getString(cursor.getColumnIndex(DATE));
        entity.duration = cursor.getInt(cursor.getColumnIndex(DURATION));
        entity.title = cursor.getString(cursor.getColumnIndex(TITLE));
        entity.main = cursor.getString(cursor.getColumnIndex(MAIN));
        // willRest is true only for a stored 1.
        entity.willRest = (cursor.getInt(cursor.getColumnIndex("willRest"))) == 1;
        entity.workdays = cursor.getString(cursor.getColumnIndex("workdays"));
        return entity;
    }

    /**
     * 获取表的version版本号
     */
    public int getTableVersion() {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        int result = -1;
        if (null != db) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from version where name=?", new String[] { HOLIDAYVER });
                if (cursor.moveToFirst()) {
                    // The version is the second column of the holidayVer row. -1 stays when there
                    // is no such row.
                    result = cursor.getInt(1);
                }
            } catch (Exception e) {
                QLog.e(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                db.close();
            }
        }
        return result;
    }
}
