/*
 * Static logging front end that writes nothing to the console. The shorter overloads of each level
 * default the tag to TAG and needSave to true, then reach the three-argument overload. That
 * overload prefixes the tag and, only when needSave is true, queues the line with the LogManager
 * singleton for asynchronous file storage.
 */
package com.melvetro.log;

/**
 * 打印log工具类
 *
 */
public class CLog {

    /**
     * Prepended to every tag, including TAG itself when an overload passes it in, so a default-tag
     * line reads "xiaobei：xiaobei：" before the message.
     */
    private static final String TAG = "xiaobei：";

    public static void v(String msg){
        v(TAG,msg,true);
    }
    /**
     * Also prefixed with TAG twice.
     */
    public static void v(String msg,boolean needSave){
        v(TAG,msg,needSave);
    }
    public static void v(String tag, String msg) {
        v(tag, msg, true);
    }
    /**
     * A null tag becomes TAG alone, and any other tag gets TAG in front with no separator: tag "A"
     * and msg "b" produce "Verbose:xiaobei：Ab". With needSave false the call returns without
     * recording anything.
     */
    public static void v(String tag, String msg, boolean needSave) {
        tag = tag == null ? TAG : TAG + tag;
        if (needSave)
            LogManager.getInstance().writeLog("Verbose:" + tag + msg);
        else return;
    }

    public static void d(String msg){
        d(TAG,msg,true);
    }
    public static void d(String msg,boolean needSave){
        d(TAG,msg,needSave);
    }
    public static void d(String tag, String msg) {
        d(tag, msg, true);
    }
    /**
     * Same shape as v, but the Debug and Info labels end in a fullwidth colon, while Warning and
     * Error use a trailing space.
     */
    public static void d(String tag, String msg, boolean needSave) {
        tag = tag == null ? TAG : TAG + tag;
        if (needSave)
            LogManager.getInstance().writeLog("Debug：" + tag + msg);
        else return;
    }

    public static void i(String msg){
        i(TAG,msg,true);
    }
    public static void i(String msg,boolean needSave){
        i(TAG,msg,needSave);
    }
    public static void i(String tag, String msg) {
        i(tag, msg, true);
    }
    public static void i(String tag, String msg, boolean needSave) {
        tag = tag == null ? TAG : TAG + tag;
        if (needSave)
            LogManager.getInstance().writeLog("Info：" + tag + msg);
        else return;
    }

    public static void w(String msg){
        w(TAG,msg,true);
    }
    public static void w(String msg,boolean needSave){
        w(TAG,msg,needSave);
    }
    public static void w(String tag, String msg) {
        w(tag, msg, true);
    }
    public static void w(String tag, String msg, boolean needSave) {
        tag = tag == null ? TAG : TAG + tag;
        if (needSave)
            LogManager.getInstance().writeLog("Warning " + tag + msg);
        else return;
    }
    public static void e(String msg){
        e(TAG,msg,true);
    }
    public static void e(String msg,boolean needSave){
        e(TAG,msg,needSave);
    }
    public static void e(String tag, String msg) {
        e(tag, msg, true);
    }
    public static void e(String tag, String msg, boolean needSave) {
        tag = tag == null ? TAG : TAG + tag;
        if (needSave)
            LogManager.getInstance().writeLog("Error " + tag + msg);
        else return;
    }

    public static void e(Throwable tr) {
    }
}
