/*
 * Keeps the hcitys table of hotel cities in step with server change lists, where each change has
 * an action and a position in the seq-ordered list. batchDealUpdateData skips the work when the
 * stored hv version already matches and passes the data to CountryUpdateDBDao first. In one
 * transaction it then loads the ordered seq values with getAllIndexs and applies each create,
 * update or delete by position. The in-memory list is kept aligned with the table, so later
 * positions in the same batch resolve correctly.
 */
package com.lantalio.framework.db.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.db.HotelCity;
import com.lantalio.framework.db.response.HotelCitysUpdateResult;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;

public class HotelCityUpdateDBDao {

	/**
	 * Smallest gap between neighbouring seq values that is still split by halving; a narrower gap
	 * first makes room by shifting later rows up by one.
	 */
	private static final double MINI_ACCURACY = 0.000001907348632812500;

	private HotelCityUpdateDBDao() { }
	
	private static HotelCityUpdateDBDao instance;

	public static HotelCityUpdateDBDao getInstance() {
		if (instance == null) {
			synchronized (HotelCityUpdateDBDao.class) {
				if (instance == null) {
					instance = new HotelCityUpdateDBDao();
				}
			}
		}
		return instance;
	}
	
	protected void insertHCity(SQLiteDatabase db, HotelCity city) {
		db.insert("hcitys", null, getContentValues(city));
	}

	protected void updateHCity(SQLiteDatabase db, HotelCity city) {
		db.update("hcitys", getContentValues(city), "seq=?", new String[] { String.valueOf(city.seq) });
	}
	
	/**
	 * 获取表内元素总数
	 */
	public int getCount() {
		int result = 0;
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getReadableDatabase();
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select count(*) from hcitys", null);
				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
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

		return result;
	}
	
	/**
	 * Returns 0 when no hv row exists or the query fails, so a server version of 0 then counts as
	 * already applied.
	 */
	public int getTableVersion() {
		int result = 0;
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getReadableDatabase();
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from version where name=?", new String[] { "hv" });
				if (cursor.moveToFirst()) {
					result = cursor.getInt(1);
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

		return result;
	}

	/**
	 * 强制删除
	 * @param seq 要删除城市的seq
	 */
	protected void deleteHCity(double seq, SQLiteDatabase db) {
		// The row is matched by its exact seq value, which batchDealUpdateData takes from the list
		// read from this table.
		String sql = "delete from hcitys where seq=?";
		db.execSQL(sql, new Object[] { seq });
	}

	public ContentValues getContentValues(HotelCity city) {
		ContentValues cv = new ContentValues();
		cv.put("seq", city.seq);
		cv.put("cname", city.cname);
		cv.put("ename", city.ename);
		cv.put("qpy", city.qpy);
		cv.put("jpy", city.jpy);
		cv.put("curl", city.cUrl);
		cv.put("alias", city.alias);
		cv.put("alias_qpy", city.alias_qpy);
		cv.put("alias_jpy", city.alias_jpy);
		cv.put("country", city.country.index);
		return cv;
	}
	/**
	 * <pre>
	 * 批量处理酒店城市数据.
	 * </pre>
	 * 
	 * @param rsData
	 *            从服务器请求的酒店城市数据
	 * @param version
	 *            服务器下发的数据版本号
	 * @return true 表示处理成功或版本号一致无需处理，false 表示无数据或处理失败
	 */
	public boolean batchDealUpdateData(ArrayList<HotelCitysUpdateResult.HUCity> rsData, int version) {
		if(ArrayUtils.isEmpty(rsData)){
			return false;
		}
		if(getTableVersion()==version){
			return true;
		}
		//处理对应关系
		CountryUpdateDBDao.getInstance().dealHotelDatas(rsData);
		//处理城市数据
		boolean result = false;
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				ArrayList<Double> allIndexs = getAllIndexs(db);
				for (HotelCitysUpdateResult.HUCity change : rsData) {
					HotelCity hotelCity = change.transformData();
					if ("c".equalsIgnoreCase(change.action)) {
						// Example with seqs [5,6]: position 0 gives 4, position 2 or beyond gives
						// 7. An empty table takes the position itself as seq.
						if (allIndexs.size() == 0) {
							//如果表为空，则使用该城市的seq值作为本city的seq
							hotelCity.seq = change.seq;
						} else if (change.seq == 0) {
							// 新的城市在最前端
							hotelCity.seq = allIndexs.get(0) - 1;
						} else if (change.seq >= allIndexs.size()) {
							// 新的城市在尾部
							hotelCity.seq = allIndexs.get(allIndexs.size() - 1) + 1;
						} else {
							// 处于中间位置
							double before = allIndexs.get(change.seq - 1);
							// Example with seqs [1.0,2.0,3.0] and position 1: before is 1.0, after
							// is 2.0, the new seq is 1.5, and the list becomes [1.0,1.5,2.0,3.0].
							double after = allIndexs.get(change.seq);
							// 当两水位值如此相近时，需要细分水位值
							// 由于seq为double类型，所以accuracy不能为java支持的最小精度
							if (after - before < MINI_ACCURACY) {
								// 水位后所有的city 的 seq + 1
								String sql = "update hcitys set seq=seq+1 where seq>?";
								// Only rows strictly above before shift, so the row at before
								// keeps its seq while after and every later row move up by one;
								// the loop below applies the same shift to the list.
								db.execSQL(sql, new Object[] { before });
								// 水位后集合中水位原值 = 水位原值 + 1
								for (int i = change.seq; i < allIndexs.size(); i++) {
									allIndexs.set(i, allIndexs.get(i) + 1);
								}
								// after值也 = after 值 +1
								after += 1;
							}
							// With before 1.0 and after 1.0000001, the shift makes after
							// 2.0000001, so the new seq lands near 1.5.
							hotelCity.seq = before / 2 + after / 2;
						}
						// allIndexs中该水位位置插入该水位 (a position past the tail appends)
						allIndexs.add(Math.min(change.seq, allIndexs.size()), hotelCity.seq);
						// insert hcity
						insertHCity(db, hotelCity);
					} else if ("u".equalsIgnoreCase(change.action)) {
						//使用该位置的水位即可
						hotelCity.seq = allIndexs.get(change.seq);
						//update hcity
						updateHCity(db, hotelCity);
					} else if ("d".equalsIgnoreCase(change.action)) {
						// 不仅删除数据库中该数据，还需要删除allIndexs中该水位
						hotelCity.seq = allIndexs.remove(change.seq);
						//delete hcity
						deleteHCity(hotelCity.seq, db);
					}
				}
				// The version is written in the same transaction, so a failed batch rolls back
				// both the city changes and the version, and the next call retries the whole list.
				String sql = "update version set value=? where name=?";
				db.execSQL(sql, new Object[] {version, "hv"});
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns every seq in ascending order so list positions line up with server positions; on a
	 * query error it returns whatever was read so far, possibly nothing.
	 */
	protected ArrayList<Double> getAllIndexs(SQLiteDatabase db) {
		ArrayList<Double> allIndexs=new ArrayList<Double>();
		String sql = "select seq from hcitys order by seq asc";
		Cursor c = null;
		try{
			c = db.rawQuery(sql, null);
			while(c!=null && c.moveToNext()){
				allIndexs.add(c.getDouble(0));
			}
		}catch(Exception ex){
			QLog.e(ex);
		}finally{
			if(null!=c){
				c.close();
			}
		}
		return allIndexs;
	}
	
	
}
