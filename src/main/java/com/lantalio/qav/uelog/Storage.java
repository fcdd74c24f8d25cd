/*
 * Stores QAV log entries and settings in two SharedPreferences files and turns the log entries
 * into compressed upload files. Every write is posted to one static background thread, so commits,
 * appends and flushes run off the caller's thread in the order they were posted. Reads run on the
 * caller's thread and return the default on any exception. append keeps QAVLog.qavLogCount in step
 * with the entries and starts popAndCleanQavLog once the count reaches QAV.UELOG_UPLOAD_COUNT. The
 * flush joins "ue" first and the other values in key order with "|", clears the log file, writes
 * the compressed text into the upload directory as v<vid>_<millis>, then asks QAV to upload.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lantalio.qav.QAV;
import com.lantalio.qav.module.logger.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * QAV数据存储
 */
class Storage {

    /**
     * Used for log entries when newStorage gets no name. The data file below holds values such as
     * "qav.lastVid", which are never cleared by clean.
     */
    private String PREFERENCE_NAME = "_QAV_LOG_";// qav 配置文件名称
    private final static String DATA_PREFERENCE_NAME = "data_qav";// qav 配置文件名称
    private SharedPreferences sharedPreferences = null;// sp引用
    private SharedPreferences dataSharedPreferences = null;// sp引用
    private Context context;


    /**
     * 子线程Handler
     */
    private static HandlerThread mStorageHandlerThread;

    /**
     * The handler and its thread are static, so writes from every Storage instance are run one at
     * a time on the same thread.
     */
    private static Handler mStorageHandler;

