/*
 * Hosts a hybrid web page inside a RelativeLayout, with a title container on top and a loading web
 * view laid out below it, and serves as that web view's plugin handler. Bridge actions from the
 * page reach receive, go first to a LoadingViewPluginHandler, and are then dispatched here:
 * opening pages through a scheme activity, going back, showing or hiding the title bar, reporting
 * its state, and toggling the option menu. Each page launched for result is tracked by an
 * OpenPageStatus keyed by a request code. The host must forward onActivityResult so the matching
 * status can return the closed page's data to the web page over the project bridge.
 */
package com.lantalio.hy.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.bridge.IBridge;
import com.lantalio.hy.browser.HyActivityManager;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.util.AnimationStatus;
import com.lantalio.hy.browser.util.AnimationTool;
import com.lantalio.hy.browser.view.title.BrowserTitle;
import com.lantalio.hy.browser.view.title.ITitleView;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.LoadingViewPluginHandler;
import com.lantalio.hy.context.PluginHandler;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.hywebview.HyWebView;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.util.GenerateRequestCode;

import java.net.URLEncoder;

/**
 * Answers bridge calls by callback id through responseSuccess and responseError, which both reach
 * the page through hyWebView's project bridge.
 */
public class xiaobeiHyView extends RelativeLayout implements PluginHandler {
    // 头部title
    private ITitleView iTitleView;

    /**
     * Wraps hyWebView together with its loading overlay; this wrapper, not hyWebView alone, is the
     * child added below the title container.
     */
    private HyLoadingWebView loadingWebView;

    /**
     * Public and reassigned only by init. Every constructor sets it, and it is registered with the
     * hybrid project.
     */
    public HyWebView hyWebView;

    // 头部title的容器
    private RelativeLayout titleContainer;

    // 头部动画Status
    private AnimationStatus animationStatus = new AnimationStatus();

    /**
     * Gets every action before this class's own dispatch, so the loading overlay sees actions that
     * are also handled here.
     */
    private LoadingViewPluginHandler loadingViewPluginHandler = null;

    /**
     * Set by casting the constructor's context, so building this view from a non-Activity context
     * throws ClassCastException.
     */
    private Activity act;

    private HyWebViewInfo webViewInfo = null;

    /**
     * All three constructors run init after the superclass constructor, so the children exist
     * before the view can be used.
     */
    public xiaobeiHyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public xiaobeiHyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public xiaobeiHyView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The order matters: the title container must be added and given its id before the web view's
     * layout rule can refer to it, and the plugin handler must be set before the web view can
     * deliver actions.
     */
    private void init(Context context) {
        act = (Activity) context;
        // 初始化title部分
        titleContainer = new RelativeLayout(context);
        // This id is the anchor for the RelativeLayout.BELOW rule, which keeps the web view under
        // the title area.
        titleContainer.setId(R.id.pub_hy_view_title);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(titleContainer, params);

        // 初始化HyLoadingWebView; the page lives in its web view, under its loading overlay
        loadingWebView = new HyLoadingWebView(context);
        hyWebView = loadingWebView.getHyWebView();
        // The project is looked up by the environment's hybrid id, and the web view is linked to
        // it in both directions; responses later reach the page through this project's bridge.
        Project project = ProjectManager.getInstance().getProject(
                EnvUtils.getHybridId());
        project.addHyWebView(hyWebView);
        hyWebView.setProject(project);

        LayoutParams webViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.BELOW, titleContainer.getId());
        addView(loadingWebView, webViewParams);

        webViewInfo = loadingWebView.getHyIWebView().getHyWebViewInfo();

        // 把HyWebView的 pluginhandler 设置为本类
        hyWebView.setPluginHandler(this);

