/*
 * PluginManager finds these four public one-argument methods by name. Each reads its fields from
 * the request's data with optString, so a missing field becomes an empty string. It hands them to
 * a fresh H5 trigger on the QAV context, then acknowledges the page. A missing data object counts
 * as empty, and a missing array gives an empty list.
 */
package com.lantalio.qav.webview.qav;

import android.text.TextUtils;

import com.lantalio.qav.QAV;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.qav.webview.ContextParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the pages' capture scripts (qav_v1.js, qav_look_v1.js) report, through the H5
 * trigger. Handlers: onViewAction {page, textInfo, viewId, viewName, fromType, texts[]},
 * pageTo {from, to}, set {cmd, json}, hybrid {args[]}.
 */
public class QavPlugin {

    public void onViewAction(ContextParam param) {
        JSONObject data = data(param);
        QTrigger.newH5Trigger(QAV.getContext()).onViewAction(data.optString("page"), data.optString("textInfo"),
                data.optString("viewId"), data.optString("viewName"), data.optString("fromType"),
                strings(data.optJSONArray("texts")));
        ok(param);
    }

    public void pageTo(ContextParam param) {
        JSONObject data = data(param);
        QTrigger.newH5Trigger(QAV.getContext()).pageTo(data.optString("from"), data.optString("to"));
        ok(param);
    }

    public void set(ContextParam param) {
        JSONObject data = data(param);
        QTrigger.newH5Trigger(QAV.getContext()).set(data.optString("cmd"), data.optString("json"));
        ok(param);
    }

    public void hybrid(ContextParam param) {
        List<String> args = strings(data(param).optJSONArray("args"));
        // An absent args array passes a zero-length array, not null.
        QTrigger.newH5Trigger(QAV.getContext()).hybrid(args.toArray(new String[args.size()]));
        ok(param);
    }

    private static JSONObject data(ContextParam param) {
        return param.data == null ? new JSONObject() : param.data;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString takes each item as text, so numbers are converted as well.
            list.add(array.optString(i));
        }
        return list;
    }

    private static void ok(ContextParam param) {
        // No answer is sent when the request has no callback id or no bridge.
        if (!TextUtils.isEmpty(param.id) && param.bridge != null) {
            param.bridge.response(param.id, true, 0, "", null, param.hyView);
        }
    }
}
