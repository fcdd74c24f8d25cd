package com.lantalio.qav.uelog;

import android.content.Context;
import android.text.TextUtils;

import com.lantalio.qav.QAV;

import org.json.JSONException;
import org.json.JSONObject;

import qunar.lego.utils.Goblin;

/**
 * The sender of every app but com.Qunar: uploads like QunarSender, with a "c" part made from
 * QAV's own pid, cid and vid.
 */
public class DefaultSender extends QunarSender {

    @Override
    protected String getCparam(Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("pid", QAV.getPid());
            obj.put("cid", QAV.getCid());
            obj.put("vid", TextUtils.isEmpty(mVid) ? QAV.getVid() : mVid);
            obj.put("ke", String.valueOf(System.currentTimeMillis()));
            obj.put("v", Goblin.version());
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
