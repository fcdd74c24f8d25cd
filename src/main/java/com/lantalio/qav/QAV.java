/*
 * Holds the process-wide tracing singleton. make creates it once from a context, starts a worker
 * HandlerThread and prepares the upload directory; the setters store pid, cid, vid and the sender.
 * startTrace needs a non-empty vid, so setVid or setDefaultVid must run first. It then hands
 * records from an earlier app version to QAVLog, plants the logging tree and registers a WatchMan
 * for activity lifecycle callbacks. upload posts work to the worker thread, which sends the upload
 * directory through the sender from getSender. Context, ids and upload path are static and shared
 * by every caller.
 */
package com.lantalio.qav;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lantalio.qav.check.ExceptionFinder;
import com.lantalio.qav.core.WatchMan;
import com.lantalio.qav.module.lifecycle.LifecycleCreator;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.uelog.DefaultSender;
import com.lantalio.qav.uelog.LooperSenderWrapper;
import com.lantalio.qav.uelog.MyViewBinder;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.uelog.QAVSender;
import com.lantalio.qav.utils.Since;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;

public class QAV {

    /**
     * Created only by make; setSender and getSender read through it, so make must run before them.
     */
    private static QAV INSTANCE;

    private static Context mContext;

    public static long DEBUG_CLICK_TIME = 0L;

    /**
     * volatile so the unlocked checks in getSender see a sender written under the lock by another
     * thread.
     */
    private volatile QAVSender sender;

    /**
     * Guarded by startTrace's monitor; once true, later startTrace calls return at once.
     */
    private boolean isStarted = false;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private static String pid = "";
    private static String cid = "";

    /**
     * Upload counts; setLogC replaces both or neither.
     */
    public static int UELOG_UPLOAD_COUNT = 9;
    public static int MAX_UPLOAD_COUNT = 100;

    public static String getCid() {
        return cid;
    }

    public static String getPid() {
        return pid;
    }

    /**
     * The ids are static, so they apply to every caller, not just this instance; ExceptionFinder
     * is told before they are stored.
     */
    public QAV setPid(String pid, String cid) {
        ExceptionFinder.getInstance().setPid();
        QAV.pid = pid;
        QAV.cid = cid;
        return this;
    }

    public void setSender(QAVSender sender) {
        ExceptionFinder.getInstance().setSender();
        if (sender != null) {
            // under the lock that getSender wraps the sender in, so the wrap cannot write back an
            // older sender over this one
            synchronized (QAV.class) {
                INSTANCE.sender = sender;
            }
        }
    }

    /**
     * Installs a DefaultSender if none is set, then wraps the current sender in a
     * LooperSenderWrapper once. Each step re-checks under the class lock, so racing callers do not
     * wrap twice. A sender set later by setSender stays unwrapped until the next call here.
     */
    QAVSender getSender() {
        if (INSTANCE.sender == null) {
            synchronized (QAV.class) {
                if (INSTANCE.sender == null) {
                    INSTANCE.sender = new DefaultSender();
                }
            }
        }
        if (!(INSTANCE.sender instanceof LooperSenderWrapper)) {
            synchronized (QAV.class) {
                if (!(INSTANCE.sender instanceof LooperSenderWrapper)) {
                    INSTANCE.sender = new LooperSenderWrapper(INSTANCE.sender);
                }
            }
        }
        return INSTANCE.sender;
    }

    /**
     * The worker thread is started before the handler is built on its looper; getUploadDir fixes
     * uploadDirPath and creates the directory up front.
     */
    private QAV(Context context) {
        mContext = context;
        mWorkThread = new HandlerThread("QAV");
        mWorkThread.start();
        mWorkHandler = new InnerHandler(mWorkThread.getLooper());
        getUploadDir();
        //clean old uelog file
        try {
            // Removes a leftover uelog file from the app's data directory; a failure is only
            // logged.
            File old = new File("/data/data/" + context.getPackageName() + "/files/uelog");
            if (old.exists()) {
                old.delete();
            }
        } catch (Exception e) {
            Timber.e("delete old uelog file failed");
        }
    }

    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    /**
     * Accepts only 0 <= u <= m. For example, setLogC(9, 100) applies, while setLogC(10, 5) and
     * setLogC(-1, 5) are ignored.
     */
    public static void setLogC(int u, int m){
        if(u > -1 && u <= m){
            UELOG_UPLOAD_COUNT = u;
            MAX_UPLOAD_COUNT = m;
        }
    }

    /**
     * Static and fixed by the first getUploadDir call.
     */
    static String uploadDirPath;