        loadingViewPluginHandler = new LoadingViewPluginHandler(loadingWebView);

    }

    public void loadUrl(String url) {
        hyWebView.loadUrl(url);
    }

    /**
     * The null branch runs only if the public field was cleared from outside, and init would then
     * add another title container and web view to this layout.
     */
    public HyWebView getHyWebViewInstance() {
        if (hyWebView == null) {
            init(getContext());
        }
        return hyWebView;
    }

    /**
     * 接收来自webview的命令并分发处理
     * 
     * @param action
     * @param obj
     */
    @Override
    public void receive(String action, Object obj) {

        if (loadingViewPluginHandler != null) {
            loadingViewPluginHandler.receive(action, obj);
        }

        if ("navigation.refresh".equals(action)
                || "navigator.refresh".equals(action)) {// 两个action走同一分支
            if (obj != null && obj instanceof JSONObject) {
            }
        } else if ("webview.open".equals(action)
                || "webview.push".equals(action)) {// 两个都走
            if (obj != null && obj instanceof JSONObject) {

                try {
                    JSONObject json = (JSONObject) obj;
                    // The request code ties the activity launched below to the OpenPageStatus that
                    // will consume its result.
                    int requestCode = GenerateRequestCode.getRequestCode();
                    // 该implement添加到HyWebView里
                    OpenPageStatus pageStatus = new OpenPageStatus(hyWebView,
                            requestCode);
                    // The status is registered before the activity is launched, so it is already
                    // in the set when onActivityResult walks it.
                    hyWebView.addHyPageStatus(pageStatus);
                    // 在这里启动一个 activity，成为 H5 页面内部的一个 activity
                    String scheme = buildScheme(json);
                    SchemeDispatcher.sendSchemeForResult((Activity) hyWebView
                            .getContext(), scheme, requestCode);
                } catch (Exception e) {
                    // Any failure in parsing, building or dispatching is only printed. The status
                    // added above stays registered.
                    e.printStackTrace();
                }

            }
        } else if ("webview.back".equals(action)) {
            /************** backToWebViewByName **********/
            String name = null;
            JSONObject backJson = null;
            if (obj != null && (obj instanceof JSONObject)) {
                JSONObject json = (JSONObject) obj;
                try {
                    // fastjson returns null for a missing key, so a call without a name goes back
                    // in the current host. If the lookup of "data" throws, the name already read
                    // is kept.
                    name = json.getString("name");
                    backJson = json.getJSONObject("data");
                } catch (Exception e) {
                    // 解析失败时保留已取得的值，继续执行返回
                }
            }

            // With no target name, the current host handles the back action itself.
            if (TextUtils.isEmpty(name)) {
                if (act instanceof HyWebBaseActivity) {
                    ((HyWebBaseActivity) act).goBack(backJson, false);
                } else {
                    // A host that is no web activity closes, giving the data to its opener.
                    act.setResult(backJson == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                            new Intent().putExtra("hydata", backJson == null ? null : backJson.toJSONString()));
                    act.finish();
                }
                return;
            }

            String data;
            if (backJson != null) {
                data = backJson.toJSONString();
            } else {
                // A back action by name without data passes an empty string to HyActivityManager.
                data = "";
            }

            backToWebViewByName(name, data);

        } else if ("navigation.display".equals(action)) {
            JSONObject json = (JSONObject) obj;
            String id = json.getString("id"); // 获得cbid
            JSONObject data = json.getJSONObject("data");// 获得data数据内容
            // A missing data object is answered with error 10004. The later returns for a missing
            // action key send no answer to the callback id.
            if (data == null) {// 如果data数据为空，则回复参数错误
                responseError(id, 10004, "参数错误", null);
                return;
            }
            String infoAction;
            if (data.containsKey("action")) {
                infoAction = data.getString("action");
            } else {
                return;
            }
            String animate;
            if (data.containsKey("animate")) {
                animate = data.getString("animate");
            } else {
                animate = "none";
            }
            if (TextUtils.isEmpty(animate)) {
                animate = "none";
            }
            // Time is given in seconds and converted to milliseconds for AnimationTool: 0.4 gives
            // 400 ms, and a missing or null value falls back to 0.4.
            float time;
            if (data.containsKey("time")) {
                Float timeValue = data.getFloat("time");
                if (timeValue != null) {// 先判断data里有没有time这个key，再判断timeValue是否为空，不为空则使用，否则为0.4
                    time = timeValue;
                } else {
                    time = 0.4f;
                }
            } else {
                time = 0.4f;
            }
            // Without a title bar the call answers "no header", as displayStatus does.
            if (iTitleView == null || iTitleView.getTitleView() == null) {
                responseError(id, -1, "没有Header", null);
                return;
            }

            View titlebar = iTitleView.getTitleView();
            // 给予底层API的回馈是操作完毕后才发送
            if ("show".equals(infoAction)) {
                if (titlebar.getVisibility() == View.GONE) {
                    // 当header隐藏时才会有动画效果
                    if (!("none".equals(animate)) && (Float.compare(time, 0) != 0)) {
                        // Only "movetop" and "moveFromTop" are accepted. Any other animate value
                        // with a nonzero time gets error 10004, and the title bar is left
                        // unchanged.
                        if ("movetop".equals(animate)
                                || "moveFromTop".equals(animate)) {
                            // 调用title显示动画
                            AnimationTool.showHeader(this, titlebar,
                                    (int) (time * 1000), id, animationStatus);
                        } else {
                            // 其他animate都不会有动画效果（包括传入错误值）
                            responseError(id, 10004, "参数错误", null);
                        }
                    } else {
                        // 取消动画
                        titlebar.setVisibility(View.VISIBLE);
                        // 无动画时直接responseSuccess，有动画时在动画结束时responseSuccess
                        responseSuccess(id, null);
                    }
                } else {
                    // 如果header本身已经显示，则直接回馈api调用成功
                    responseSuccess(id, null);
                }
            } else if ("hide".equals(infoAction)) {
                // Hiding mirrors showing: only a visible bar is animated or hidden, and a bar that
                // is not VISIBLE is answered with success at once.
                if (titlebar.getVisibility() == View.VISIBLE) {
                    // 当header显示时才会有动画效果
                    if (!("none".equals(animate)) && (Float.compare(time, 0) != 0)) {
                        if ("movetop".equals(animate)
                                || "moveFromTop".equals(animate)) {
                            // 调用title隐藏动画
                            AnimationTool.hideHeader(this, titlebar,
                                    (int) (time * 1000), id, animationStatus);
                        } else {
                            // 其他animate都不会有动画效果（包括传入错误值）
                            responseError(id, 10004, "参数错误", null);
                        }
                    } else {
                        titlebar.setVisibility(View.GONE);
                        responseSuccess(id, null);
                    }

                } else {
                    responseSuccess(id, null);
                }
            } else {
                // An action other than "show" or "hide" is rejected with error 10004.
                responseError(id, 10004, "参数错误", null);
            }
        } else if ("navigation.displayStatus".equals(action)) {
            JSONObject json = (JSONObject) obj;
            JSONObject result = new JSONObject();
            String id = json.getString("id"); // 获得cbid
            String status = null;
            // The "none" status means no animation state is held, so the state is read from the
            // bar's visibility. An INVISIBLE bar matches neither check and leaves status null.
            if (animationStatus.getStatus().equals("none")) {
                if (iTitleView == null) {
                    responseError(id, -1, "没有Header", null);
                    return;
                }
                View titlebar = iTitleView.getTitleView();
                if (titlebar == null) {
                    responseError(id, -1, "没有Header", null);
                    return;
                }
                if (titlebar.getVisibility() == View.GONE) {
                    status = "hidden";
                } else {
                    if (titlebar.getVisibility() == View.VISIBLE) {
                        status = "showed";
                    }
                }
            } else {
                // The states written into animationStatus map to what the page sees: "willShow"
                // gives showing, "show" gives showed, "willHide" gives hiding, and "hide" gives
                // hidden.
                if (animationStatus.getStatus().equals("willShow")) {
                    status = "showing";
                } else if (animationStatus.getStatus().equals("show")) {
                    status = "showed";
                } else if (animationStatus.getStatus().equals("willHide")) {
                    status = "hiding";
                } else if (animationStatus.getStatus().equals("hide")) {
                    status = "hidden";
                }
            }
            // When no case matched, the reply carries a null status inside a success response.
            result.put("status", status);
            responseSuccess(id, result);
        } else if ("showOptionMenu".equals(action)) {
            // The menu view exists only for a BrowserTitle title. When there is none, these
            // actions do nothing and send no reply.
            View view = getOptionMenu();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else if ("hideOptionMenu".equals(action)) {
            View view = getOptionMenu();
            if (view != null) {
                // INVISIBLE rather than GONE keeps the menu's space in the title bar, so the other
                // title items do not shift.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 因为新开的页面是通过在本页直接开Activity方式，所以这里监听onActivityResult
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered status receives every result. Each OpenPageStatus ignores results whose
        // request code is not its own.
        for (IHyPageStatus status : hyWebView.getHyPageStatusSet()) {
            if (status != null) {
                status.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private String buildScheme(JSONObject json) {
        if (json == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ProjectManager.getInstance().getScheme());
        sb.append("://hy?");
        // Keys are appended unencoded, in the order fastjson's keySet returns them. Only the
        // values are URL-encoded.
        for (String key : json.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(encode(json, key));
            sb.append("&");
        }
        return sb.substring(0, sb.length() - 1);
    }

    private String encode(JSONObject json, String key) {
        try {
            // getString turns a non-string value into its text. A null value makes
            // URLEncoder.encode throw, which is caught, so that parameter becomes empty.
            return URLEncoder.encode(json.getString(key), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 给H5页面jsapi的回馈
     * 
     * @param cbId
     * @param data
     */
    public void responseSuccess(String cbId, JSONObject data) {
        // Responses go to the page's web view, through its project's bridge.
        Project project = hyWebView.getProject();
        // Without a project, the response is dropped and the page's callback is never answered.
        if (project == null) {
            return;
        }
        IBridge bridge = project.getBridge();
        // A success response uses CODE_SUCCESS as its code and an empty message.
        bridge.response(hyWebView, cbId, true,
                JSResponse.CODE_SUCCESS, "", data);
    }

    /**
     * Uses the same path as responseSuccess, with success false and the caller's code and message,
     * for example 10004 "参数错误" for bad arguments.
     */
    public void responseError(String cbId, int errorCode, String errorMessage,
            JSONObject data) {
        Project project = hyWebView.getProject();
        if (project == null) {
            return;
        }
        IBridge bridge = project.getBridge();
        bridge.response(hyWebView, cbId, false, errorCode,
                errorMessage, data);
    }

    /**
     * 获取头部右侧的菜单按钮
     * 
     * @return
     */
    private View getOptionMenu() {
        if (iTitleView == null) {
            return null;
        }
        View titlebar = iTitleView.getTitleView();
        if (titlebar == null) {
            return null;
        }
        if (iTitleView instanceof BrowserTitle) {
            return titlebar.findViewById(R.id.browser_right);
        }
        return null;
    }

    /**
     * Protected so a subclass can change how a named back is resolved. By default,
     * HyActivityManager finds the target from the host activity.
     */
    protected void backToWebViewByName(String name, String data) {
        HyActivityManager.getInstance().backToWebViewByName(act,
                name, data);
    }

    /**
     * Waits for the result of one page opened with webview.open or webview.push and forwards it to
     * the opener page. It is registered on the web view before launch and removes itself after
     * use.
     */
    private static class OpenPageStatus extends AbstractHyPageStatus {
        private IHyWebView hyWebView = null;

        private int requestCode = -1;

        public OpenPageStatus(IHyWebView hyWebView, int requestCode) {
            this.hyWebView = hyWebView;
            this.requestCode = requestCode;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode,
                Intent data) {
            // Results for other request codes are ignored, so several open pages can wait at the
            // same time without sharing data.
            if (this.requestCode != requestCode) {
                return;
            }
            // The data is null when the intent is null, the "hydata" extra is absent, or parsing
            // fails. A null result is still sent to the page.
            JSONObject json = getData(data);
            sendData(json);
            // 移除
            if (hyWebView != null) {
                // Removal after the first matching result makes each status consume exactly one
                // result.
                hyWebView.removePageStatus(this);
            }
        }

        private JSONObject getData(Intent data) {
            if (data == null) {
                return null;
            }
            JSONObject json = null;
            try {
                // 解析data返回的数据
                String str = data
                        .getStringExtra("hydata");
                json = JSON.parseObject(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * The page is told first that the opened page closed, then given its data, so the handlers
         * see these two events in that order.
         */
        private void sendData(JSONObject data) {
            // 先发送 targetClose
            // 再发送 onReceiveData
            IBridge bridge = getBridge(hyWebView);
            if (bridge != null) {
                bridge.sendTo(hyWebView, "webview.targetClosed", null);
                bridge.sendTo(hyWebView, "webview.onReceiveData", data);
            }
        }

        /**
         * Returns null when there is no web view or project, in which case sendData sends neither
         * event.
         */
        private IBridge getBridge(IHyWebView hyWebView) {
            if (hyWebView == null) {
                return null;
            }
            Project project = hyWebView.getProject();
            if (project != null) {
                return project.getBridge();
            }
            return null;
        }

    }

}
