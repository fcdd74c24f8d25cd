package com.lantalio.qav.check;

import android.content.Context;

import com.lantalio.qav.module.logger.Timber;

/**
 * Remembers which parts of the QAV setup were done, so a use before setup fails loudly.
 */
public class ExceptionFinder {

    private static final ExceptionFinder INSTANCE = new ExceptionFinder();

    private volatile boolean pidSet;
    private volatile boolean vidSet;
    private volatile boolean senderSet;

    public static ExceptionFinder getInstance() {
        return INSTANCE;
    }

    public void setPid() {
        pidSet = true;
    }

    public void setVid() {
        vidSet = true;
    }

    public void setSender() {
        senderSet = true;
    }

    /**
     * Throws when there is no context or pid or vid was never set. A missing sender is only
     * noted, because QAV falls back to DefaultSender.
     */
    public void checkForThrows(Context context) {
        if (context == null) {
            throw new IllegalStateException("QAV.make(context) must be called first!");
        }
        if (!pidSet || !vidSet) {
            throw new IllegalStateException("QAV: call setPid and setVid (or QAVCaptureStarter.startWithConfiguration) first!");
        }
        if (!senderSet) {
            Timber.d("no sender set, DefaultSender is used");
        }
    }
}