    public String getUploadDir() {
        if (uploadDirPath == null) {
            try {
                // Prefers the context's files directory; if that throws, the same kind of path is
                // built from the package name.
                uploadDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "qav";
            } catch (Exception e) {
                uploadDirPath = "/data/data/" + mContext.getPackageName() + "/files/qav";
            }
            File file = new File(uploadDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return uploadDirPath;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Double-checked creation; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static QAV make(Context context) {
        if (INSTANCE == null) {
            synchronized (QAV.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QAV(context);
                }
            }
        }
        return INSTANCE;
    }

    public void startTrace() {
        startTrace(null);
    }

    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    private static String currentVid = "";//current version(vid)

    @Since(atomVersion = 15, compileVersion = "4.0.6")
    public static String getVid() {
        return currentVid;
    }

    @Since(atomVersion = 15, compileVersion = "4.0.6")
    public void setVid(String vid) {
        // Archived files are renamed v<vid>_<name> in startTrace, so an underscore inside the vid
        // would blur that split.
        if (vid.contains("_")) {
            throw new RuntimeException("vid can not contain _ ");
        }
        ExceptionFinder.getInstance().setVid();
        currentVid = vid;
    }

    @Since(atomVersion = 15, compileVersion = "4.0.6")
    public void setDefaultVid() {
        try {
            // Uses versionCode as the vid; if the package lookup fails, the vid is left as it was.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            setVid(String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始采集，调用前需要先设置vid
     */
    public synchronized void startTrace(Timber.Tree forest) {
        // isStarted is set after the vid check, so a call that throws for want of a vid can be
        // made again once the vid is set.
        if (isStarted) {
            return;
        }
        //check current vid is not empty.
        String vid = currentVid;
        if (TextUtils.isEmpty(vid)) {
            throw new RuntimeException("调用 startTrace 前，请先调用 setVid 或 setDefaultVid 方法设置vid");
        }
        isStarted = true;
        QAVLog qavLog = QAVLog.getInstance(mContext);
        // A last vid that differs from the current one means stored records belong to another
        // version; "-1" means none was stored yet.
        String oldVid = qavLog.getLastVid();
        if (!oldVid.equals(vid)) {
            Timber.d("this is a cover installation last vid is " + oldVid + ", current vid is " + vid + ".");

            if ("-1".equals(oldVid)) {// no last vid recorded yet
                //so we just find old qav files and rename them with the vid prefix
                if ("com.Qunar".equals(mContext.getPackageName())) {
                    oldVid = "60001156";
                } else {
                    oldVid = vid;
                }
                File uploadDir = new File(getUploadDir());
                File[] files = uploadDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        try {
                            // Only names that parse as a positive long count as old unprefixed
                            // files. For example, "1700" matches, while "0" and "v15_1700" do not.
                            return Long.parseLong(name) > 0;//only positive numeric file names
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        Timber.d("find old qav file " + files[i].getName() + " and rename it.");
                        // For example, file 1700 with oldVid 15 becomes v15_1700 in the same
                        // directory.
                        files[i].renameTo(new File(files[i].getParent() + "/v" + oldVid + "_" + files[i].getName()));
                    }
                }
            }

            qavLog.putLastVid(vid);//update current vid the last one.
            qavLog.pop(oldVid);//send old version records.
        }

        // A null tree becomes one that drops every message; only a DebugTree turns on the debug
        // flag.
        if (null == forest) {
            forest = new Timber.Tree() {
                @Override
                protected void log(int priority, String tag, String message, Throwable t) {

                }
            };
        } else if (forest instanceof Timber.DebugTree) {
            debug = true;
        }
        Timber.plant(forest);
        // The tree is already planted, so this failure is logged, and isStarted stays true.
        if (!versionCheck()) {
            Timber.e("QAV is not support this device which version less than Honeycomb");
            return;
        }
        try {
            // An optional module is activated by reflection when its class is present; any failure
            // is logged and tracing goes on.
            Class<?> serviceClass = Class.forName("com.lantalio.qavpm.QAVPMApplication");
            Method method = serviceClass.getDeclaredMethod("active");
            method.invoke(null);
            Timber.d("qavpm active!");
        } catch (Throwable e) {
            Timber.e(e, "active failure!");
        }

        try {
            // WatchMan is given the worker handler; a failure here is logged, not thrown.
            WatchMan watchman = new WatchMan(mWorkHandler, new MyViewBinder());
            LifecycleCreator.getInstance(mContext).registerActivityLifecycleCallbacks(watchman);
            Timber.d("QAV startTrace success!");
        } catch (Throwable e) {
            Timber.e("startTrace failure", e);
        }
    }

    /**
     * After quit, the worker looper stops, and work posted later, for example by upload, does not
     * run.
     */
    public void destroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
        }
    }

    private boolean versionCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public void upload(final boolean forceSend) {
        // This check runs on the caller's thread; everything in the Runnable runs on the worker
        // thread.
        ExceptionFinder.getInstance().checkForThrows(mContext);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!QAVSender.isNetworkConnected(mContext)) {
                    return;
                }
                // forceSend makes QAVLog pop its records before the directory is listed.
                if (forceSend) {
                    QAVLog.getInstance(mContext).pop();
                }
                String[] names = new File(getUploadDir()).list();
                // A null list, as for a missing directory, or an empty one means nothing is sent.
                if (null != names && names.length > 0) {
                    // uploadDirPath was set by the getUploadDir call just above.
                    getSender().sendLog(mContext, new File(uploadDirPath));
                }
            }
        });
    }


    /**
     * Times each message dispatched on the worker thread and logs the elapsed milliseconds.
     */
    private static class InnerHandler extends Handler {

        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            long startTime = System.currentTimeMillis();
            super.dispatchMessage(msg);
            long waste = (System.currentTimeMillis() - startTime);
            Timber.d("handle message waste %d ms", waste);
        }
    }
}
