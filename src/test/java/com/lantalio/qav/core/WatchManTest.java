/*
 * Drives two activities through their lifecycle under QAVApplication and checks the page entries
 * that QAV buffers. The expected order is a start entry, the jump into PageA, the jump from PageA
 * to PageB and PageA's text, then an end and a start when PageB goes to the background and comes
 * back. With no active network the entries stay in shared preferences, where QavEntries reads
 * them. The main looper is idled after each step so that posted work runs before the wait.
 */
package com.lantalio.qav.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lantalio.qav.QAVApplication;
import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.QavEntries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.lantalio.qav.QavEntries.fields;
import static com.lantalio.qav.QavEntries.kind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page tracking with QAVApplication as the Application. Offline, so the entries stay in the
 * buffer (own sandbox: QAV keeps process-wide state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QAVApplication.class, instrumentedPackages = "qav.sandbox.pages")
public class WatchManTest {

    /**
     * Shows a single TextView, so a text entry carrying its content is expected.
     */
    public static class PageA extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("Hello, A");
            setContentView(text);
        }
    }

    /**
     * Has no content view; the test expects no text entry for it.
     */
    public static class PageB extends Activity {
    }

    @Test
    public void recordsJumpsBackgroundRecoverAndText() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(QAVCaptureStarter.isInit());
        // With no active network, entries are kept in the buffer instead of being uploaded, so
        // QavEntries can read them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivityController<PageA> a = Robolectric.buildActivity(PageA.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        a.pause();
        ActivityController<PageB> b = Robolectric.buildActivity(PageB.class).setup();
        // PageA stops only after PageB is set up, which matches the order of a real switch between
        // activities.
        a.stop();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> entries = QavEntries.await(app, 4);
        assertEquals("start", kind(entries.get(0)));
        assertEquals("NEW", fields(entries.get(0)));
        String pageA = PageA.class.getName(), pageB = PageB.class.getName();
        // A jump from nowhere into PageA, so the from field is empty.
        assertTrue(entries.get(1), fields(entries.get(1)).startsWith("Native,," + pageA + ",,"));
        // The jump from PageA to PageB names both pages in that order.
        assertTrue(entries.get(2), fields(entries.get(2)).startsWith("Native," + pageA + "," + pageB + ","));
        assertEquals("text", kind(entries.get(3)));
        // The comma in "Hello, A" is stored as %2C, so it does not split the entry's fields.
        assertEquals(pageA + ",Hello%2C A", fields(entries.get(3)));

        // Stopping PageB, the only visible activity, is expected to write end SWITCH. Bringing it
        // back is expected to write start RECOVER.
        b.pause().stop();
        b.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        entries = QavEntries.await(app, 6);
        // Exactly six entries: the restart adds no page jump or text entry of its own.
        assertEquals(6, entries.size());
        assertEquals("end", kind(entries.get(4)));
        assertEquals("SWITCH", fields(entries.get(4)));
        assertEquals("start", kind(entries.get(5)));
        assertEquals("RECOVER", fields(entries.get(5)));
    }
}
