package com.lantalio.qav.uelog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lantalio.qav.QAV;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.trigger.QTrigger;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes the protocol lines into QAV's Storage. Each line gets a key of fixed width (time in
 * milliseconds and a sequence number), so the keys sort in writing order. The batch header
 * (pid, cid, vid, platform, OS version, model) is kept under "ue" and packed first.
 */
public class QAVLog {

    private static final String KEY_HEADER = "ue";
    private static final String KEY_LAST_VID = "qav.lastVid";

    /**
     * Entries in the buffer; -1 when unknown.
     */
    static int qavLogCount = -1;

    private static QAVLog instance;
    private static String requestId;

    private final Context mContext;
    private final Storage mStorage;
    private final AtomicInteger mSequence = new AtomicInteger();

    private QAVLog(Context context) {
        mContext = context;
        mStorage = Storage.newStorage(context);
    }

    public static synchronized QAVLog getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new QAVLog(app == null ? context : app);
        }
        return instance;
    }

    public void writeLog(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        if (!mStorage.contains(KEY_HEADER)) {
            mStorage.putString(KEY_HEADER, header());
        }
        String key = String.format(Locale.US, "%013d%04d", System.currentTimeMillis(),
                mSequence.getAndIncrement() % 10000);
        mStorage.append(key, log);
    }

    /**
     * Records a hybrid event (module, message, ...).
     */
    public void logForHybrid(String... msg) {
        QTrigger.newH5Trigger(mContext).hybrid(msg);
    }

    /**
     * "-1" when no vid was stored yet.
     */
    public String getLastVid() {
        return mStorage.getDataString(KEY_LAST_VID, "-1");
    }

    public void putLastVid(String vid) {
        mStorage.putDataString(KEY_LAST_VID, vid);
    }

    /**
     * Packs the buffered entries into an upload file now.
     */
    public void pop() {
        mStorage.popAndCleanQavLog(true);
    }

    /**
     * Packs the buffered entries into an upload file named after the given vid.
     */
    public void pop(String vid) {
        mStorage.popAndCleanQavLog(true, vid);
    }

    public static String getPageName(Activity activity) {
        return activity.getClass().getName();
    }

    /**
     * One id per process, sent with every upload.
     */
    public static synchronized String getRequestId() {
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
        }
        return requestId;
    }

    private static String header() {
        return ProtocolGenerator.replace(QAV.getPid()) + "," + ProtocolGenerator.replace(QAV.getCid()) + ","
                + ProtocolGenerator.replace(QAV.getVid()) + ",android," + ProtocolGenerator.replace(Build.VERSION.RELEASE)
                + "," + ProtocolGenerator.replace(Build.MODEL);
    }
}
