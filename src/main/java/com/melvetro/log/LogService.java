/*
 * A repeating main-thread task asks LogManager to upload logs, then posts itself again one minute
 * later. Each start command cancels any pending run and runs the task at once, so repeated starts
 * keep a single loop. Destroying the service cancels the pending run.
 */
package com.melvetro.log;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Started by StartActivity. Has LogManager upload the packed log files when it starts, and again
 * every minute while it runs.
 */
public class LogService extends Service {

    private static final long UPLOAD_INTERVAL = 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mUploadTask = new Runnable() {
        @Override
        public void run() {
            LogManager.getInstance().postUploadLogs();
            mHandler.postDelayed(this, UPLOAD_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this, every extra start would add a second chain of posts.
        mHandler.removeCallbacks(mUploadTask);
        mUploadTask.run();
        // If the system kills the service, START_STICKY has it recreated and started again, which
        // restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUploadTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
