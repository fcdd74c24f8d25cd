/*
 * Handles five general JS calls: checking which handler names a page may use, opening a location
 * in a map app, returning environment IDs, and writing to or reading from the system clipboard.
 * receiveJsMsg dispatches by exact handler name to one method each, and each method replies
 * through the JSResponse it receives. openLocation stores the web view's context in a field before
 * dispatch, because isAppInstalled reads that field to query installed packages. checkJsApi
 * decides availability from the page host and the web view type through getAllowHandlerNameList.
 */
package com.lantalio.hy.plugin.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.hy.constants.Hosts;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.PluginManager;
import com.lantalio.hy.util.AdAllowHandlerName;
import com.lantalio.hy.util.LogUtil;

import java.util.List;

/**
 * 通用相关JS API
 *
 */
public class CommPlugin implements HyPlugin {
    /**
     * Set only by openLocation and read by isAppInstalled, so isAppInstalled depends on
     * openLocation having run first.
     */
    private Context context;
    /**
     * Label attached to the clip written by copyToClipboard.
     */
    private static String CLIPBOARD_LABEL = "hy_clipboard_label";

    /**
     * 检查当前Web上传uri是否在jsapi列表里
     *
     * @param jsResponse
     */
    public void checkJsApi(JSResponse jsResponse) {
        ContextParam contextParam = jsResponse.getContextParam();
        // Without a context parameter no reply is sent.
        if (contextParam == null) {
            return;
        }
        LogUtil.i("checkJsApi"," params"+contextParam.data.toString());
        try {
            //需要检查的jsApiList
            JSONArray jsonArray = contextParam.data.getJSONArray("jsApiList");
            //回调的数据，表示检查结果
            JSONObject checkResult = new JSONObject();
            String uri = contextParam.hyView.getUrl(); //获取当前web页面的uri
            // A page with no URL or no host gets no reply.
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            String host = Uri.parse(uri).getHost(); //取uri的host
            if (TextUtils.isEmpty(host)) {
                return;
            }
            // Each non-empty name in jsApiList maps to true or false; a repeated name keeps one
            // key. A missing jsApiList makes the loop throw, answered with 10011.
            List<String> contains = getAllowHandlerNameList(contextParam.hyView, host);
            String name;
            for (int i = 0; i < jsonArray.size(); i++) {
                name = jsonArray.getString(i);
                if (!TextUtils.isEmpty(name)) {
                    if (contains.contains(name)) {
                        checkResult.put(name, true);
                    } else {
                        checkResult.put(name, false);
                    }
                }
            }
            jsResponse.success(checkResult);
        } catch (Exception e) {
            jsResponse.error(10011, "发生异常", null);
            LogUtil.e(e);
        }
    }

    /**
     * Hosts known to Hosts.hasHost may use every handler the plugin manager registered; any other
     * host gets only the ad allow list. Then the ad-browser reject list or the normal reject list
     * is removed, depending on the web view type.
     */
    private List<String> getAllowHandlerNameList(IHyWebView hyWebView, String host) {
        PluginManager pluginManager = hyWebView.getProject().getPluginManager();
        List<String> result;
        if (Hosts.hasHost(host)) {
            result = pluginManager.getHandlerNameInfo();
        } else {
            result = AdAllowHandlerName.getInstance().getList();
        }

        if (hyWebView.getHyWebViewInfo().isADBrowser()) {
            //在白名单中的接口，屏蔽掉拒绝调用的handler，这样调用check判断的时候就会返回false了
            result.removeAll(AdAllowHandlerName.getInstance().getRejectList());
        } else {
            result.removeAll(AdAllowHandlerName.getInstance().getNormalRejectList());
        }
        return result;
    }


    public void openLocation(JSResponse jsResponse) {
        ContextParam contextParam = jsResponse.getContextParam();
        if (contextParam == null) {
            return;
        }
        // Must be assigned before dispatch, which calls isAppInstalled on this field.
        context = contextParam.hyView.getContext();
        try {
            // Missing data or a failed activity start is answered with 10011.
            dispatch(contextParam.data, jsResponse);
        } catch (Exception e) {
            jsResponse.error(10011, "打开手机地图失败！", null);
            LogUtil.e(e);
        }
    }

