package com.lantalio.hy.util;

/**
 * Request codes for pages opened for a result, each new one different from the last ones. They stay
 * within 16 bits, as FragmentActivity requires, and above the framework's fixed codes (121, 520).
 */
public class GenerateRequestCode {

    private static final int FIRST = 1000;

    private static int next = FIRST;

    public static synchronized int getRequestCode() {
        int code = next;
        next = next >= 0xFFFF ? FIRST : next + 1;
        return code;
    }
}
