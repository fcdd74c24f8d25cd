package com.lantalio.qav.bridge;

/**
 * The app's identity as QAV needs it.
 */
public interface IGlobalEnvService {

    String getVid();

    String getCid();

    String getPid();

    boolean isRelease();
}
