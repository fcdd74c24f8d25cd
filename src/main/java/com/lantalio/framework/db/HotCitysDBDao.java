/*
 * Reads the hot city lists of a given type from the hotcitys table, turning each row into a
 * SimpleCity. It also reads the table's version from the shared version table. Every read opens
 * its own reference through DBOpenHelper and closes it in finally. With no database, the list is
 * empty and the version is -1. getContentValues builds the reverse mapping: one row of
 * ContentValues from a city and a type.
 */
package com.lantalio.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.suggestion.SimpleCity;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;

public class HotCitysDBDao {

    private final String HOTCITYVER = "hotcv";
    private final String TABLENAME = "hotcitys";
    private final String CITY_TYPE = "type";
    private final String CITY_NAME = "cname";
    private final String CITY_COUNTRY = "country";
    private final String CITY_URL = "curl";

    /**
     * These are the types whose rows carry a URL value, which cursor2Obj copies into searchKey.
     */
    public static final int CITY_TYPE_HD = 3;
    public static final int CITY_TYPE_HI = 4;

    private static HotCitysDBDao instance;

    private HotCitysDBDao() {
    }

    public static HotCitysDBDao getInstance() {
        if (null == instance) {
            synchronized (HotCitysDBDao.class) {
                if (null == instance) {
                    instance = new HotCitysDBDao();
                }
            }
        }
        return instance;
    }

    public ArrayList<SimpleCity> getAllhotcitys(int type) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        ArrayList<SimpleCity> allhotcitys = new ArrayList<SimpleCity>();
        if (null != db) {
            Cursor cursor = null;
            try {
                // The type is passed as a bound argument, and a type with no rows gives an empty
                // list.
                cursor = db.rawQuery("select * from " + TABLENAME + " where " + CITY_TYPE + "=?", new String[] { String.valueOf(type) });
                while (cursor.moveToNext()) {
                    // For type 3 or 4, hasUrl is true and curl fills searchKey. Other types leave
                    // it unset.
                    SimpleCity entity = cursor2Obj(cursor, type == CITY_TYPE_HD || type == CITY_TYPE_HI);
                    allhotcitys.add(entity);
                }
            } catch (Exception e) {
                QLog.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
        return allhotcitys;
    }

    /**
     * When hasUrl is false, searchKey keeps whatever default SimpleCity gives it.
     */
    public SimpleCity cursor2Obj(Cursor cursor, boolean hasUrl) {
        SimpleCity entity = new SimpleCity();
        entity.cityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
        entity.country = cursor.getString(cursor.getColumnIndex(CITY_COUNTRY));
        if (hasUrl)
            entity.searchKey = cursor.getString(cursor.getColumnIndex(CITY_URL));
        return entity;
    }

    private ContentValues getContentValues(SimpleCity city, int type) {
        ContentValues values = new ContentValues();
        // All four columns are filled whatever the type, so searchKey is stored even for types
        // that cursor2Obj reads without it.
        values.put(CITY_TYPE, type);
        values.put(CITY_NAME, city.cityName);
        values.put(CITY_COUNTRY, city.country);
        values.put(CITY_URL, city.searchKey);
        return values;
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
                cursor = db.rawQuery("select * from version where name=?", new String[] { HOTCITYVER });
                if (cursor.moveToFirst()) {
                    // Reads the second column of the hotcv row as the version. -1 stays when that
                    // row is absent or the query fails.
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
