package com.lantalio.libtask;

/**
 * Hears the events of a conductor that ChiefGuard runs: onMsgStart and onMsgRequest, then
 * onMsgResult or onMsgError, then onMsgEnd. The events arrive on the worker thread that runs the
 * conductor, not on the thread that queued it.
 */
public interface TaskCallback {

    void onMsgRequest(AbsConductor conductor, boolean fromCache);

    void onMsgResult(AbsConductor conductor, boolean fromCache);

    void onMsgError(AbsConductor conductor, boolean fromCache);

    void onMsgProgress(AbsConductor conductor, boolean fromCache);

    void onMsgStart(AbsConductor conductor, boolean fromCache);

    void onMsgEnd(AbsConductor conductor, boolean fromCache);

    void onMsgCancel(AbsConductor conductor, boolean fromCache);

    void onMsgCacheHit(AbsConductor conductor, boolean fromCache);
}
