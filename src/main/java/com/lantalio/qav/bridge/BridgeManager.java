/*
 * Hands QAV one process-wide IGlobalEnvService whose getters read GlobalEnv.getInstance() again on
 * each call, so values changed later in GlobalEnv are seen without making the service again.
 */
package com.lantalio.qav.bridge;

import com.lantalio.atomenv.DeployType;
import com.lantalio.atomenv.GlobalEnv;

/**
 * Gives QAV the services of the app it runs in. The global env service reads the app's
 * GlobalEnv.
 */
public class BridgeManager {

    private static final BridgeManager INSTANCE = new BridgeManager();

    private final IGlobalEnvService globalEnvService = new IGlobalEnvService() {
        @Override
        public String getVid() {
            return GlobalEnv.getInstance().getVid();
        }

        @Override
        public String getCid() {
            return GlobalEnv.getInstance().getCid();
        }

        @Override
        public String getPid() {
            return GlobalEnv.getInstance().getPid();
        }

        @Override
        public boolean isRelease() {
            // Release means exactly the OPS deploy type, and any other deploy type counts as not
            // release.
            return GlobalEnv.getInstance().getDeployType() == DeployType.OPS;
        }
    };

    public static BridgeManager getInstance() {
        return INSTANCE;
    }

    public IGlobalEnvService getGlobalEnvService() {
        return globalEnvService;
    }
}
