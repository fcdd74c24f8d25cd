package com.lantalio.atomenv;

import com.lantalio.atomenv.env.ReleaseEnvironment;
import com.lantalio.atomenv.env.debug.DevelopEnvironment;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.storage.Storage;

/**
 * The app's global environment: its ids, deploy type and the stored user login result. In a
 * release build (the app's IHyEnv says so) the values are ReleaseEnvironment's; otherwise they
 * come through DevelopEnvironment, i.e. from DevelopSetting with the release values as fallback.
 */
public class GlobalEnv {

    private static final String KEY_USER_RESULT_JSON = "global_env_user_result_json";

    private static GlobalEnv instance;

    private final ReleaseEnvironment releaseEnvironment = new ReleaseEnvironment();
    private ReleaseEnvironment developEnvironment;

    public static GlobalEnv getInstance() {
        if (instance == null) {
            synchronized (GlobalEnv.class) {
                if (instance == null) {
                    instance = new GlobalEnv();
                }
            }
        }
        return instance;
    }

    private GlobalEnv() {
    }

    private ReleaseEnvironment getEnvironment() {
        if (isRelease()) {
            return releaseEnvironment;
        }
        if (developEnvironment == null) {
            developEnvironment = new DevelopEnvironment();
        }
        return developEnvironment;
    }

    // The app's IHyEnv decides; before the app has set one, the build counts as release.
    private static boolean isRelease() {
        IHyEnv hyEnv = HyEnvManager.getInstance().getHyEnv();
        return hyEnv == null || hyEnv.isRelease();
    }

    public DeployType getDeployType() {
        ReleaseEnvironment env = getEnvironment();
        if (env.isRelease()) {
            return DeployType.OPS;
        }
        return env.isBeta() ? DeployType.BETA : DeployType.DEV;
    }

    public String getVid() {
        return getEnvironment().getVid();
    }

    public String getCid() {
        return getEnvironment().getCid();
    }

    public String getGid() {
        return getEnvironment().getGid();
    }

    public String getPid() {
        return getEnvironment().getPid();
    }

    public String getUserResultJson() {
        return Storage.newStorage(QApplication.getContext()).getString(KEY_USER_RESULT_JSON, null);
    }

    public void putUserResultJson(String json) {
        Storage.newStorage(QApplication.getContext()).putString(KEY_USER_RESULT_JSON, json);
    }
}
