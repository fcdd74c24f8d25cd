/*
 * Watches the external image store and tells registered listeners when the newest image looks like
 * a fresh screenshot. Adding the first listener registers the observer on the image content URI,
 * and removing the last one or calling onDestroy unregisters it. On each change it queries the
 * newest image row and skips it if its path was already reported. It then requires a
 * screenshot-like path and an add time within ten seconds of now. A match records the path and
 * passes an item URI plus the row data to every listener.
 */
package com.lantalio.hy.util.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.lantalio.hy.ProjectManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 监听截图目录，监听成功之后会回调
 *
 */
public class ScreenShotContentObserver extends ContentObserver {

    // 读取媒体数据库时需要读取的列
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns._ID
    };

    // 读取媒体数据库时的排序方式，最新添加的在前
    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

    // 截屏检测时间阈值（秒）
    private static final long DEFAULT_DETECT_WINDOW_SECONDS = 10;
    /**
     * Prevents registering the observer twice; it is set by the first addListener and cleared
     * whenever the observer is unregistered.
     */
    private boolean hasRegister = false;

    /**
     * Path of the last reported image; one new image can raise several change callbacks, and this
     * keeps it from being reported again.
     */
    private String lastPath;

    /**
     * Copy-on-write set, so listeners can be added or removed while process iterates it, and
     * adding the same listener twice keeps one entry.
     */
    private Set<ScreenShotListener> listeners = new CopyOnWriteArraySet<>();

    public ScreenShotContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public synchronized void onChange(boolean selfChange) {
        // Callback without a URI falls back to the whole external image table, so the newest row
        // is still found.
        onChange(selfChange, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        try {
            // Any failure in the query or the checks is printed and dropped, so a bad row does not
            // stop later callbacks.
            process(ProjectManager.getInstance().getContext(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        listeners.clear();
        hasRegister = false;
        ProjectManager.getInstance().getContext().getContentResolver().unregisterContentObserver(this);
    }

    public void addListener(ScreenShotListener listener) {
        if(!hasRegister){
            ProjectManager.getInstance().getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
            hasRegister = true;
        }
        listeners.add(listener);
    }

    public void removeListener(ScreenShotListener listener) {
        listeners.remove(listener);
        // Unregisters once the set is empty; because hasRegister is cleared, the next addListener
        // registers again.
        if (listeners.size() == 0) {
            hasRegister = false;
            ProjectManager.getInstance().getContext().getContentResolver().unregisterContentObserver(this);
        }
    }

    private boolean process(Context context,final Uri contentURI) throws Exception {

        //get last screenshot data
        Data data = getLatestData(context, contentURI);
        if (data == null) {
            return false;
        }
        //skip the image that was already reported
        if (lastPath != null && lastPath.equals(data.path)) {
            return false;
        }
        // MediaStore DATE_ADDED is in seconds, so the current time is converted from milliseconds
        // before comparing.
        long now = System.currentTimeMillis() / 1000;
        if (!(matchPath(data.path) && matchTime(now, data.dateAdded))) {
            return false;
        }
        lastPath = data.path;
        // Builds the item URI from the row id; for example, id 42 gives the external images
        // content URI followed by "/42".
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + data.id);
        for (ScreenShotListener screenShotListener : listeners) {
            if (screenShotListener != null) {
                screenShotListener.onScreenshotTaken(uri, data);
            }
        }
        return true;
    }


    private Data getLatestData(Context context,final Uri contentUri) throws Exception {
        Data result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    contentUri,
                    PROJECTION,
                    null,
                    null,
                    SORT_ORDER);


            // Rows are sorted by DATE_ADDED descending, so the first row is the newest image; a
            // null or empty cursor leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));

                result = new Data();
                result.id = id;
                result.fileName = fileName;
                result.path = path;
                result.dateAdded = dateAdded;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private boolean matchPath(String path) {
        // Only the English word is compared case-insensitively, so
        // ".../Pictures/Screenshots/a.png" matches; the two Chinese folder words are matched as
        // written.
        return path.toLowerCase().contains("screenshots") || path.contains("截屏") || path.contains("截图");
    }

    private boolean matchTime(long current, long dateAdded) {
        // Accepts images added up to ten seconds before or after now: now 1000 and added 995 gives
        // 5, which passes, while added 985 gives 15, which fails.
        return Math.abs(current - dateAdded) <= DEFAULT_DETECT_WINDOW_SECONDS;
    }


    /**
     * Fields read from the media table for one image, handed to listeners together with the item
     * URI.
     */
    public static class Data {
        long id;
        String fileName;
        String path;
        long dateAdded;
    }

}
