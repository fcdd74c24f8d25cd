/*
 * Checks a Configuration once, takes a snapshot of its values, and passes them to QAV in the order
 * QAV needs. startWithConfiguration builds the single instance under a class lock. The constructor
 * copies every value into a ConfigurationHolder and checkForThrows rejects empty ids or a null
 * context. startTrace then makes QAV, sets pid, cid, vid and sender, and starts tracing. Any
 * exception leaves instance and isInit unset, so a later call tries again; once set, later
 * configurations are ignored.
 */
package com.lantalio.qav;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.uelog.DefaultSender;
import com.lantalio.qav.uelog.QAVSender;
import com.lantalio.qav.utils.Since;

/**
 * 用于快速配置Pid,Cid,Vid用
 */
@Since(atomVersion = 16, compileVersion = "4.0.8")
public class QAVCaptureStarter {


    /**
     * 提供Pid，Cid, Vid,Context 的配置类
     */
    public interface Configuration {

        String vid();

        String cid();

        String pid();

        QAVSender sender();

        boolean isDebug();

        Context globalContext();
    }

    /**
     * 配置异常时候回抛出这个异常
     */
    public static class QAVConfigurationException extends IllegalArgumentException {
        public QAVConfigurationException(String s) {
            super(s);
        }
    }

    /**
     * 方便使用的配置类基类
     * cid pid则需要各个App自己实现
     */
    public static abstract class EasyConfiguration implements Configuration {

        /**
         * 获取当前包对改包的vid
         *
         * @return 假如获取不到，则会抛出上文提到的exception
         */
        @Override
        public String vid() {
            // Uses the package versionCode and throws QAVConfigurationException if the package is
            // not found; since the snapshot is taken in the constructor, that aborts
            // startWithConfiguration.
            return defaultVid();
        }

        /**
         * 提供默认的发射器
         */
        @Override
        public QAVSender sender() {
            return new DefaultSender();
        }

        /**
         * 默认不是Debug
         */
        @Override
        public final boolean isDebug() {
            // final, so subclasses of EasyConfiguration cannot turn on debug logging.
            return false;
        }

        private String defaultVid() {
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS);
                return String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e, "init vid with default mode failure!");
                throw new QAVConfigurationException("get default vid failure!");
            }
        }

        public EasyConfiguration(Context context) {
            mContext = getSafeContext(context);
        }

        private Context mContext;

        @Override
        public Context globalContext() {
            return mContext;
        }
    }


    /**
     * Set only after startTrace returns without throwing.
     */
    private static boolean isInit;

    /**
     * 是否已经初始化完毕
     */
    public static boolean isInit() {
        return isInit;
    }

    private Configuration mConfiguration;

    /**
     * Returns the argument if it is already an Application, else its application context, falling
     * back to the argument when that is null; null input throws.
     */
    static Context getSafeContext(Context context) {
        if (context == null) {
            throw new NullPointerException("context is empty!");
        }
        if (context instanceof Application) {
            return context;
        }
        Context appContext = context.getApplicationContext();
        return (appContext == null ? context : appContext);
    }

    /**
     * 保存配置类各项取值的快照
     */
    static class ConfigurationHolder implements Configuration {

        /**
         * Each Configuration method is called once, in this order, so later reads see fixed values
         * even if the source would answer differently.
         */
        private ConfigurationHolder(Configuration configuration) {
            this.vid = configuration.vid();
            this.cid = configuration.cid();
            this.pid = configuration.pid();
            this.isDebug = configuration.isDebug();
            this.context = configuration.globalContext();
            this.sender = configuration.sender();
        }

        private String vid;
        private String cid;
        private String pid;
        private boolean isDebug;
        private Context context;
        private QAVSender sender;

        @Override
        public String vid() {
            return this.vid;
        }

        @Override
        public String cid() {
            return this.cid;
        }

        @Override
        public String pid() {
            return this.pid;
        }

        @Override
        public QAVSender sender() {
            return this.sender;
        }

        @Override
        public boolean isDebug() {
            return this.isDebug;
        }

        @Override
        public Context globalContext() {
            return this.context;
        }
    }


    void checkForThrows() {
        String emptyString = "pid & cid & vid 不能为空!";
        final String pid = mConfiguration.pid();
        final String cid = mConfiguration.cid();
        final String vid = mConfiguration.vid();
        final Context context = mConfiguration.globalContext();
        // Null or zero-length pid, cid or vid is rejected before QAV is touched.
        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(vid)) {
            throw new QAVConfigurationException(emptyString);
        }
        if (context == null) {
            throw new IllegalArgumentException("context 不能为空!");
        }
    }

    QAVCaptureStarter startTrace() {

        final boolean debug = mConfiguration.isDebug();

        // make must come before the setters because setSender reads QAV's instance. A vid
        // containing an underscore throws from setVid before tracing starts.
        final QAV qav = QAV.make(mConfiguration.globalContext());
        qav.setPid(mConfiguration.pid(), mConfiguration.cid());
        qav.setVid(mConfiguration.vid());
        qav.setSender(mConfiguration.sender());
        // Passing null makes QAV plant a tree that drops all messages.
        qav.startTrace(debug ? new Timber.DebugTree() : null);

        return this;
    }

    private QAVCaptureStarter(Configuration configuration) {
        mConfiguration = new ConfigurationHolder(configuration);
        checkForThrows();
    }

    /**
     * Double-checked; isInit is written inside the lock only after startTrace succeeds.
     */
    public static QAVCaptureStarter startWithConfiguration(final Configuration configuration) {
        if (instance == null) {
            synchronized (QAVCaptureStarter.class) {
                if (instance == null) {
                    instance = new QAVCaptureStarter(configuration).startTrace();
                    isInit = true;
                }
            }
        }
        return instance;
    }

    private static QAVCaptureStarter instance;
}
