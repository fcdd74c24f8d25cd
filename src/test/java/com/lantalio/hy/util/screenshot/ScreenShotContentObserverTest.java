/*
 * Feeds a fake media store to ScreenShotContentObserver and checks when its listeners fire.
 * addImage appends a row, notifies the images URI and idles the main looper, so the observer's
 * query and callbacks run before the asserts. A camera photo must not be reported. Screenshot
 * paths are reported once each with their content URI, even after a repeated change notice, and
 * nothing is reported after onDestroy.
 */
package com.lantalio.hy.util.screenshot;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.plugin.FakeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotContentObserverTest {

    /** The device's media store: its image rows, newest last. */
    public static class Media extends FakeProvider {
        /**
         * Static so the provider instance Robolectric builds and the test share the same rows; the
         * test clears it before use.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns._ID });
            // Rows come back in reverse order of adding, so the latest image is the first row.
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(rows.get(i));
            }
            return cursor;
        }
    }

    private void addImage(long id, String path) {
        // DATE_ADDED is in seconds, so the row is dated at the current time.
        long now = System.currentTimeMillis() / 1000;
        Media.rows.add(new Object[] { path.substring(path.lastIndexOf('/') + 1), path, now, id });
        Context context = QApplication.getContext();
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Delivers the change to the observer's main-looper handler before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersHearEachNewScreenshotOnce() {
        Media.rows.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        final List<Uri> taken = new ArrayList<>();
        ScreenShotContentObserver observer = new ScreenShotContentObserver(new Handler(Looper.getMainLooper()));
        observer.addListener(new ScreenShotListener() {
            @Override
            public void onScreenshotTaken(Uri uri, ScreenShotContentObserver.Data data) {
                taken.add(uri);
            }
        });

        addImage(41, "/sdcard/DCIM/Camera/IMG_1.jpg");
        // A camera path is not a screenshot.
        assertEquals(0, taken.size());

        addImage(42, "/sdcard/Pictures/Screenshots/Screenshot_1.png");
        // the media store reports the same image again
        QApplication.getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The second notice about id 42 is not reported again.
        assertEquals(1, taken.size());
        // The reported URI is the images content URI with the row id appended.
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42"), taken.get(0));

        // A path under a non-Latin folder name also counts as a screenshot.
        addImage(43, "/sdcard/Pictures/截屏/2.png");
        assertEquals(2, taken.size());

        // After onDestroy, a screenshot path produces no callback.
        observer.onDestroy();
        addImage(44, "/sdcard/Pictures/Screenshots/Screenshot_3.png");
        assertEquals(2, taken.size());
    }
}
