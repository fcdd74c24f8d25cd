package com.lantalio.qav.uelog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes ids usable as View tag keys. They look like resource ids of package 0x7E, so they never
 * clash with the app's (0x7F) or the framework's (0x01) ids.
 */
public class IDUtils {

    private static final AtomicInteger NEXT = new AtomicInteger(0x7EFF0001);

    public static int fakeGenId() {
        return NEXT.getAndIncrement();
    }
}
