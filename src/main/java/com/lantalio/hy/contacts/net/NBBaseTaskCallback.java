/*
 * Wraps an optional inner TaskCallback and forwards each task event to it unchanged when one is
 * set, otherwise ignoring the event. onMsgEnd also decodes the conductor's result as bytes and
 * logs it as text, after forwarding. A failure anywhere in that end step is logged rather than
 * thrown back to the task framework.
 */
package com.lantalio.hy.contacts.net;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.tools.log.QLog;

public class NBBaseTaskCallback implements TaskCallback {
    TaskCallback mInnerCallback;

    /**
     * With no inner callback, the only effect of any event is the result logging in onMsgEnd.
     */
    public NBBaseTaskCallback(){

    }

    public NBBaseTaskCallback(TaskCallback callback){
        this.mInnerCallback = callback;
    }

    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) {
        if(mInnerCallback != null){
            mInnerCallback.onMsgRequest(conductor, fromCache);
        }
    }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        if(mInnerCallback != null){
            mInnerCallback.onMsgResult(conductor, fromCache);
        }
    }

    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) {
        if(mInnerCallback != null){
            mInnerCallback.onMsgError(conductor, fromCache);
        }
    }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) {
        if(mInnerCallback != null){
            mInnerCallback.onMsgProgress(conductor, fromCache);
        }
    }

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) {
        if(mInnerCallback != null){
            mInnerCallback.onMsgStart(conductor, fromCache);
        }
    }

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) {
        // Catching Throwable also covers exceptions thrown by the inner callback's onMsgEnd, so
        // they are logged instead of propagating.
        try{
            if(mInnerCallback != null){
                mInnerCallback.onMsgEnd(conductor, fromCache);
            }

            // Assumes the result is a byte array decoded with the platform default charset; a null
            // or non-byte[] result throws and lands in the catch.
            String result = new String((byte[]) conductor.getResult());
            QLog.d("NbmpNetResult", result);
        }catch (Throwable t){
            QLog.e(t);
        }
    }

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) {
        if(mInnerCallback != null){
            mInnerCallback.onMsgCancel(conductor, fromCache);
        }
    }

    @Override
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) {
        if(mInnerCallback!=null){
            mInnerCallback.onMsgCacheHit(conductor, fromCache);
        }
    }
}
