/*
 * Logs events from ReactNative pages. View actions and page jumps are built with
 * ProtocolGenerator.Type.ReactNative and written through QAVLog, catching any Throwable.
 * textSnapshot and set do no writing of their own: they format or pass their input to the cached
 * EventTrigger and LogTrigger, which handle their own errors. Messages here follow the same steps
 * as the H5 trigger and differ only in the type tag.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProcessedText;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

import java.util.List;

public class ReactNativeTrigger extends QTrigger {

    ReactNativeTrigger(Context context) {
        super(context);
    }

    /**
     * ReactNative页面触发事件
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
            // The text list is flattened by formatTexts, while textInfo goes through unchanged.
            String text = ProtocolGenerator.formatTexts(texts);
            String msg = ProtocolGenerator.getInstance().onViewAction(ProtocolGenerator.Type.ReactNative, activityName,
                    textInfo, viewId, viewName, fromType, text);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onViewAction writeLog error [%s,%s,%s,%s,%s]", activityName, textInfo, viewId, viewName,
                    fromType);
        }
    }

    /**
     * ReactNative页面跳转
     * @param from 来自于什么页面
     * @param to 要去哪里
     */
    public void pageTo(String from, String to) {
        try {
            String msg = ProtocolGenerator.getInstance().pageTo(ProtocolGenerator.Type.ReactNative, from, to);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            // The from and to pages are included so a failed jump record can be traced.
            Timber.e(e, "onViewAction writeLog error [%s,%s]", from, to);
        }
    }

    /**
     * 页面文本采集，文字列表经 formatTextsForPage 格式化后交给全局事件触发器记录
     */
    public void textSnapshot(String activityName, List<String> texts) {
        // Formatting happens outside any try block here. Errors after this point are caught inside
        // EventTrigger.textSnapshot.
        String infoList = ProtocolGenerator.formatTextsForPage(texts);
        QTrigger.newAppEventTrigger(mContext).textSnapshot(activityName, infoList);
    }


    /**
     * 设置自定义日志
     * 接口参照 LogTrigger.log
     */
    public void set(String cmd, String argumentJson){
        // Same delegation as the H5 trigger. LogTrigger.log catches its own errors.
        QTrigger.newLogTrigger(mContext).log(cmd, argumentJson);
    }


}