    /**
     * Names are compared exactly; any other name gets no reply.
     */
    @PluginAnnotation(name = "checkJsApi|openLocation|getIDs|tool.setClipboard|tool.getClipboard")
    @Override
    public void receiveJsMsg(JSResponse jsResponse, String handlerName) {
        //检查js api
        if ("checkJsApi".equals(handlerName)) {
            checkJsApi(jsResponse);
        } else if ("openLocation".equals(handlerName)) {
            //打开地图
            openLocation(jsResponse);
        } else if ("getIDs".equals(handlerName)) {
            //获取应用的各个id
            getIDs(jsResponse);
        } else if ("tool.setClipboard".equals(handlerName)) {
            //复制内容到剪贴板
            copyToClipboard(jsResponse);
        } else if ("tool.getClipboard".equals(handlerName)) {
            //获取剪贴板内容
            getClipboard(jsResponse);
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    /**
     * 获取应用的vid、cid、gid、pid
     * @param jsResponse
     */
    private void getIDs(JSResponse jsResponse) {
        try {
            // The four IDs come straight from GlobalEnv; any failure reading them is answered with
            // 10011.
            GlobalEnv globalEnv = GlobalEnv.getInstance();
            JSONObject obj = new JSONObject();
            obj.put("vid", globalEnv.getVid());
            obj.put("cid", globalEnv.getCid());
            obj.put("gid", globalEnv.getGid());
            obj.put("pid", globalEnv.getPid());
            jsResponse.success(obj);
        } catch (Exception e) {
            jsResponse.error(10011, "获取ID失败", null);
            LogUtil.e(e);
        }
    }

    /**
     * 复制内容到剪贴板
     * @param jsResponse
     */
    private void copyToClipboard(JSResponse jsResponse) {
        ContextParam contextParam = jsResponse.getContextParam();
        if (contextParam == null) {
            return;
        }
        try {
            JSONObject data = contextParam.data;
            // The key only has to be present, so a content key holding null still passes this
            // check.
            if (data == null || data.isEmpty() || !data.containsKey("content")) {
                jsResponse.error(10004, "参数错误", null);
                return;
            }
            String content = data.getString("content");
            Context context = contextParam.hyView.getContext();
            // The clip replaces whatever the system clipboard held before.
            ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(CLIPBOARD_LABEL, content);
            manager.setPrimaryClip(clipData);
            jsResponse.success(null);
        } catch (Exception e) {
            jsResponse.error(10011, "复制到剪切板失败", null);
            LogUtil.e(e);
        }
    }

    /**
     * 获取复制内容
     * @param jsResponse
     */
    private void getClipboard(JSResponse jsResponse) {
        ContextParam contextParam = jsResponse.getContextParam();
        if (contextParam == null) {
            return;
        }
        try {
            Context context = contextParam.hyView.getContext();
            ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = manager.getPrimaryClip();
            // An empty clipboard or a first item without text throws here, which is answered with
            // 10011 instead of empty content.
            String content = clipData.getItemAt(0).getText().toString();
            JSONObject obj = new JSONObject();
            obj.put("content", content);
            jsResponse.success(obj);
        } catch (Exception e) {
            jsResponse.error(10011, "获取剪切板内容失败", null);
            LogUtil.e(e);
        }
    }

    /**
     * 跳转到地图页
     * @param data
     * @param jsResponse
     */
    private void dispatch(JSONObject data, JSResponse jsResponse) {
        // The generic geo format is the default; the first installed of the two map packages,
        // checked in order, swaps in that app's marker format.
        String uriFormatPrefix = "geo:0,0?q=%1$s,%2$s(%3$s)";
        String uriFormatPrefixBaidu="baidumap://map/marker?location=%1$s,%2$s&title=%3$s&content=%4$s&traffic=on";
        String uriFormatPrefixTencent="qqmap://map/marker?marker=coord:%1$s,%2$s;title:%3$s;addr:%4$s";
        if(isAppInstalled("com.baidu.BaiduMap")){ //如果手机上安装了百度地图APP，则使用百度地图打开
            uriFormatPrefix = uriFormatPrefixBaidu;
        }
        else if(isAppInstalled("com.tencent.map")){ //如果手机上安装了腾讯地图APP，则使用腾讯地图打开
            uriFormatPrefix = uriFormatPrefixTencent;
        }

        // All values are read as strings; unless latitude and longitude are both non-empty, the
        // bare "geo:" URI is opened.
        String name = data.getString("name");
        String latitude = data.getString("latitude");
        String longitude = data.getString("longitude");
        Uri uri = Uri.parse("geo:");
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            // Without a name, a plain geo query with only the coordinates is used, whatever app is
            // installed. Otherwise the chosen format gets latitude, longitude, the encoded name
            // and the encoded address, with a single space for an empty address. Example: 1.5, 2.5
            // and name "A B" with the default format give geo:0,0?q=1.5,2.5(A%20B).
            uri = Uri.parse(String.format(TextUtils.isEmpty(name) ? "geo:0,0?q=%1$s,%2$s" : uriFormatPrefix, latitude, longitude, TextUtils.isEmpty(name) ? " " : Uri.encode(name), TextUtils.isEmpty(data.getString("address")) ? " ":Uri.encode(data.getString("address"))));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the intent start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        jsResponse.getContextParam().hyView.getContext().startActivity(intent);
        jsResponse.success(null);
    }

    /**
     * 判断 用户是否安装某个APP
     *
     * @param packageName 某个应用对应的包名
     * @return
     */
    private boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo;
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            // For a package that is not installed, getPackageInfo throws NameNotFoundException,
            // which turns into false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;  //true 表示安装; false 表示未安装
    }
}
