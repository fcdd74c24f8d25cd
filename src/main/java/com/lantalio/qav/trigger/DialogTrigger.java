/*
 * Records a click on an AlertDialog button as a log line. onClick finds the button from the dialog
 * and the which index, asks the ProtocolGenerator singleton to build the message from the action
 * name, button and dialog, and writes it through QAVLog.
 */
package com.lantalio.qav.trigger;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Button;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

public class DialogTrigger extends QTrigger {

    private static final String ACTION_ON_CLICK = "onClick";

    /**
     * A static lock shared by every DialogTrigger instance, so building and writing dialog-click
     * messages runs one thread at a time.
     */
    private static Object mLocked = new Object();

    DialogTrigger(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void onClick(DialogInterface dialog, int which) {
        // DialogInterface has no getButton, so any dialog that is not an AlertDialog is ignored.
        if (dialog == null || !(dialog instanceof AlertDialog)) {
            return;
        }
        AlertDialog alertDialog = (AlertDialog) dialog;
        // getButton returns null when which is not a button the dialog has, and then nothing is
        // logged.
        final Button button = alertDialog.getButton(which);
        if (button != null) {
            synchronized (mLocked) {
                try {
                    String logMsg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_CLICK, button, alertDialog);
                    QAVLog.getInstance(mContext).writeLog(logMsg);
                } catch (Throwable e) {
                    Timber.e(e, "onViewActionByTransform writeLog error");
                }
            }
        }
    }

}
