package com.lantalio.hy.env;

/**
 * The app's environment as the hybrid framework needs it.
 */
public interface IHyEnv {

    /** the app's own url scheme */
    String getScheme();

    boolean isRelease();

    String getAtomVersion();

    boolean isDev();

    boolean isBeta();

    String getVersionCode();

    String getVersionName();
}
