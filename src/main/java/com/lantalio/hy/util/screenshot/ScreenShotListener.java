package com.lantalio.hy.util.screenshot;

import android.net.Uri;

/**
 * Told by ScreenShotContentObserver when a new screenshot image appears: its MediaStore row uri
 * and the row's data.
 */
public interface ScreenShotListener {
    void onScreenshotTaken(Uri uri, ScreenShotContentObserver.Data data);
}
