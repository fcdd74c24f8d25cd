/*
 * Buffers log lines into rolling files under the app's files directory and uploads finished files
 * to a server. writeLog posts each line to a dedicated HandlerThread. That thread appends the line
 * to the current file and rolls the file over once it is older than 30 s or larger than 40 KB, by
 * appending a marker and renaming it with the .packed suffix. postUploadLogs queues an upload on
 * the same thread; uploadLogs sends up to five packed files through NetworkManager and deletes
 * each one whose request succeeds. Unpacked files already on disk are packed when the singleton is
 * created.
 */
package com.melvetro.log;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.melvetro.utils.FileUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.net.NBBaseTaskCallback;
import com.lantalio.hy.contacts.net.NBServiceMap;
import com.lantalio.hy.contacts.net.NetworkManager;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Debug 级别log 存档管理
 */
public class LogManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile LogManager mSingleInstance;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private static final int WRITE_LOG = 0;
    private static final int UPLOAD_LOG = 1;

    private static final long MAX_TIME = 30 * 1000; //最高30s
    private static final long MAX_SIZE = 40 * 1024; //最大40kb 仅做参考  实际文本略小与大小值

    /**
     * Name, path, File and creation time all describe the active log file and are replaced
     * together by generateNewLogFile.
     */
    private String mCurrentFileName = null;
    /**
     * Resolved when the singleton is built, so the application context must already exist before
     * the first log call.
     */
    private String cooperationLogDir = QApplication.getContext().getFilesDir() + "/xiaobeiCooperationLogs";
    /**
     * Marks finished files: processExistLogs tests for it with contains, and uploadLogs lists only
     * files matching it.
     */
    private final String PACKED_SUFFIX = ".packed";

    private String mCurrentFilePath = null;
    private File mCurrentFile = null;

    private long mCurrentFileCreateTime;

    /**
     * The thread is started before its looper is taken. Existing logs are packed before the new
     * file is created; otherwise the fresh file would be packed at once as a leftover.
     */
    public LogManager() {
        mHandlerThread = new HandlerThread("native_log_manager_thread");
        mHandlerThread.start();
        processExistLogs();
        mHandler = new NativeLogCacheHandler(mHandlerThread.getLooper());
        generateNewLogFile();
    }

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists.
     */
    public static LogManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (LogManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new LogManager();
                }
            }
        }
        return mSingleInstance;
    }

    /**
     * Returns at once; the line travels in a Bundle under "log" and is appended on the handler
     * thread in submission order.
     */
    public void writeLog(String strLog) {
        Message msg = Message.obtain(mHandler, WRITE_LOG);
        Bundle data = new Bundle();
        data.putString("log", strLog);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Has the handler thread run uploadLogs after the lines queued before it (LogService calls it).
     */
    public void postUploadLogs() {
        mHandler.sendEmptyMessage(UPLOAD_LOG);
    }

    private void processExistLogs() {
        List<File> files = FileUtils.getFileListFromDir(cooperationLogDir, "");
        if (files != null) {
            // Logging inside this class passes needSave false. With true, CLog would call
            // getInstance while the constructor is still running and start building another
            // instance. On the handler thread, each write would also queue yet another write.
            CLog.d("processExistLogs", "未上传log数目：" + files.size(), false);
            for (File file : files) {
                if (!file.getName().contains(PACKED_SUFFIX)) {
                    packLog(file);
                }
            }
        }
    }

    //将未打包的修改为已打包文件
    private void packLog(File file) {
        // The ^^^ marker closes the file before the rename adds the packed suffix, matching the
        // marker written when the file was opened.
        FileUtils.writeToFile(file.getParent(), file.getName(), "^^^", true);
        FileUtils.renameFile(file.getParent(), file.getName(), file.getName() + PACKED_SUFFIX);
        CLog.d(LogManager.class.getSimpleName(), "log packed" + file.getAbsolutePath(), false);
    }

    private void generateNewLogFile() {
        mCurrentFileName = generateFileName();
        mCurrentFilePath = cooperationLogDir + "/" + mCurrentFileName;
        // The file starts with a CRLF-wrapped ^^^ marker; the creation time recorded next is what
        // the 30 s age check measures from.
        FileUtils.writeToFile(cooperationLogDir, mCurrentFileName, "\r\n^^^\r\n", true);
        mCurrentFileCreateTime = System.currentTimeMillis();
        mCurrentFile = new File(mCurrentFilePath);
    }

    /**
     * Locale medium date plus epoch milliseconds; the milliseconds keep names distinct when
     * several files roll over on the same day.
     */
    private String generateFileName() {
        DateFormat dateFormat = SimpleDateFormat
                .getDateInstance(DateFormat.MEDIUM);
        return dateFormat.format(new Date()) + "_" + System.currentTimeMillis() + ".log";
    }

    public void checkAndPack() {
        if (isAvailableToPack()) {
            packLog(mCurrentFile);
            generateNewLogFile();
        }
    }

    /**
     * Either limit is enough: a file created 31 s ago, or one of 41,000 bytes (over 40 × 1024 =
     * 40,960), is due. Age is checked only when a write or an upload calls in, so a quiet file can
     * stay open well past 30 s.
     */
    private boolean isAvailableToPack() {
        boolean availableFlag = false;
        if (mCurrentFile != null && mCurrentFile.exists()) {
            availableFlag = System.currentTimeMillis() - mCurrentFileCreateTime > MAX_TIME;
            availableFlag |= mCurrentFile.length() > MAX_SIZE;
            CLog.w("isAvailableToPack", "mCurrentFile.length() = " + mCurrentFile.length(), false);
        }
        return availableFlag;
    }

    /**
     * Packs the active file first if it is due, then sends at most five packed files per call.
     * With eight waiting, five requests go out and three wait for the next call. Files are deleted
     * only when their request succeeds, so failed files are tried again on later calls.
     */
    public void uploadLogs() {
        checkAndPack();
        List<File> files = FileUtils.getFileListFromDir(cooperationLogDir, PACKED_SUFFIX);
        if (files != null) {
            CLog.d("uploadLogs", "待上传log数量：" + files.size(), false);
            int uploadCount = 0;
            for (File file : files) {
                uploadCount++;
                if (uploadCount > 5) {
                    return;
                }
                doUploadLog(file, new LogBuilder());
            }
        }
    }

    /**
     * The whole file is read into memory and sent as the content field of one request built by
     * LogBuilder.
     */
    private void doUploadLog(final File file, LogBuilder logBuilder) {
        QLog.d(LogManager.class.getSimpleName(), "upload log " + file.getAbsolutePath());
        String content = FileUtils.readFromFile(file.getAbsolutePath());

        NetworkManager.startRequest(
                QApplication.getContext(),
                NBServiceMap.COOPERATION_NATIVE_LOG,
                logBuilder.build(content),
                null,
                new NBBaseTaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor absConductor, boolean fromCache) {
                        super.onMsgResult(absConductor, fromCache);
                        try {
                            // Deleting the file is the only record that it was sent; a file that
                            // is already gone is skipped.
                            if (file.exists()) {
                                String fileName = file.getName();
                                CLog.d(LogManager.class.getSimpleName(), fileName + "上传成功", false);
                                file.delete();
                            }
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }
                    }

                    @Override
                    public void onMsgError(AbsConductor absConductor, boolean fromCache) {
                        super.onMsgError(absConductor, fromCache);
                        try {
                            // A failure only records a dropped diagnostic, and the packed file
                            // stays on disk for the next uploadLogs call.
                            CLog.d(LogManager.class.getSimpleName(), "log上传失败,name=" + file.getAbsolutePath(), false);
                        } catch (Throwable throwable) {
                            QLog.e(throwable);
                        }
                    }
                },
                null);
    }

    /**
     * Pairs given to add become top-level fields of the request body beside "logs" and "from";
     * build writes those two last, so they override any added value under the same key.
     */
    public static class LogBuilder {

        JSONObject logParam = new JSONObject();

        public LogBuilder add(String key, String value) {
            logParam.put(key, value);
            return this;
        }
        public LogBuilder add(String key, long value) {
            logParam.put(key, value);
            return this;
        }

        /**
         * Body shape: the added fields, plus "logs", a one-element array holding a JSON string
         * whose "data" is itself a JSON string of content and U01, plus "from":"client". The file
         * text is therefore encoded twice.
         */
        public String build(String content) {
            String logTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz").format(new Date());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content);
            // Users who are not logged in are tagged "Not logged in" rather than left without a
            // U01 field.
            if (EnvUtils.getU01() != null) {
                jsonObject.put("U01", EnvUtils.getU01());
            } else {
                jsonObject.put("U01", "Not logged in");
            }

            JSONObject singleLogParam = new JSONObject();
            singleLogParam.put("currentTime", System.currentTimeMillis());
            singleLogParam.put("data", jsonObject.toJSONString());
            singleLogParam.put("formatTime", logTime);
            singleLogParam.put("project", "cooperation_android");
            singleLogParam.put("userAgent", ProjectManager.getInstance().getUserAgent());
            singleLogParam.put("from", "android_app");
            singleLogParam.put("uuid", UUID.randomUUID().toString());

            ArrayList<String> logs = new ArrayList<>();
            logs.add(singleLogParam.toJSONString());
            logParam.put("logs",logs);
            logParam.put("from","client");
            return logParam.toJSONString();
        }

    }

    /**
     * Bound to mHandlerThread's looper, so queued writes, rollovers and uploads run one after
     * another.
     */
    private class NativeLogCacheHandler extends Handler {
        public NativeLogCacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WRITE_LOG:{
                    String currentLog = msg.getData().getString("log");
                    // Checking right after the append makes the line that pushes a file over the
                    // limit the last one in it.
                    FileUtils.writeToFile(cooperationLogDir, mCurrentFileName, currentLog, true);
                    checkAndPack();
                }break;
                case UPLOAD_LOG:{
                    uploadLogs();
                }break;

                default:
                    break;
            }
        }
    }

}
