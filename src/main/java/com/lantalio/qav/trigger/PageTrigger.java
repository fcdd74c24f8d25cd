/*
 * Logs native page jumps and scheme jumps, both tagged ProtocolGenerator.Type.Native. Before
 * either is recorded, the first call in the process logs an app start event through the cached
 * EventTrigger, so a start record comes before the first page record. activityTo also stores the
 * referrer as the current page id in BossID before building its message.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.BossID;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

public class PageTrigger extends QTrigger {
    /**
     * A process-wide flag that is cleared once the start event has been triggered.
     */
    private static boolean isFirst = true;

    PageTrigger(Context context) {
        super(context);
    }

    /**
     * 原生页面跳转，referrer 同时设为当前页面id
     */
    public void activityTo(final String from, final String to, final String data, final String referrer) {
        triggerAppEventStart(mContext);

        try {
            // The referrer becomes the page id even if building or writing the message fails
            // afterwards.
            BossID.setPageId(referrer);
            String msg = ProtocolGenerator.getInstance().pageTo(ProtocolGenerator.Type.Native, from, to, data, referrer);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "activityTo writeLog error [%s,%s,%s,%s]", from, to, data, referrer);
        }
    }

    /**
     * scheme跳转
     */
    public void schemeTo(String from, String to) {
        triggerAppEventStart(mContext);

        try {
            String msg = ProtocolGenerator.getInstance().pageTo(ProtocolGenerator.Type.Native, from, to);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "schemeTo writeLog error [%s,%s]", from, to);
        }
    }

    private static void triggerAppEventStart(Context context) {
        // The outer test skips locking after the first call. The inner test, under the class lock,
        // keeps two concurrent first calls from both logging a start.
        if (isFirst) {
            synchronized (PageTrigger.class) {
                if (isFirst) {
                    QTrigger.newAppEventTrigger(context).start();
                    isFirst = false;
                }
            }
        }
    }

}
