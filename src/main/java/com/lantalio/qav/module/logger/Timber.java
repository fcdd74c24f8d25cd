/*
 * Each d, i or e call walks the planted trees in order, and each tree formats the message itself
 * and emits it under the fixed tag QAV, so with no tree planted nothing is logged. plant checks
 * only for null, so a tree planted twice logs every line twice.
 */
package com.lantalio.qav.module.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * QAV's logger: each message goes to every planted tree. A message with arguments is formatted
 * with String.format first.
 */
public final class Timber {

    /**
     * Copy-on-write lets plant add a tree while another thread is iterating in log, without a
     * ConcurrentModificationException.
     */
    private static final List<Tree> FOREST = new CopyOnWriteArrayList<Tree>();

    private Timber() {
    }

    /**
     * A place where log lines go.
     */
    public static abstract class Tree {

        protected abstract void log(int priority, String tag, String message, Throwable t);

        void prepareLog(int priority, Throwable t, String message, Object... args) {
            if (message != null && args != null && args.length > 0) {
                try {
                    // For example, d("%d items", "x") throws inside String.format, so the line
                    // reads "%d items".
                    message = String.format(message, args);
                } catch (Exception e) {
                    // keeps the unformatted message
                }
            }
            if (t != null) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                // The stack trace goes on its own line after the message, and with no message the
                // line is the trace alone.
                message = (message == null ? "" : message + "\n") + sw;
            }
            log(priority, "QAV", message, t);
        }
    }

    /**
     * Writes to logcat.
     */
    public static class DebugTree extends Tree {

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Log.println(priority, tag, message == null ? "null" : message);
        }
    }

    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        FOREST.add(tree);
    }

    public static void d(String message, Object... args) {
        // d, i and the first e pass a null throwable, so no stack trace is added to their lines.
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    private static void log(int priority, Throwable t, String message, Object... args) {
        for (Tree tree : FOREST) {
            tree.prepareLog(priority, t, message, args);
        }
    }
}
