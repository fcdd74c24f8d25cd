/*
 * Reads hotel city rows from the hcitys table, and the hotel table version from the version table,
 * through a lazily created singleton. Each query method takes a readable database from
 * DBOpenHelper and runs one query. The domestic and foreign split compares the country column with
 * the index of the country row that CountryDBDao finds by name. Rows are copied into objects, and
 * once the query has run the cursor and database are closed in finally. Exceptions are logged or
 * printed rather than thrown, so callers get an empty list or 0.
 */
package com.lantalio.framework.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.suggestion.SimpleCity;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;

public class HotelCityDBDao {

    /**
     * Set once by getInstance and returned on every later call.
     */
    private static HotelCityDBDao instance;
    /**
     * Scope values for findByKey: 1 keeps rows whose country equals the china index, 2 keeps rows
     * whose country differs, and 3 keeps every row.
     */
    public static final int SCOPE_DOMESTIC = 1;
    public static final int SCOPE_FOREIGN = 2;
    public static final int SCOPE_BOTH = 3;

    private HotelCityDBDao() {}

    /**
     * Checks instance both outside and inside the class lock, so a thread that waited on the lock
     * finds the object made by the first thread and does not create a second one.
     */
    public static HotelCityDBDao getInstance() {
        if (instance == null) {
            synchronized (HotelCityDBDao.class) {
                if (instance == null) {
                    instance = new HotelCityDBDao();
                }
            }
        }

        return instance;
    }

    /**
     * A null domestic returns every city; true returns only rows whose country equals the china
     * index, and false returns the rest. Rows come in ascending seq order, and columns cname, jpy
     * and curl are passed in that order to the SimpleCity constructor.
     */
    public List<SimpleCity> getAllSimpleCity(Boolean domestic) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        List<SimpleCity> results = new ArrayList<SimpleCity>();
        if (db != null) {
            Cursor c = null;
            Country china = CountryDBDao.getInstance().findCountryByName("中国", db);
            // The china row is needed only for filtering, so a null domestic still proceeds when
            // the lookup fails, while a filtered request returns an empty list.
            if (domestic != null && china == null) {
                return results;
            }

            try {
                c = domestic == null ? db.rawQuery("select cname,jpy,curl from hcitys order by seq asc", null)
                        : (domestic ? db.rawQuery("select cname,jpy,curl from hcitys where country=? "
                                + " order by seq asc", new String[] { String.valueOf(china.index) }) : db.rawQuery(
                                "select cname,jpy,curl from hcitys where country<>? " + " order by seq asc",
                                new String[] { String.valueOf(china.index) }));
                while (c != null && c.moveToNext()) {
                    SimpleCity city = new SimpleCity(c.getString(0), c.getString(1), c.getString(2));
                    results.add(city);
                }
            } catch (Exception e) {
                QLog.e(e);
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }
        return results;
    }

    /**
     * Prefix-matches the lowercased value against column key and returns distinct rows in seq
     * order. The limit string "0," + limit, for example "0,10", keeps the first ten rows from
     * offset 0.
     */
    public List<HotelCity> findByKey(String value, String key, int limit, int scope) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        List<HotelCity> results = new ArrayList<HotelCity>();
        if (db != null) {
            Cursor c = null;
            CountryDBDao countryDBDao = CountryDBDao.getInstance();
            Country china = countryDBDao.findCountryByName("中国", db);
            if (china == null) {
                return results;
            }
            try {
                // A null value throws here; the catch logs it and an empty list is returned.
                value = value.toLowerCase();
                // the search prefix is bound as an argument instead of being spliced into the SQL
                String[] likeArgs = new String[] { value + "%" };
                // Any scope other than the three constants leaves c null, so moveToNext throws,
                // the exception is logged, and the list stays empty.
                if (scope == SCOPE_DOMESTIC)
                    c = db.query(true, "hcitys", null, key + " like ? and country='" + china.index
                            + "'", likeArgs, null, null, "seq asc", "0," + limit);
                else if (scope == SCOPE_FOREIGN)
                    c = db.query(true, "hcitys", null, key + " like ? and country<>'" + china.index
                            + "'", likeArgs, null, null, "seq asc", "0," + limit);
                else if (scope == SCOPE_BOTH)
                    c = db.query(true, "hcitys", null, key + " like ?", likeArgs, null, null, "seq asc", "0,"
                            + limit);
                while (c.moveToNext()) {
                    HotelCity city = cursor2Obj(c);
                    // cursor2Obj sets only the country index, so the full country row is looked up
                    // by that index and replaces it.
                    city.country = countryDBDao.findCountryById(city.country.index, db);
                    results.add(city);
                }
            } catch (Exception e) {
                QLog.e(e);
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }
        return results;
    }

    /**
     * Counts every row in hcitys, returning 0 if the cursor has no row or the query fails.
     */
    public int getCount() {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        int result = 0;
        if (db != null) {
            Cursor c = null;
            try {
                c = db.rawQuery("select count(*) from hcitys", null);
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
            } catch (Exception e) {
                QLog.e(e);
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }
        return result;
    }

    /**
     * Counts rows whose country equals (true) or differs from (false) the china index, returning 0
     * when that country row is not found.
     */
    public int getCount(boolean domestic) {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        int result = 0;
        if (db != null) {
            Cursor c = null;
            Country china = CountryDBDao.getInstance().findCountryByName("中国", db);
            if (china == null) {
                return 0;
            }

            try {
                c = domestic ? db.rawQuery("select count(*) from hcitys where country=?",
                        new String[] { String.valueOf(china.index) }) : db.rawQuery(
                        "select count(*) from hcitys where country<>?",
                        new String[] { String.valueOf(china.index) });
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }
        return result;
    }

    /**
     * Takes the second column (index 1) of the version row named hv, or 0 when that row is absent
     * or the read fails.
     */
    public int getTableVersion() {
        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        int result = 0;
        if (db != null) {
            Cursor c = null;

            try {
                c = db.rawQuery("select * from version where name=?", new String[] { "hv" });
                if (c.moveToFirst()) {
                    result = c.getInt(1);
                }
            } catch (Exception e) {
                QLog.e(e);
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }
        return result;
    }

    /**
     * Columns are found by name, so the cursor must include all of them; findByKey passes null
     * columns, which selects every column. Country gets only its index and a null second argument.
     */
    public HotelCity cursor2Obj(Cursor c) {
        HotelCity city = new HotelCity();
        city.seq = c.getDouble(c.getColumnIndex("seq"));
        city.cname = c.getString(c.getColumnIndex("cname"));
        city.cUrl = c.getString(c.getColumnIndex("curl"));
        city.ename = c.getString(c.getColumnIndex("ename"));
        city.qpy = c.getString(c.getColumnIndex("qpy"));
        city.jpy = c.getString(c.getColumnIndex("jpy"));
        city.alias = c.getString(c.getColumnIndex("alias"));
        city.alias_qpy = c.getString(c.getColumnIndex("alias_qpy"));
        city.alias_jpy = c.getString(c.getColumnIndex("alias_jpy"));

        city.country = new Country(c.getInt(c.getColumnIndex("country")), null);
        return city;
    }

}
