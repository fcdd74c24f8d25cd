/*
 * A test helper that reads QAV's buffered entries back from the _QAV_LOG_ shared preferences and
 * polls until enough of them are there. await repeats read through waitUntil, which checks the
 * condition every 20 ms for up to 20 seconds. fields and kind split one entry string on its
 * commas.
 */
package com.lantalio.qav;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Reads the entries that QAV's Storage buffers (in key order, without the "ue" header), waiting
 * for its background threads.
 */
public final class QavEntries {

    private QavEntries() {
    }

    public static List<String> read(Context context) {
        // Copying into a TreeMap sorts the entries by key, and the tests treat that order as the
        // order of writing.
        Map<String, ?> all = new TreeMap<String, Object>(context.getSharedPreferences("_QAV_LOG_", Context.MODE_PRIVATE).getAll());
        // The ue key holds the header rather than an entry, so it is dropped before the values are
        // collected.
        all.remove("ue");
        List<String> entries = new ArrayList<String>();
        for (Object value : all.values()) {
            entries.add(String.valueOf(value));
        }
        return entries;
    }

    public static List<String> await(final Context context, final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read(context).size() >= count;
            }
        });
        return read(context);
    }

    public static void waitUntil(Callable<Boolean> condition) {
        // The 20-second deadline is measured from the first call. After it passes, the next false
        // result fails the test.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for QAV");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an AssertionError, which is an Error and passes through unchanged.
            // Exceptions from the condition or from the sleep are rethrown as an AssertionError as
            // well.
            throw new AssertionError(e);
        }
    }

    /**
     * The fields of an entry after its kind, time and page id.
     */
    public static String fields(String entry) {
        // The limit of 4 keeps commas inside the last part. For example, "set,1,p,a,b" gives
        // "a,b". An entry with fewer than four parts gives "".
        String[] parts = entry.split(",", 4);
        return parts.length > 3 ? parts[3] : "";
    }

    public static String kind(String entry) {
        // Returns the text before the first comma. For an entry without a comma, indexOf returns
        // -1 and substring throws.
        return entry.substring(0, entry.indexOf(','));
    }
}
