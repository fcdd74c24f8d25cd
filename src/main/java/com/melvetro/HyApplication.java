/*
 * Sets up the hybrid web runtime and its supporting services once per process when the Android
 * application starts. onCreate configures the browser-free framework with a share handler and a
 * fixed environment, extends the user agent and registers global plugins by class name. It then
 * sets up Bugly crash reporting and JPush, and registers a web processor and a custom web
 * activity. getChannel and getProcessName feed the crash-report strategy: the channel comes from
 * manifest meta-data and the process name from /proc, which limits report uploading to the main
 * process.
 */
package com.melvetro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melvetro.activity.SimpleMainActivityV2;
import com.melvetro.hy.HyXiaobeiProcessorProvider;
import com.melvetro.log.CLog;
import com.melvetro.plugins.CallingStatePlugin;
import com.melvetro.plugins.LogInPlugin;
import com.melvetro.plugins.SetCurrentPagePlugin;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.HyActivityManager;
import com.lantalio.hy.browser.HyWebBaseProcessorController;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.contacts.ContactsHyPlugin;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.share.XShare;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HyApplication extends QApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // build() runs only after the share handler, context and environment are all set, so
        // initialization sees all three.
        BrowserFreeInit.Build build = new BrowserFreeInit.Build();
        build.setShare(new XShare());
        // The environment is fixed rather than read from the package: it always reports a dev,
        // non-release, non-beta build with version code "0", name "0.0.0" and a null atom version.
        build.setContext(getApplicationContext()).setHyEnv(new IHyEnv() {
            @Override
            public String getScheme() {
                return "xiaobeiAphone";
            }

            @Override
            public boolean isRelease() {
                return false;
            }

            @Override
            public String getAtomVersion() {
                return null;
            }

            @Override
            public boolean isDev() {
                return true;
            }

            @Override
            public boolean isBeta() {
                return false;
            }

            @Override
            public String getVersionCode() {
                return "0";
            }

            @Override
            public String getVersionName() {
                return "0.0.0";
            }
        });
        build.build();
        HyResInitializer.getInstance(this);
        ProjectManager.getInstance().appendUserAgent(" beiins");
        // Plugins are registered as fully qualified class names, not instances.
        List<String> plugins = new ArrayList<>();
        plugins.add(ContactsHyPlugin.class.getName());
        plugins.add(LogInPlugin.class.getName());
        plugins.add(SetCurrentPagePlugin.class.getName());
        plugins.add(CallingStatePlugin.class.getName());
        ProjectManager.getInstance().addGlobalPlugins(plugins);

        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // getChannel is called again for the log line below, so the package meta-data is read
        // twice.
        strategy.setAppChannel(getChannel(this));
        CLog.i("channel = " + getChannel(this));
        // Uploading is on only when the process name matches the package name, e.g. "pkg" uploads
        // but "pkg:remote" does not; a null name (cmdline unreadable) also turns uploading on.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, strategy);

        // JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        HyWebBaseProcessorController.getInstance().registerHyWebBaseProcessor("XIAOBEI_HY_PROCESSOR", new HyXiaobeiProcessorProvider());

        HyActivityManager.getInstance().registerCustomWebActivity(SimpleMainActivityV2.class);
    }

    /**
     * Reads the "CHANNEL" string from the application's manifest meta-data. It returns "" only
     * when the package lookup throws NameNotFoundException; an absent key yields null from
     * Bundle.getString.
     */
    private String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // For pid 1234 this reads "/proc/1234/cmdline", whose arguments are NUL-separated;
            // readLine stops only at a newline, so trim() is what strips the trailing NULs (all
            // characters up to a space).
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The reader is closed on both the success and failure paths; a close error is only
            // printed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
