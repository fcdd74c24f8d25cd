package com.lantalio.qav.module.lifecycle;

import android.app.Application;

/**
 * Activity lifecycle events that QAV watches.
 */
public interface LifecycleCallback extends Application.ActivityLifecycleCallbacks {
}
