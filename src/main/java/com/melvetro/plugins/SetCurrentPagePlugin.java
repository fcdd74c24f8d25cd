/*
 * Handles the JS plugin call insur.setCurrentPage and shows a toast on every call. It reads "page"
 * from the call's context data and rebroadcasts it app-wide as an Intent with action
 * "setCurrentPage" and an int extra "page". A missing context or page answers the JS side with
 * error code 0.
 */
package com.melvetro.plugins;

import android.content.Intent;

import com.melvetro.utils.CooperationUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * 跳转页面插件
 */

public class SetCurrentPagePlugin implements HyPlugin {


    @Override
    public void onCreate() {

    }

    @PluginAnnotation(name = "insur.setCurrentPage")
    @Override
    public void receiveJsMsg(JSResponse response,String pluginName) {
        CooperationUtils.CToast("调用插件成功 插件名："+pluginName);
        ContextParam contextParam =response.getContextParam();
        if(null != contextParam){
            String page = contextParam.data.getString("page");
            if(null != page){
                Intent intent = new Intent("setCurrentPage");
                // page must be a decimal integer string such as "2"; other text makes
                // Integer.parseInt throw before the broadcast. The success path sends no reply
                // through response.
                intent.putExtra("page",Integer.parseInt(page));
                QApplication.getContext().sendBroadcast(intent);
            }else{
                response.error(0,"跳转页面失败",null);
            }
        }else{
            response.error(0,"跳转页面失败",null);
        }

    }

    @Override
    public void onDestory() {
    }
}
