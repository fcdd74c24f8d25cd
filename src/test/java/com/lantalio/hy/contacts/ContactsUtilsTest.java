/*
 * Covers the contacts helpers. Login state and user number are read from cookies set on
 * EnvUtils.SERVER_URL. The current call info is kept in local storage. The hy scheme URI wraps a
 * page URL. ThreadManager runs and cancels tasks. GZIP writes text to a file.
 */
package com.lantalio.hy.contacts;

import android.net.Uri;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsUtilsTest {

    @Test
    public void cookiesGiveU01LoginStateAndUserNo() {
        // With no cookies yet, getU01 gives null while getUserNo gives "".
        assertNull(EnvUtils.getU01());
        assertFalse(HyUtils.isCooperationLogined());
        assertEquals("", HyUtils.getUserNo());

        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(EnvUtils.SERVER_URL, "QN1=q");
        cookies.setCookie(EnvUtils.SERVER_URL, "U01=u1");
        cookies.setCookie(EnvUtils.SERVER_URL, "SC103=1001");
        assertEquals("u1", EnvUtils.getU01());
        // getU01FromCookie parses a header string: U01 first with pairs after it gives its value,
        // and U01 last with no value gives "".
        assertEquals("solo9", EnvUtils.getU01FromCookie("U01=solo9; a=1"));
        assertEquals("", EnvUtils.getU01FromCookie("a=1; U01="));
        // With QN1, U01 and SC103 set, the cooperation login holds but the hy login does not;
        // adding SC8 below turns the hy login on.
        assertTrue(HyUtils.isCooperationLogined());
        assertFalse(HyUtils.isHyLogined());
        cookies.setCookie(EnvUtils.SERVER_URL, "SC8=s");
        assertTrue(HyUtils.isHyLogined());

        assertEquals("1001", HyUtils.getCookieByKey("SC103"));
        // A missing cookie key yields "" rather than null.
        assertEquals("", HyUtils.getCookieByKey("SC9"));
        // no stored user number: the SC103 cookie
        assertEquals("1001", HyUtils.getUserNo());
        // Once a user number is stored, it takes the place of the SC103 value "1001".
        HyUtils.setUserNo("2002");
        assertEquals("2002", HyUtils.getUserNo());

        assertEquals("helper.host.example", EnvUtils.getHost());
    }

    @Test
    public void localStorageKeepsTheCallInfo() {
        // The stored JSON string comes back parsed; after reset it is an empty object, not null.
        // After remove, the default "d" is returned.
        HyUtils.saveToLocalStorage(HyUtils.CURRENT_CALL_INFO, "{\"callId\":\"c1\"}");
        assertEquals("c1", HyUtils.getCurrentCallInfoFromLocalStorage().getString("callId"));
        HyUtils.resetCurrentCallLocalStroage();
        assertTrue(HyUtils.getCurrentCallInfoFromLocalStorage().isEmpty());
        HyUtils.removeFromLocalStorage(HyUtils.CURRENT_CALL_INFO);
        assertEquals("d", HyUtils.getFromLocalStorage(HyUtils.CURRENT_CALL_INFO, "d"));
    }

    @Test
    public void hySchemeCarriesTheUrlWithHybridIdBeforeTheFragment() {
        // The input has query x=1 and fragment #/tab. hybridid and loadview must go into the query
        // before the fragment, or they would fall inside the fragment. The whole result travels as
        // the decoded url parameter.
        Uri scheme = Uri.parse(HyUtils.generateHyScheme("https://h.example/app/page?x=1#/tab"));
        assertEquals("nbmpaphone", scheme.getScheme());
        assertEquals("hy", scheme.getHost());
        assertEquals("https://h.example/app/page?x=1&hybridid=nb_imall&loadview=hold#/tab", scheme.getQueryParameter("url"));
        assertEquals("navibar-normal", scheme.getQueryParameter("type"));
        assertEquals("nb_imall_index", scheme.getQueryParameter("name"));
        assertEquals("#F0F3F5", com.alibaba.fastjson.JSON.parseObject(scheme.getQueryParameter("navigation"))
                .getJSONObject("color").getString("backgroundColor"));
    }

    @Test
    public void threadManagerRunsAndCancelsTasks() throws Exception {
        ThreadManager manager = ThreadManager.getInstance();
        Future<?> value = manager.addTask(new Callable<String>() {
            @Override
            public String call() {
                return "done";
            }
        });
        // The timeout makes a stuck pool fail the test after 5 s instead of hanging it.
        assertEquals("done", value.get(5, TimeUnit.SECONDS));

        // started makes sure the task is running before cancelAllTasks. interrupted proves the
        // cancel interrupted the running thread instead of only marking the future.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        Future<?> blocking = manager.addTask(new Runnable() {
            @Override
            public void run() {
                started.countDown();
                try {
                    // The 20 s sleep outlasts every 5 s wait, so interrupted can only count down
                    // in time through an interrupt.
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        manager.cancelAllTasks();
        assertTrue(blocking.isCancelled());
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void gzipWritesTheDataCompressed() throws Exception {
        // GZIP returns the written file's path. Reading it back through GZIPInputStream and
        // comparing with mixed Chinese and ASCII text checks the round trip.
        String path = ZipUtils.GZIP("通讯录 contacts", "contacts.gz");
        InputStream in = new GZIPInputStream(new FileInputStream(path));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        // Reads in 256-byte chunks until read returns -1 at end of stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        assertEquals("通讯录 contacts", new String(out.toByteArray()));
    }
}
