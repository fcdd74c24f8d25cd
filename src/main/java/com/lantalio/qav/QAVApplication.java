/*
 * Application subclass that starts capture once at process creation and picks the configuration by
 * package name. Both configurations read vid, cid, pid and the debug flag from the global
 * environment service reached through BridgeManager. The subclass changes only the sender.
 */
package com.lantalio.qav;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.bridge.BridgeManager;
import com.lantalio.qav.uelog.DefaultSender;
import com.lantalio.qav.uelog.QAVSender;
import com.lantalio.qav.uelog.QunarSender;

public class QAVApplication extends QApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = QApplication.getContext();
        // Exact, case-sensitive match; every other package uses SpiderOtherConfigure.
        if (context.getPackageName().equals("com.Qunar")) {
            QAVCaptureStarter.startWithConfiguration(new SpiderAlexConfigure(QApplication.getContext()));
        } else {
            QAVCaptureStarter.startWithConfiguration(new SpiderOtherConfigure(QApplication.getContext()));
        }

    }

    static class SpiderAlexConfigure extends SpiderOtherConfigure {

        public SpiderAlexConfigure(Context context) {
            super(context);
        }

        @Override
        public QAVSender sender() {
            return new QunarSender();
        }
    }

    static class SpiderOtherConfigure implements QAVCaptureStarter.Configuration {

        Context mContext;

        public SpiderOtherConfigure(Context context) {
            // Stored as the application context when one exists, so this holder does not keep a
            // shorter-lived context alive.
            this.mContext = QAVCaptureStarter.getSafeContext(context);
        }

        @Override
        public String vid() {
            // Read fresh on each call; QAVCaptureStarter reads each value once when it takes its
            // snapshot.
            return BridgeManager.getInstance().getGlobalEnvService().getVid();
        }

        @Override
        public String cid() {
            return BridgeManager.getInstance().getGlobalEnvService().getCid();
        }

        @Override
        public String pid() {
            return BridgeManager.getInstance().getGlobalEnvService().getPid();
        }

        @Override
        public QAVSender sender() {
            return new DefaultSender();
        }

        @Override
        public boolean isDebug() {
            // Debug is the inverse of the release flag; when it is true, QAV plants a DebugTree.
            return !BridgeManager.getInstance().getGlobalEnvService().isRelease();
        }

        @Override
        public Context globalContext() {
            return mContext;
        }
    }
}
