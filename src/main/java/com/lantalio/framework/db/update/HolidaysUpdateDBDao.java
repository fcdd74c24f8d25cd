/*
 * Replaces the holidays table of the temporary update database with a downloaded holiday list and
 * records that list's version under holidayVer in the shared version table. insertAll runs the
 * drop, the recreate, the row inserts and the version upsert in a single transaction. It maps each
 * holiday to a row through getContentValues, and any exception rolls all of it back and returns
 * false. The DAO is a lazily created singleton holding only constant names.
 */
package com.lantalio.framework.db.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.framework.db.response.HolidaysResult;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

public class HolidaysUpdateDBDao {
	
	private static HolidaysUpdateDBDao instance;
	private HolidaysUpdateDBDao(){
	
	}
	public static HolidaysUpdateDBDao getInstance() {
		if (instance == null) {
			synchronized (HolidaysUpdateDBDao.class) {
				if (instance == null) {
					instance = new HolidaysUpdateDBDao();
				}
			}
		}
		return instance;
	}
    private final String TABLENAME = "holidays";
    private final String DATE = "date";
    private final String TITLE = "title";
    private final String DURATION = "duration";
    private final String MAIN = "main";
    private final String HOLIDAYVER = "holidayVer";
    
    public static final int ZHEN = 1;
    public static final int JIA = 0;
    
	public static final String WILLREST = "willRest";
	public static final String WORKDAYS = "workdays";
	
	/**
	 * Returns true only after the transaction is marked successful; null data or an empty holiday
	 * list returns false without opening the database.
	 */
	public boolean insertAll(HolidaysResult.HolidayData data){
    	if(data == null || ArrayUtils.isEmpty(data.holidays)){
    		return false;
    	}
		SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getWritableDatabase();
	    boolean isSucceed = false;
		if(db != null){
		    db.beginTransaction();
		    Cursor cursor = null;
		    try{
		    	insertOrUpgradeTable(db);
		    	for(HolidaysResult.Holiday holiday: data.holidays){
		    		ContentValues contentValues = getContentValues(holiday);
		    		db.insert(TABLENAME, null, contentValues);
		    	}
		    	// Looking the name up first chooses between insert and update, so the version
		    	// table holds a single holidayVer row.
		    	cursor = db.rawQuery("select * from version where name=?", new String[]{HOLIDAYVER});
		    	int version = -1;
		    	// Column 1 of the matched row is read as the stored version; with no row, version
		    	// stays -1 and the insert branch runs.
		    	if(cursor.moveToFirst()){
		    		version = cursor.getInt(1);
		    	}
		    	if(version == -1){
		    		db.execSQL("insert into version(name,value) values(?,?)", new Object[]{HOLIDAYVER,data.ver});
		    	}else{
		    		db.execSQL("update version set value=? where name=?", new Object[]{data.ver,HOLIDAYVER});
		    	}
		        db.setTransactionSuccessful();
		        // Unlike the prenum DAO, nothing is returned inside try; the flag is returned
		        // after finally has ended the transaction and closed the database.
		        isSucceed = true;
		    }catch (Exception e) {
		        QLog.e(e);
		    }finally {
		    	if(cursor!=null){
		    		cursor.close();
		    		cursor = null;
		    	}
		        // Without setTransactionSuccessful, endTransaction also rolls back the drop, so
		        // the previous holidays table survives a failed refresh.
		        db.endTransaction();
		        db.close();
		    }
		}
		return isSucceed;
	}
	
	private void insertOrUpgradeTable(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS " + TABLENAME;
    	db.execSQL(sql);
    	// duration and willRest are integer columns and workdays and main are text; the same
    	// constants name the columns here and in getContentValues, so row keys always match the
    	// schema.
    	sql = "CREATE TABLE " + TABLENAME + " (" + DATE + " text, "
    	+ TITLE + " text, " + DURATION + " integer, " + WILLREST + " integer, " + WORKDAYS + " text, " + MAIN + " text)";
    	db.execSQL(sql);
	}
	
	private ContentValues getContentValues(HolidaysResult.Holiday holiday){
		ContentValues values = new ContentValues();
        values.put(DATE, holiday.date);
        values.put(TITLE, holiday.title);
        values.put(DURATION, holiday.duration);
        values.put(MAIN, holiday.main);
        // The boolean is stored as 1 or 0 to fit the integer willRest column; for example, a
        // holiday with willRest true stores 1.
        values.put(WILLREST, holiday.willRest ? 1 : 0);
        values.put(WORKDAYS, holiday.workdays);
        return values;
	}

}
