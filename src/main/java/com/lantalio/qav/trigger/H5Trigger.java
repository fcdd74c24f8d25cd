/*
 * Logs events from H5 pages: view actions, page jumps, custom log entries and hybrid interactions.
 * Each call formats its input and builds a message tagged ProtocolGenerator.Type.H5 through the
 * ProtocolGenerator singleton. It then writes that message with QAVLog, sending any failure to
 * Timber. set does no writing itself and passes its arguments to the cached LogTrigger.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProcessedText;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

import java.util.List;

public class H5Trigger extends QTrigger {

    H5Trigger(Context context) {
        super(context);
    }

    /**
     * H5页面触发事件
     * @param activityName 发生事件所在的页面
     * @param textInfo 页面文字信息
     * @param viewId 按钮的ids str
     * @param viewName 按钮名称
     * @param fromType 从哪里来
     * @param texts 文字列表，经 formatTexts 格式化后记录
     */
    public void onViewAction(String activityName, String textInfo, String viewId, String viewName, String fromType,
            @ProcessedText List<String> texts) {
        try {
            // The text list is flattened into one string by formatTexts before the message is
            // built. textInfo is passed on as it is.
            String text = ProtocolGenerator.formatTexts(texts);
            String msg = ProtocolGenerator.getInstance().onViewAction(ProtocolGenerator.Type.H5, activityName, textInfo,
                    viewId, viewName, fromType, text);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onViewAction writeLog error [%s,%s,%s,%s,%s]", activityName, textInfo, viewId, viewName,
                    fromType);
        }
    }

    /**
     * H5跳转
     * @param from 来自于什么页面
     * @param to 要去哪里
     */
    public void pageTo(String from, String to) {
        try {
            String msg = ProtocolGenerator.getInstance().pageTo(ProtocolGenerator.Type.H5, from, to);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onViewAction writeLog error [%s,%s]", from, to);
        }
    }


    /**
     * 设置自定义日志
     * 接口参照 LogTrigger.log
     */
    public void set(String cmd, String argumentJson){
        // There is no try block here because LogTrigger.log catches its own Throwables.
        QTrigger.newLogTrigger(mContext).log(cmd, argumentJson);
    }


    /**
     * Hybrid交互事件，各参数以"*"拼接
     * @param parts
     */
    public void hybrid(String... parts) {
        try {
            // A null parts array throws here and is caught below. Zero parts produce an empty
            // string.
            int length = parts.length;
            StringBuilder listInfo = new StringBuilder();
            for (int i = 0 ; i < length ; i++) {
                // Each part is passed through ProtocolGenerator.replace before joining, and "*"
                // goes only between parts. For example, three parts p0, p1, p2 become
                // replace(p0)*replace(p1)*replace(p2), with no trailing separator.
                listInfo.append(ProtocolGenerator.replace(parts[i]));
                if (i != (length - 1)) {
                    listInfo.append("*");
                }
            }
            String msg = ProtocolGenerator.getInstance().hybrid(listInfo.toString());
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "hybrid writeLog error ");
        }
    }
}
