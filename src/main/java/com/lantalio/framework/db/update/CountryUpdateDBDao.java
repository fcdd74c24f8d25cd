/*
 * Assigns a numeric id to each country named in a batch of hotel-city updates and appends
 * countries not yet stored to the country table of the temporary update database. dealHotelDatas
 * loads the stored countries and matches each city's country against them. It writes the id back
 * onto the city object and passes only the newly appended tail of the list to dealBatchDatas. A
 * new country's id is the list size at the moment it is appended, the same number dealBatchDatas
 * writes as its seq.
 */
package com.lantalio.framework.db.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.db.Country;
import com.lantalio.framework.db.response.HotelCitysUpdateResult;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;

public class CountryUpdateDBDao {
	private static CountryUpdateDBDao instance = null;

	private CountryUpdateDBDao() {

	}

	public static CountryUpdateDBDao getInstance() {
		if (instance == null) {
			synchronized (CountryUpdateDBDao.class) {
				if (instance == null) {
					instance = new CountryUpdateDBDao();
				}
			}
		}
		return instance;
	}

	/**
	 * Mutates each accepted city by setting countryId; returns true when no new country was found,
	 * otherwise the result of the batch insert.
	 */
	public boolean dealHotelDatas(ArrayList<HotelCitysUpdateResult.HUCity> datas) {
		if (datas == null) {
			return false;
		}
		
		ArrayList<Country> allCachedCountry = getAllCountrys();
		if (allCachedCountry == null) {
			allCachedCountry = new ArrayList<Country>();
		}
		
		int initCountryCount = allCachedCountry.size();
		for (HotelCitysUpdateResult.HUCity city : datas) {

			// Cities with a null countryzh or an action of "d" in any letter case get no countryId
			// and add no country.
			if (city == null || city.countryzh == null || "d".equalsIgnoreCase(city.action)) {
				continue;
			}

			// Matching goes through indexOf, so whether two countries are the same depends on how
			// Country defines equals.
			Country country = new Country(0, city.countryzh);
			int index = allCachedCountry.indexOf(country);
			if(index > -1){
				country = allCachedCountry.get(index);
				city.countryId = country.index;
			}else{
				// Example: with 5 stored countries the first unseen one gets id 5 and is appended
				// at position 5.
				city.countryId = allCachedCountry.size();
				allCachedCountry.add(country);		
			}
		}
		
		// No new countries means nothing to write, which counts as success.
		if(allCachedCountry.size() == initCountryCount) return true;
		return dealBatchDatas(initCountryCount, allCachedCountry);
	}

	/**
	 * Inserts rows for positions startIndex to size-1, each with seq set to its position, in one
	 * transaction; rows before startIndex are expected to be stored already.
	 */
	public boolean dealBatchDatas(int startIndex, List<Country> datas) {
		if (datas == null) {
			return false;
		}
		boolean isSucceed = false;
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getWritableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				for (int i = startIndex; i < datas.size(); i++) {
					Country country = datas.get(i);
					ContentValues cv = new ContentValues();
					cv.put("seq", i);
					cv.put("country", country.countryName);
					db.insert("country", null, cv);
				}
				db.setTransactionSuccessful();
				isSucceed = true;
				return isSucceed;
			} catch (Exception e) {
				QLog.e(e);
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return isSucceed;
	}

	/**
	 * Reads every row of the country table; on an error the rows read so far are returned, and the
	 * readable handle is closed before returning.
	 */
	private ArrayList<Country> getAllCountrys() {
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getReadableDatabase();
		ArrayList<Country> retList = new ArrayList<Country>();
		if (db != null) {
			String sql = "select * from country";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					retList.add(cursor2Obj(cursor));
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
		return retList;
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter.
	 */
	public Country cursor2Obj(Cursor cursor) {
		Country item = new Country();
		item.index = cursor.getInt(cursor.getColumnIndex("seq"));
		item.countryName = cursor.getString(cursor.getColumnIndex("country"));
		return item;
	}

}
