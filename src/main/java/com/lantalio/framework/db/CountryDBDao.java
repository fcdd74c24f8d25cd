/*
 * A lazily made singleton runs one parameterized query per lookup, by name or by index. It turns
 * the first matching row into a Country. The cursor is closed on every path, and a failing query
 * is logged and gives null, the same as no match.
 */
package com.lantalio.framework.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.tools.log.QLog;

/**
 * Looks countries up in the country table of a database that the caller has opened and keeps
 * open.
 */
public class CountryDBDao {

    private static CountryDBDao instance;

    private CountryDBDao() {
    }

    public static CountryDBDao getInstance() {
        if (instance == null) {
            synchronized (CountryDBDao.class) {
                if (instance == null) {
                    instance = new CountryDBDao();
                }
            }
        }
        return instance;
    }

    public Country findCountryByName(String name, SQLiteDatabase db) {
        return findCountry(Country.COUNTRY_NAME, name, db);
    }

    public Country findCountryById(int index, SQLiteDatabase db) {
        // The index is bound as its decimal text, so 86 becomes "86".
        return findCountry(Country.INDEX, String.valueOf(index), db);
    }

    /**
     * The column is pasted into the SQL while the value is bound with ?, and both callers pass
     * only Country column constants.
     */
    private Country findCountry(String column, String value, SQLiteDatabase db) {
        Country country = null;
        Cursor c = null;
        try {
            c = db.rawQuery("select " + Country.INDEX + "," + Country.COUNTRY_NAME + " from " + Country.TABLENAME
                    + " where " + column + "=?", new String[] { value });
            // When several rows match, only the first is used.
            if (c.moveToFirst()) {
                country = new Country(c.getInt(0), c.getString(1));
            }
        } catch (Exception e) {
            QLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return country;
    }
}
