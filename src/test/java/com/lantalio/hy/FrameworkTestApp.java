package com.lantalio.hy;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.res.HyResInitializer;

import java.util.Arrays;

/**
 * Until HyApplication compiles (its page-stack types are another branch's): the framework part of
 * HyApplication.onCreate, as it is written there.
 */
public class FrameworkTestApp extends QApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        BrowserFreeInit.Build build = new BrowserFreeInit.Build();
        build.setContext(getApplicationContext()).setHyEnv(new IHyEnv() {
            public String getScheme() { return "xiaobeiAphone"; }
            public boolean isRelease() { return false; }
            public String getAtomVersion() { return null; }
            public boolean isDev() { return true; }
            public boolean isBeta() { return false; }
            public String getVersionCode() { return "0"; }
            public String getVersionName() { return "0.0.0"; }
        });
        build.build();
        HyResInitializer.getInstance(this);
        ProjectManager.getInstance().appendUserAgent(" beiins");
        ProjectManager.getInstance().addGlobalPlugins(Arrays.asList(
                "com.lantalio.hy.contacts.ContactsHyPlugin", "com.melvetro.plugins.LogInPlugin",
                "com.melvetro.plugins.SetCurrentPagePlugin", "com.melvetro.plugins.CallingStatePlugin"));
    }
}
