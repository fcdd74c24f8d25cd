package com.lantalio.hy.util;

import com.lantalio.core.basectx.application.QApplication;

import java.io.File;

/**
 * Working folders of the hybrid framework, under the app's cache folder.
 */
public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The framework's own folder (created when missing), e.g. the resized photos go under it.
     */
    public String getHyPath() {
        File dir = new File(QApplication.getContext().getCacheDir(), "hy");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
