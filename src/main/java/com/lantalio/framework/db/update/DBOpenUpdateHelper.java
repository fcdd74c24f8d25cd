/*
 * Opens the temporary update database that the update DAOs write into while the public database
 * stays in use. The helper is a lazily created process-wide singleton built on the application
 * context. onCreate and onUpgrade are empty, so the schema comes from the file copied by initDB
 * and from the tables the update DAOs create themselves. copyFile is the plain file copy initDB
 * relies on.
 */
package com.lantalio.framework.db.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.framework.db.BaseDBOpenHelper;
import com.lantalio.framework.db.DBOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DBOpenUpdateHelper extends BaseDBOpenHelper {

	public static final String DBNAME = "pub_temp.db";

	private static DBOpenUpdateHelper instance = null;

	public static DBOpenUpdateHelper getInstance() {
		if (instance == null) {
			synchronized (DBOpenUpdateHelper.class) {
				if (instance == null) {
					instance = new DBOpenUpdateHelper(QApplication.getContext());
				}
			}
		}
		return instance;
	}

	private DBOpenUpdateHelper(Context context) {
		// Version 11 is passed to the base helper; since both callbacks are empty, a version
		// change runs no migration.
		super(context, DBNAME, null, 11);
	}

	// Copies the current public database to the temporary one that receives the updates
	public static void initDB() {
		Context context = QApplication.getContext();
		// the public database is copied from the assets first when it is not there yet
		DBOpenHelper.getInstance();
		File publicDbFile = context.getDatabasePath(DBOpenHelper.DBNAME);
		File tempDbFile = context.getDatabasePath(DBNAME);
		// copyFile deletes any existing temporary file first, so updates still pending in it are
		// discarded.
		copyFile(publicDbFile, tempDbFile);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Copies byte for byte in 5120-byte chunks. Errors are only printed, so a missing source
	 * leaves the target deleted and absent instead of throwing.
	 */
	public static void copyFile(File sourceFile, File targetFile) {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			if (targetFile.exists()) {
				targetFile.delete();
			}
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] buffer = new byte[1024 * 5];
			int len = 0;
			// read returns -1 at end of stream; only len bytes are written because the last read
			// may fill just part of the buffer.
			while ((len = inBuff.read(buffer)) != -1) {
				outBuff.write(buffer, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭流
			if (inBuff != null)
				try {
					inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// Each stream is closed in its own try, so a failure closing the input does not skip
			// closing the output.
			if (outBuff != null)
				try {
					outBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
