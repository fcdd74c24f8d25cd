/*
 * Process-wide singleton holding the IHyEnv that BrowserFreeInit.Build.build sets; getHyEnv
 * returns null until then.
 */
package com.lantalio.hy.env;

/**
 * Holds the app's IHyEnv.
 */
public class HyEnvManager {

    private static final HyEnvManager INSTANCE = new HyEnvManager();

    private IHyEnv hyEnv;

    private HyEnvManager() {
    }

    public static HyEnvManager getInstance() {
        return INSTANCE;
    }

    public IHyEnv getHyEnv() {
        return hyEnv;
    }

    public void setHyEnv(IHyEnv hyEnv) {
        this.hyEnv = hyEnv;
    }
}
