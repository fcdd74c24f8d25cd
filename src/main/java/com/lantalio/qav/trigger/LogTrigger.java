/*
 * Writes custom log entries. log builds a message from a command and a JSON argument string with
 * ProtocolGenerator.set, then writes it through QAVLog.
 */
package com.lantalio.qav.trigger;

import android.content.Context;
import android.text.TextUtils;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

public class LogTrigger extends QTrigger {

    LogTrigger(Context context) {
        super(context);
    }

    /**
     * 设置自定义日志
     *
     * @param cmd
     *         cmd
     * @param argumentJson
     *         argumentJson
     */
    public void log(String cmd, String argumentJson) {
        try {
            // An empty or null argument is only reported at debug level. The message is still
            // built and written.
            if (TextUtils.isEmpty(argumentJson)) {
                Timber.d("set error , message is empty!");
            }
            String msg = ProtocolGenerator.getInstance().set(cmd, argumentJson);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "startFromInside writeLog error [%s]",
                    argumentJson);
        }
    }

}
