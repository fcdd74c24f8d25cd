/*
 * Writes app-wide lifecycle and content events to the QAV log. Each method builds one message with
 * the ProtocolGenerator singleton and hands it to QAVLog for the application context. start and
 * restart differ only in the start type (NEW vs RECOVER), and end and pause only in the end type
 * (KILL vs SWITCH). Every method catches any Throwable and reports it through Timber, so callers
 * never see a failure. PageTrigger calls start once, on the first page jump in the process.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProcessedText;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

/**
 * 全局性事件埋点
 */
public class EventTrigger extends QTrigger {

    EventTrigger(Context context) {
        super(context);
    }

    /**
     * 记录新启动事件
     */
    public void start() {
        try {
            String msg = ProtocolGenerator.getInstance().start(ProtocolGenerator.StartType.NEW);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "start writeLog error");
        }
    }

    /**
     * 记录恢复场景的启动事件
     */
    public void restart() {
        try {
            String msg = ProtocolGenerator.getInstance().start(ProtocolGenerator.StartType.RECOVER);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "restart writeLog error");
        }
    }

    /**
     * 记录退出事件
     */
    public void end() {
        try {
            // KILL marks the app exiting, while pause below uses SWITCH for leaving without
            // exiting.
            String msg = ProtocolGenerator.getInstance().end(ProtocolGenerator.EndType.KILL);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "end writeLog error");
        }
    }

    /**
     * 记录切换离开事件
     */
    public void pause() {
        try {
            String msg = ProtocolGenerator.getInstance().end(ProtocolGenerator.EndType.SWITCH);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "pause writeLog error");
        }
    }

    /**
     * 页面文本采集
     * @param page 页面
     * @param textInfo textInfo 文本信息
     */
    public void textSnapshot(String page, @ProcessedText String textInfo) {
        try {
            String msg = ProtocolGenerator.getInstance().textSnapshot(page, textInfo);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            // Page and text are put in the error log so a failed snapshot can be traced to its
            // input.
            Timber.e(e, "textSnapshot writeLog error[%s,%s]", page, textInfo);
        }
    }

    /**
     * Builds a push-type message from the raw push content and writes it. Unlike textSnapshot, the
     * argument carries no ProcessedText marker.
     */
    public void pushMessage(String pushMessage) {
        try {
            String msg = ProtocolGenerator.getInstance().push(pushMessage);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "pushMessage writeLog error[%s]", pushMessage);
        }
    }

}
