/*
 * Gives the app one SQLiteOpenHelper over a data file that is copied from a bundled asset rather
 * than built by SQL. The first getInstance call copies the asset when the versioned file is
 * missing. After a successful copy, it deletes files left by versions 5 through 10.
 * getReadableDatabase hands each DAO its own reference, so the DAOs can close what they get. The
 * create and upgrade callbacks do nothing, so the schema is whatever the asset holds.
 */
package com.lantalio.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.core.basectx.application.QApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBOpenHelper extends BaseDBOpenHelper {
    /**
     * The number in this name matches VERSION, and the cleanup loop in getInstance builds old
     * names the same way, so they change together.
     */
    public static final String DBNAME = "qunar_pub_v11.db";

    private static final int VERSION = 11;

    /**
     * volatile, so a thread that sees a non-null instance outside the lock also sees it fully
     * built.
     */
    private static volatile DBOpenHelper instance;

    public static DBOpenHelper getInstance() {
        if (null == instance) {
            synchronized (DBOpenHelper.class) {
                if (null != instance) {
                    return instance;
                }
                // Copies the asset only when this version's file is missing, then removes older
                // copies once the copy is complete.
                if (!isDBOK(QApplication.getContext()) && initDBFile(QApplication.getContext())) {
                    // With VERSION 11, this deletes the files for versions 5 to 10, and the
                    // current file is never touched.
                    for (int i = 5; i < VERSION; i++) {
                        File oldFile = QApplication.getContext().getDatabasePath("qunar_pub_v" + i + ".db");
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                }
                // The helper is created even when the copy failed. getReadableDatabase then
                // returns null, and the DAOs fall back to empty results.
                instance = new DBOpenHelper(QApplication.getContext());
            }
        }
        return instance;
    }

    private DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Each caller gets its own reference, so its close() leaves the database open for other
     * callers. Gives null while the copied file is missing, as opening would create an empty one.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = isDBOK(QApplication.getContext()) ? super.getReadableDatabase() : null;
        if (db != null) {
            db.acquireReference();
        }
        return db;
    }

    /**
     * Left empty because the tables arrive with the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 从assets复制数据库文件，初始化数据库
     */
    public static boolean initDBFile(Context context) {
        FileOutputStream os = null;
        InputStream in = null;
        boolean initSuccess = false;
        try {
            File dbFile = context.getDatabasePath(DBNAME);
            // The copy always writes a new file. An existing one is deleted first, and a first
            // copy creates the database directory if it is absent.
            if (dbFile.exists()) {
                dbFile.delete();
            } else {
                File parentDir = dbFile.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
            }
            in = context.getAssets().open("qunar_pub.db");
            os = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
            // Set only after every chunk is written and flushed. A failure while closing the
            // streams afterwards is ignored and does not change it.
            initSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            // a partial copy is removed, so that the next start copies again
            context.getDatabasePath(DBNAME).delete();
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return initSuccess;
    }

    public static boolean isDBOK(Context context) {
        File file = context.getDatabasePath(DBNAME);
        return file.exists();
    }
}
