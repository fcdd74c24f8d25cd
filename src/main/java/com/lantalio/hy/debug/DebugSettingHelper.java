package com.lantalio.hy.debug;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.storage.Storage;

/**
 * The debug switches of the hybrid framework (stored; DebugActivity changes them). They count only
 * outside the release environment, where both are on until turned off.
 */
public class DebugSettingHelper {

    private static final String STORAGE_NAME = "hy_debug_setting";
    private static final String KEY_DEBUG_OPEN = "debug_open";
    private static final String KEY_PRINT_LOG = "print_log";

    private static Storage storage() {
        return Storage.newStorage(QApplication.getContext(), STORAGE_NAME);
    }

    /** The debug tools (the Debug button, debug.log) are on. */
    public static boolean isDebugOpen() {
        return storage().getBoolean(KEY_DEBUG_OPEN, true);
    }

    public static void setDebugOpen(boolean open) {
        storage().putBoolean(KEY_DEBUG_OPEN, open);
    }

    /** debug.log also shows its message as a toast. */
    public static boolean isPrintLog() {
        return storage().getBoolean(KEY_PRINT_LOG, true);
    }

    public static void setPrintLog(boolean print) {
        storage().putBoolean(KEY_PRINT_LOG, print);
    }
}