    private Storage(Context context, String spName) {

        this.context = context;
        // Each new Storage resets the shared QAVLog.qavLogCount to the number of keys in its file,
        // so the counter follows the instance created last.
        sharedPreferences = context.getSharedPreferences(
                TextUtils.isEmpty(spName) ? PREFERENCE_NAME : spName,
                Context.MODE_PRIVATE);
        // sp的初始log条数
        QAVLog.qavLogCount = sharedPreferences.getAll().size();
        dataSharedPreferences = context.getSharedPreferences(
                DATA_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public static Storage newStorage(Context context) {
        return newStorage(context, null);

    }

    public static Storage newStorage(Context context, String spName) {

        // Nothing is cached, so each call opens the preferences again and resets the count.
        return new Storage(context, spName);

    }

    public void putString(String key, String value) {

        // An empty value is dropped, not stored, so this cannot store "". Use remove to delete a
        // key.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        apply(editor);
    }

    private void apply(final SharedPreferences.Editor editor) {
        // The commit happens later on the storage thread, and the editor's changes are not visible
        // until then, so a get made right after a put can still return the old value.
        getStorageHandler().post(new Runnable() {

            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        apply(editor);
    }

    public void putFloat(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        apply(editor);
    }

    public void putStringSet(String key, Set<String> values) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, values);
        apply(editor);
    }

    public void remove(String key) {

        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        apply(editor);
    }

    public boolean contains(String key) {

        try {

            // Like every getter here, it turns any exception into a fallback result.
            return sharedPreferences.contains(key);
        } catch (Exception e) {

            return false;
        }
    }

    public Map<String, Object> getAll() {

        return (Map<String, Object>) sharedPreferences.getAll();
    }

    public String getString(String key, String defValue) {

        try {

            return sharedPreferences.getString(key, defValue);
        } catch (Exception e) {

            return defValue;
        }
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        try {

            return sharedPreferences.getStringSet(key, defValues);
        } catch (Exception e) {

            return defValues;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {

        try {

            return sharedPreferences.getBoolean(key, defValue);
        } catch (Exception e) {

            return defValue;
        }
    }

    public long getLong(String key, long defValue) {

        try {

            return sharedPreferences.getLong(key, defValue);
        } catch (Exception e) {

            return defValue;
        }
    }

    public int getInt(String key, int defValue) {

        try {

            return sharedPreferences.getInt(key, defValue);
        } catch (Exception e) {

            return defValue;
        }
    }

    public void append(final String key, final String value) {
        getStorageHandler().post(new Runnable() {
            public void run() {
                // A count of -1 means unknown, and it is recounted from the file before the
                // increment.
                if (QAVLog.qavLogCount == -1) {
                    QAVLog.qavLogCount = sharedPreferences.getAll().size();
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, value);
                // A synchronous commit on the storage thread means a flush queued behind this task
                // sees the new entry.
                editor.commit();
                // The count goes up even when the key already existed, so it can be larger than
                // the number of entries until clean sets it to 0.
                QAVLog.qavLogCount++;
                if (QAVLog.qavLogCount >= QAV.UELOG_UPLOAD_COUNT) {

                    // The flush is queued behind pending tasks, and with needUpload false it
                    // writes a file only if the count test still holds when it runs.
                    popAndCleanQavLog(false);
                }
            }
        });
    }

    public String getDataString(String key, String defValue) {
        try {

            return dataSharedPreferences.getString(key, defValue);
        } catch (Exception e) {

            return defValue;
        }
    }

    public void putDataString(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        final SharedPreferences.Editor editor = dataSharedPreferences.edit();
        editor.putString(key, value);
        apply(editor);
    }

    public void popAndCleanQavLog(final boolean needUpload) {
        getStorageHandler().post(new Runnable() {
            public void run() {
                // A file is written when online with the count at UELOG_UPLOAD_COUNT or more, or
                // when the count reaches MAX_UPLOAD_COUNT whatever the network, or when needUpload
                // is set and at least one entry exists. Offline, below the maximum, and with
                // needUpload false, nothing is written.
                if ((QAVSender.isNetworkConnected(context) && QAVLog.qavLogCount >= QAV.UELOG_UPLOAD_COUNT)
                        || QAVLog.qavLogCount >= QAV.MAX_UPLOAD_COUNT
                        || (QAVLog.qavLogCount > 0 && needUpload)) {
                    Map<String, ?> map = sharedPreferences.getAll();
                    StringBuilder stringBuilder = new StringBuilder("");
                    // "ue" goes first with no separator and "cc" is left out. With ue="A", a="x"
                    // and b="y" the text is "A|x|y". Without "ue" it begins with "|".
                    if (map.containsKey("ue")) {
                        stringBuilder.append(map.get("ue"));
                        map.remove("ue");
                    }
                    if (map.containsKey("cc")) {
                        map.remove("cc");
                    }
                    String vid = QAV.getVid();
                    // 当前没有vid时，使用datasp中缓存的vid
                    if (TextUtils.isEmpty(vid)) {
                        // With neither vid, the file is named "v-1_<millis>", and QunarSender then
                        // reads its vid as "-1".
                        vid = getDataString("qav.lastVid", "-1");
                    }
                    List<Map.Entry<String, ?>> list = new ArrayList<Map.Entry<String, ?>>(
                            map.entrySet());
                    // Keys are compared as strings, so key "10" comes before key "9".
                    Collections.sort(list,
                            new Comparator<Map.Entry<String, ?>>() {
                                public int compare(Map.Entry<String, ?> o1,
                                                   Map.Entry<String, ?> o2) {
                                    // 这里直接用string类型匹配
                                    return o1.getKey().compareTo(o2.getKey());
                                }
                            });
                    Iterator<Map.Entry<String, ?>> iter = list.iterator();
                    Map.Entry<String, ?> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        stringBuilder.append("|" + entry.getValue());
                    }
                    // The entries are cleared before the file is written, so they are gone from
                    // the preferences even if compression fails.
                    clean();
                    Timber.d("popAndCleanQavLog" + stringBuilder.toString());
                    // The v<vid>_<millis> name fits QunarSender's file filter and the way it reads
                    // the vid from the name.
                    CompressUtils.doCompressString(
                            String.valueOf(stringBuilder),
                            QAV.make(context).getUploadDir() + "/v" + vid + "_"
                                    + System.currentTimeMillis());

                }
                // An upload is requested on every run, even when no new file was written, so files
                // left from earlier runs are retried.
                QAV.make(context).upload(false);
            }
        });
    }

    public void popAndCleanQavLog(final boolean needUpload,
                                  final String forceOtherVid) {
        getStorageHandler().post(new Runnable() {
            public void run() {
                if ((QAVSender.isNetworkConnected(context) && QAVLog.qavLogCount >= QAV.UELOG_UPLOAD_COUNT)
                        || QAVLog.qavLogCount >= QAV.MAX_UPLOAD_COUNT
                        || (QAVLog.qavLogCount > 0 && needUpload)) {
                    Map<String, ?> map = sharedPreferences.getAll();
                    StringBuilder stringBuilder = new StringBuilder("");
                    if (map.containsKey("ue")) {
                        stringBuilder.append(map.get("ue"));
                        map.remove("ue");
                    }
                    if (map.containsKey("cc")) {
                        map.remove("cc");
                    }
                    // 优先使用传入的vid，为空时使用当前vid
                    String vid = forceOtherVid;
                    if (TextUtils.isEmpty(vid)) {
                        vid = QAV.getVid();
                    }
                    List<Map.Entry<String, ?>> list = new ArrayList<Map.Entry<String, ?>>(
                            map.entrySet());
                    Collections.sort(list,
                            new Comparator<Map.Entry<String, ?>>() {
                                public int compare(Map.Entry<String, ?> o1,
                                                   Map.Entry<String, ?> o2) {
                                    // 这里直接用string类型匹配
                                    return o1.getKey().compareTo(o2.getKey());
                                }
                            });
                    Iterator<Map.Entry<String, ?>> iter = list.iterator();
                    Map.Entry<String, ?> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        stringBuilder.append("|" + entry.getValue());
                    }
                    clean();
                    Timber.d("popAndCleanQavLog" + stringBuilder.toString());
                    CompressUtils.doCompressString(
                            String.valueOf(stringBuilder),
                            QAV.make(context).getUploadDir() + "/v" + vid + "_"
                                    + System.currentTimeMillis());

                }
                QAV.make(context).upload(false);
            }
        });
    }

    public void clean() {
        // This commits on the caller's thread. It runs on the storage thread only when called from
        // a flush.
        sharedPreferences.edit().clear().commit();
        QAVLog.qavLogCount = 0;
    }

    private HandlerThread getStorageHandlerThread() {
        // This is reached only from inside the locked block in getStorageHandler, so one thread is
        // started.
        if (mStorageHandlerThread == null) {
            mStorageHandlerThread = new HandlerThread("QAVStorage");
            mStorageHandlerThread.start();
        }
        return mStorageHandlerThread;
    }

    private Handler getStorageHandler() {
        // The handler is created on first use and bound to the QAVStorage looper. The lock keeps
        // two first callers from each creating one.
        if (mStorageHandler == null) {
            synchronized (Storage.class) {
                if (mStorageHandler == null) {
                    mStorageHandler = new Handler(getStorageHandlerThread().getLooper());
                }
            }
        }
        return mStorageHandler;
    }
}
