/*
 * Robolectric tests of LogManager and CLog. Lines are written on a HandlerThread into a .log file
 * in the files dir's xiaobeiCooperationLogs folder. That file is packed, under its name plus
 * .packed with a ^^^ ending, once it passes forty kilobytes or thirty seconds of age. Packed files
 * are posted as JSON to a backend and removed once sent. The backend process is started once for
 * the class, and each test that uploads points EnvUtils at it. Before each test the singleton's
 * thread is stopped and the singleton cleared by reflection; reflection is also used to idle the
 * log thread's looper and to age the current file.
 */
package com.melvetro.log;

import android.content.Intent;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.contacts.EnvUtils;
import com.melvetro.activity.StartActivity;
import com.melvetro.standin.BackendForTests;
import com.melvetro.utils.FileUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /**
     * Shared by all tests; started once before the first and destroyed after the last.
     */
    private static BackendForTests backend;
    private File logDir;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendForTests.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * The LogManager singleton outlives a test, while each test's app has a files dir of its own:
     * the one there is stops, and the next CLog line or getInstance makes one for this app.
     */
    @Before
    public void freshLogManager() throws Exception {
        HandlerThread thread = (HandlerThread) field("mHandlerThread").get(LogManager.getInstance());
        // quitSafely lets already queued messages run, and join waits for the thread to end before
        // the singleton is dropped.
        thread.quitSafely();
        thread.join();
        // A static field, so the target object is null.
        field("mSingleInstance").set(null, null);
        logDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xiaobeiCooperationLogs");
        // An empty suffix lists every file, so files left by an earlier test are removed.
        for (File file : files("")) {
            file.delete();
        }
    }

    @After
    public void reset() {
        // The custom server URL is a static setting, so it is reset after each test to keep it
        // from reaching the next.
        EnvUtils.setCustomServerUrl(null);
    }

    /**
     * Reflective access to a private LogManager field by name; a renamed field makes this throw
     * NoSuchFieldException.
     */
    private static Field field(String name) throws Exception {
        Field field = LogManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Waits until the log thread has handled what was queued before. */
    private static void idleLogThread() throws Exception {
        HandlerThread thread = (HandlerThread) field("mHandlerThread").get(LogManager.getInstance());
        shadowOf(thread.getLooper()).idle();
    }

    /**
     * Files whose names end in nameEnd, or an empty list while the folder does not exist and
     * listFiles gives null.
     */
    private List<File> files(String nameEnd) {
        List<File> list = new ArrayList<>();
        File[] all = logDir.listFiles();
        for (File file : all == null ? new File[0] : all) {
            if (file.getName().endsWith(nameEnd)) {
                list.add(file);
            }
        }
        return list;
    }

    @Test
    public void clogLinesLandInTheLogFileWhichIsPackedPastFortyKilobytes() throws Exception {
        // One short line gives one .log file ending in the level, tag and message as formatted,
        // and nothing is packed yet.
        CLog.d("Tag", "hello");
        idleLogThread();
        List<File> logs = files(".log");
        assertEquals(1, logs.size());
        assertTrue(FileUtils.readFromFile(logs.get(0).getPath()).endsWith("Debug：xiaobei：Taghello"));
        assertTrue(files(".packed").isEmpty());

        // 41 × 1024 = 41984 characters, past forty kilobytes: the file holding both lines is
        // packed under its name plus .packed, ends with ^^^, and one .log file remains.
        char[] big = new char[41 * 1024];
        Arrays.fill(big, 'x');
        CLog.i("Tag", new String(big));
        idleLogThread();
        List<File> packed = files(".packed");
        assertEquals(1, packed.size());
        assertEquals(logs.get(0).getName() + ".packed", packed.get(0).getName());
        String text = FileUtils.readFromFile(packed.get(0).getPath());
        assertTrue(text.contains("Taghello") && text.contains("Info：xiaobei：Tagxxx") && text.endsWith("xx^^^"));
        assertEquals(1, files(".log").size());
    }

    /** Moves the current file's creation back by the given time, as if it had been written then. */
    private static void age(long millis) throws Exception {
        // Subtracting from mCurrentFileCreateTime makes the file look older without waiting; calls
        // add up, so 29 s and then 2 s make 31 s.
        Field created = field("mCurrentFileCreateTime");
        LogManager manager = LogManager.getInstance();
        created.setLong(manager, created.getLong(manager) - millis);
    }

    @Test
    public void theLogFileIsPackedOnceOlderThanThirtySeconds() throws Exception {
        CLog.w("Tag", "first");
        idleLogThread();
        // At 29 seconds the second line still goes into the same unpacked file.
        age(29 * 1000);
        CLog.e("Tag", "second");
        idleLogThread();
        assertTrue(files(".packed").isEmpty());

        // At 31 seconds the third line is written first and the file, holding all three lines in
        // order, is packed after it.
        age(2 * 1000);
        CLog.e("Tag", "third");
        idleLogThread();
        List<File> packed = files(".packed");
        assertEquals(1, packed.size());
        assertTrue(FileUtils.readFromFile(packed.get(0).getPath()).endsWith("Warning xiaobei：TagfirstError xiaobei：Tagsecond"
                + "Error xiaobei：Tagthird^^^"));
    }

    @Test
    public void logServiceAsStartActivityStartsItUploadsFivePackedFilesAndDeletesThem() throws Exception {
        // Points uploads at the backend started for the class.
        EnvUtils.setCustomServerUrl(backend.serverUrl());
        // seven files left from an earlier run: the LogManager packs them when it starts
        for (int i = 1; i <= 7; i++) {
            FileUtils.writeToFile(logDir.getPath(), "old" + i + ".log", "line " + i, false);
        }
        // Creating StartActivity is expected to start LogService; Robolectric only records started
        // services, so the service is created and given a start command by hand.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).create().get();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LogService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LogService.class, service).create().startCommand(0, 1);

        // The upload runs on its own thread, so this polls in real time, up to 200 × 100 ms = 20
        // seconds, until at most two packed files are left.
        for (int i = 0; i < 200 && files(".packed").size() > 2; i++) {
            Thread.sleep(100);
        }
        List<File> left = files(".packed");
        assertEquals(2, left.size());
        List<String> sent = new ArrayList<>();
        // Each kept request must be a JSON POST to /gather/behavior whose first logs entry holds,
        // in its data string, the content of one packed file.
        for (BackendForTests.Received request : backend.received()) {
            assertEquals("POST /gather/behavior", request.method + " " + request.path);
            assertEquals("application/json", request.header("Content-Type"));
            JSONObject body = JSON.parseObject(request.body);
            assertEquals("client", body.getString("from"));
            JSONObject log = JSON.parseObject(body.getJSONArray("logs").getString(0));
            assertEquals("cooperation_android", log.getString("project"));
            assertEquals("android_app", log.getString("from"));
            sent.add(JSON.parseObject(log.getString("data")).getString("content"));
        }
        // Five files were sent; with the two left added, each of the seven lines must appear
        // exactly once, so none is sent twice or lost.
        assertEquals(5, sent.size());
        for (File file : left) {
            sent.add(FileUtils.readFromFile(file.getPath()));
        }
        for (int i = 1; i <= 7; i++) {
            int found = 0;
            for (String content : sent) {
                found += content.equals("line " + i + "^^^") ? 1 : 0;
            }
            assertEquals("line " + i, 1, found);
        }
    }

    @Test
    public void aFailedUploadKeepsTheFile() throws Exception {
        // Binds a free port and closes it at once, so connecting to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        EnvUtils.setCustomServerUrl("https://127.0.0.1:" + closedPort + "/app/home/index?hybridid=nb_imall");
        FileUtils.writeToFile(logDir.getPath(), "old.log", "line", false);
        // Expected to pack old.log and try to send it.
        LogManager.getInstance().postUploadLogs();

        boolean failed = false;
        // Polls up to 20 seconds for a QLog entry carrying a ConnectException, showing the upload
        // was tried and failed.
        for (int i = 0; i < 200 && !failed; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QLog")) {
                failed |= item.throwable instanceof ConnectException;
            }
        }
        assertTrue(failed);
        // A short extra wait gives any removal after the failure time to happen before the packed
        // file is checked.
        Thread.sleep(300);
        assertTrue(new File(logDir, "old.log.packed").exists());
    }
}
