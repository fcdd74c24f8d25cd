/*
 * Adapts any QAVSender: getCparam passes straight through, and only sendLog changes thread.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lantalio.qav.QAV;

import java.io.File;

/**
 * Runs the wrapped sender on the QAV worker thread, whatever thread asks to send.
 */
public class LooperSenderWrapper extends QAVSender {

    private final QAVSender mSender;

    public LooperSenderWrapper(QAVSender sender) {
        mSender = sender;
    }

    @Override
    protected String getCparam(Context context) {
        return mSender.getCparam(context);
    }

    @Override
    public void sendLog(final Context context, final File path) {
        Handler handler = QAV.make(context).getWorkHandler();
        // On the worker looper the send runs at once rather than being queued behind pending work.
        // From any other thread it is posted, and sendLog returns before the upload runs.
        if (Looper.myLooper() == handler.getLooper()) {
            mSender.sendLog(context, path);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mSender.sendLog(context, path);
                }
            });
        }
    }
}
