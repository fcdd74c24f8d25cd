/*
 * Replaces the stored hot-city lists for hotels, domestic and international, with a server payload
 * and records that payload's version. insertAll drops and recreates the hotcitys table and writes
 * each city tagged with type 3 or 4 through getContentValues. It then inserts or updates the hotcv
 * row in the version table. All of this runs in one transaction on the update database, which the
 * method closes before returning.
 */
package com.lantalio.framework.db.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.db.response.HotCitysResult;
import com.lantalio.framework.suggestion.SimpleCity;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

/**
 * 国内国际热门城市（酒店用）数据库操作类
 */
public class HotCitysUpdateDBDao {

	/** 国内热门 */
	public static final int CITY_TYPE_HD = 3;
	/** 国际热门 */
	public static final int CITY_TYPE_HI = 4;
	
	private final String TABLENAME = "hotcitys";
	private final String HOTCITYVER = "hotcv";
	private final String CITY_TYPE = "type";
	private final String CITY_NAME = "cname";
	private final String CITY_COUNTRY = "country";
	private final String CITY_URL = "curl";
	private HotCitysUpdateDBDao() {
	}

	private static HotCitysUpdateDBDao instance;

	/**
	 * Creates the shared instance on first use; the second null check inside the lock stops two
	 * threads that both saw null from each creating one.
	 */
	public static HotCitysUpdateDBDao getInstance() {
		if (instance == null) {
			synchronized (HotCitysUpdateDBDao.class) {
				if (instance == null) {
					instance = new HotCitysUpdateDBDao();
				}
			}
		}
		return instance;
	}

	public boolean insertAll(HotCitysResult.HotCitysData data) {
		if (data == null)
			return false;
		boolean res = false;
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			Cursor vCursor = null;
			try {
				// 每次全量重建热门城市表
				db.execSQL("DROP TABLE IF EXISTS hotcitys");
				db.execSQL("CREATE TABLE hotcitys (type integer, cname text, country text, curl text)");
				if (!ArrayUtils.isEmpty(data.hCityd)) {
					for (SimpleCity city : data.hCityd) {
						db.insert(TABLENAME, null, getContentValues(city, CITY_TYPE_HD));
					}
				}
				if (!ArrayUtils.isEmpty(data.hCityi)) {
					for (SimpleCity city : data.hCityi) {
						db.insert(TABLENAME, null, getContentValues(city, CITY_TYPE_HI));
					}
				}
				vCursor = db.rawQuery("select * from version where name=?", new String[] { HOTCITYVER });
				int presentVer=-1;
				if (vCursor.moveToFirst()) {
					presentVer = vCursor.getInt(1);
				}
				// presentVer stays -1 when no hotcv row exists, so the first call inserts the
				// version row and later calls update it.
				if (presentVer == -1) {
					db.execSQL("insert into version(name,value) values('" + HOTCITYVER + "',?)",
							new Object[] { data.ver });
				} else {
					db.execSQL("update version set value=? where name=?", new Object[] { data.ver, HOTCITYVER });
				}
				db.setTransactionSuccessful();
				res = true;
			} catch (Exception e) {
				QLog.e(e);
			} finally {
				if (vCursor != null) {
					vCursor.close();
				}
				db.endTransaction();
				db.close();
			}
		}
		return res;
	}

	private ContentValues getContentValues(SimpleCity city,int type) {
		ContentValues cv = new ContentValues();
		cv.put(CITY_TYPE,type);
		cv.put(CITY_NAME, city.cityName);
		cv.put(CITY_COUNTRY, city.country);
		// searchKey is stored in the curl column.
		cv.put(CITY_URL, city.searchKey);
		return cv;
	}
}
