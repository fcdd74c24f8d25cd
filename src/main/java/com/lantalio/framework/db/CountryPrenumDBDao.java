/*
 * Reads the phone prefix table of the bundled database and turns each row into a CountryPreNum. A
 * row holds a prefix, English and Chinese names, a pinyin spelling and a hot flag. Both reads go
 * through DBOpenHelper. When the helper gives no database, they return an empty list or -1 instead
 * of failing. One instance is shared through getInstance, and it holds no state of its own.
 */
package com.lantalio.framework.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.db.response.CountryPreNum;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;

public class CountryPrenumDBDao {
    private static CountryPrenumDBDao instance;
    public static final String TABLENAME = "prenum";
    public static final String PRENUM = "prenum";
    public static final String ENAME = "ename";
    public static final String PINYIN = "pinyin";
    public static final String ISHOT = "ishot";
    public static final String CNAME = "cname";
    public static final String VERSION = "prenumv";

    private CountryPrenumDBDao() {

    }

    /**
     * Creates the shared instance on the first call, checking again under the class lock so that
     * threads racing on that call build only one.
     */
    public static CountryPrenumDBDao getInstance() {
        if (null == instance) {
            synchronized (CountryPrenumDBDao.class) {
                if (null == instance) {
                    instance = new CountryPrenumDBDao();
                }
            }
        }
        return instance;
    }

    /**
     * 查询所有的国家电话编码
     */
    public ArrayList<CountryPreNum> getAllCountryPrenums() {
        // Each call takes its own reference to the database through the helper and releases it in
        // finally with close().
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        ArrayList<CountryPreNum> countryPrenums = new ArrayList<CountryPreNum>();
        if (null != db) {
            Cursor cursor = null;
            try {
                // Rows come back in whatever order the table yields, as there is no ORDER BY.
                cursor = db.rawQuery("select * from " + TABLENAME, null);
                while(cursor.moveToNext()) {
                    // 把遍历到的值以CountryPrenum类型的变量返回给entity
                    CountryPreNum entity = cursor2Obj(cursor);
                    countryPrenums.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                db.close();
            }
        }
        return countryPrenums;
    }
    /**
     * 把cursor转变成 CountryPreNum 对象
     */
    public CountryPreNum cursor2Obj(Cursor cursor) {
        CountryPreNum countryPrenum = new CountryPreNum();
        countryPrenum.cname = cursor.getString(cursor.getColumnIndex(CNAME));
        countryPrenum.ename = cursor.getString(cursor.getColumnIndex(ENAME));
        // ishot is true only when the stored value is exactly 1, so 0 or 2 both give false.
        countryPrenum.ishot = cursor.getInt(cursor.getColumnIndex(ISHOT)) == 1;
        countryPrenum.prenum = cursor.getString(cursor.getColumnIndex(PRENUM));
        countryPrenum.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
        return countryPrenum;
    }
    /**
     * 获取表的version版本号
     */
    public static int getTableVersion() {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        // -1 means unknown. It is returned when the database is missing, when the version table
        // has no prenumv row, or when the query fails.
        int result = -1;
        if (null != db) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from version where name=?", new String[] { VERSION });
                if (cursor.moveToFirst()) {
                    // Reads the second column (index 1) of the first matching row.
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
