/*
 * Checks how QAVCaptureStarter starts QAV. It must reject a configuration with an empty id, keep
 * the first accepted ids for the rest of the process, and create the qav directory under the app's
 * files dir. A second test sets QAVApplication as the Application and expects QAV to be running
 * with GlobalEnv's ids before the test body starts. Ids is a plain fixed-id configuration that
 * other QAV tests also use to start capture.
 */
package com.lantalio.qav;

import android.content.Context;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.uelog.QAVSender;
import com.lantalio.qav.uelog.QunarSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * QAV keeps process-wide state, so each test runs in a sandbox of its own (named by an otherwise
 * unused instrumented package), as in a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public class QAVCaptureStarterTest {

    /**
     * Hands fixed ids to QAVCaptureStarter. sender() returns a new QunarSender on each call,
     * isDebug is false, and the context is the Robolectric application.
     */
    public static class Ids implements QAVCaptureStarter.Configuration {
        final String pid, cid, vid;

        public Ids(String pid, String cid, String vid) {
            this.pid = pid;
            this.cid = cid;
            this.vid = vid;
        }

        public String vid() { return vid; }
        public String cid() { return cid; }
        public String pid() { return pid; }
        public QAVSender sender() { return new QunarSender(); }
        public boolean isDebug() { return false; }
        public Context globalContext() { return RuntimeEnvironment.getApplication(); }
    }

    @Test
    @Config(application = QApplication.class, instrumentedPackages = "qav.sandbox.starter")
    public void startsOnceAndRefusesEmptyIds() {
        // An empty cid must throw QAVConfigurationException. fail is reached only if the start
        // returns normally.
        try {
            QAVCaptureStarter.startWithConfiguration(new Ids("P1", "", "11"));
            fail("empty cid accepted");
        } catch (QAVCaptureStarter.QAVConfigurationException expected) {
        }
        // The rejected call must leave QAV uninitialised, so the start with P1/C1/11 below is the
        // first one that takes effect.
        assertFalse(QAVCaptureStarter.isInit());

        QAVCaptureStarter starter = QAVCaptureStarter.startWithConfiguration(new Ids("P1", "C1", "11"));
        // A second start with other ids must return the same starter and must not replace the
        // first ids, as the getter checks below confirm.
        assertSame(starter, QAVCaptureStarter.startWithConfiguration(new Ids("P2", "C2", "12")));
        assertTrue(QAVCaptureStarter.isInit());
        assertEquals("P1", QAV.getPid());
        assertEquals("C1", QAV.getCid());
        assertEquals("11", QAV.getVid());
        // A successful start must leave a qav directory under the application's files dir.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qav").isDirectory());
    }

    @Test
    @Config(application = QAVApplication.class, instrumentedPackages = "qav.sandbox.application")
    public void qavApplicationStartsWithTheAppIds() {
        // The test body starts nothing: QAVApplication, set as the Application, must already have
        // started QAV with GlobalEnv's ids.
        assertTrue(QAVCaptureStarter.isInit());
        GlobalEnv env = GlobalEnv.getInstance();
        assertFalse(env.getPid().isEmpty());
        assertEquals(env.getPid(), QAV.getPid());
        assertEquals(env.getCid(), QAV.getCid());
        assertEquals(env.getVid(), QAV.getVid());
    }
}
