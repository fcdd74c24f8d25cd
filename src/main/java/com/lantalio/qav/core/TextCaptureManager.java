package com.lantalio.qav.core;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last shown activity (weakly, so it can still be freed) and the text captures by
 * page id.
 */
public class TextCaptureManager {

    public interface Creator {
        TextCapture create();
    }

    private static final TextCaptureManager INSTANCE = new TextCaptureManager();

    private WeakReference<Activity> lastActivity;

    private final Map<String, TextCapture> captures = new HashMap<String, TextCapture>();

    public static TextCaptureManager getInstance() {
        return INSTANCE;
    }

    public Activity getLastActivity() {
        return lastActivity == null ? null : lastActivity.get();
    }

    public void catchActivity(Activity activity) {
        lastActivity = new WeakReference<Activity>(activity);
    }

    /**
     * The capture kept for the page id, made by the creator when there is none.
     */
    public synchronized TextCapture obtain(String pageId, Creator creator) {
        TextCapture capture = captures.get(pageId);
        if (capture == null) {
            capture = creator.create();
            captures.put(pageId, capture);
        }
        return capture;
    }

    public synchronized void release(String pageId) {
        captures.remove(pageId);
    }
}
