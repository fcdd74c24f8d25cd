/*
 * A RelativeLayout that stacks a title area, a HyLoadingWebView laid out below it and a floating
 * close button, and acts as the PluginHandler that receives bridge commands sent by the page. init
 * builds these views and registers a page-state listener, a URL and resource filter and a loading
 * listener. parseWebViewInfo then sets up loading, project, title and animations from the shared
 * HyWebViewInfo, and loadUrl starts the load. receive swaps or refreshes the title, shows or hides
 * the header, and opens or backs out of web views, answering the page through responseSuccess and
 * responseError. iTitleView stays null until parseWebViewInfo or a refresh sets it, so the command
 * and loading handlers check for null first.
 */
package com.lantalio.hy.browser.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.HyActivityManager;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.util.AnimationStatus;
import com.lantalio.hy.browser.util.AnimationTool;
import com.lantalio.hy.browser.util.BitmapHelper;
import com.lantalio.hy.browser.view.title.BrowserTitle;
import com.lantalio.hy.browser.view.title.CQTitleView;
import com.lantalio.hy.browser.view.title.ITitleView;
import com.lantalio.hy.browser.view.title.NormalTitleView;
import com.lantalio.hy.browser.view.title.ParseTitleView;
import com.lantalio.hy.browser.view.title.SegmentTitleView;
import com.lantalio.hy.browser.view.title.TitleListener;
import com.lantalio.hy.constants.PluginNames;
import com.lantalio.hy.context.AbstractWebViewState;
import com.lantalio.hy.context.IHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.LoadingViewPluginHandler;
import com.lantalio.hy.context.PluginHandler;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.plugin.INativeResponse;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.photo.utils.HyMimeTypeUtils;
import com.lantalio.hy.plugin.scheme.SchemeResult;
import com.lantalio.hy.plugin.share.NewHyShareDialog;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.QunarWebResourceResponse;
import com.lantalio.hy.util.SendMessageUtil;
import com.lantalio.hy.util.TypefacesFactory;
import com.lantalio.hy.util.URLHelper;
import com.lantalio.hy.util.animation.HyAnimationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Set;

public class HyView extends RelativeLayout implements PluginHandler, IHyView {

    /**
     * The web view that does the actual work: plugin dispatch, filters, state listeners and
     * loading views all live on it, and most public methods here forward to it.
     */
    private HyLoadingWebView webView;

    /**
     * Current title implementation. Refresh commands replace it, and refreshFailed restores the
     * previous one when a refresh is aborted.
     */
    private ITitleView iTitleView;

    /**
     * Back button shown when there is no visible title, so the user can still leave the page.
     * Clicking it calls the activity's onBackPressed.
     */
    private TextView btnClose;

    /**
     * Slide-in and slide-out defaults from init, overwritten by parseWebViewInfo with the pair
     * from AnimationTool.getAnimate.
     */
    private int openAnimate;

    private int exitAnimate;

    /**
     * Set by casting the constructor's context, so a context that is not a HyWebBaseActivity fails
     * with ClassCastException.
     */
    private HyWebBaseActivity act;

    /**
     * Full-size overlay that holds the title for "navibar-transparent", so the bar floats over the
     * web content instead of pushing it down.
     */
    private FrameLayout transparentTitleLayout = null;

    /**
     * Header animation state shared with AnimationTool. "willShow" and "willHide" mean an
     * animation is running, and "none" means none has started.
     */
    private AnimationStatus animationStatus = new AnimationStatus();

    /**
     * Gets every command in receive before this class handles its own subset.
     */
    private LoadingViewPluginHandler loadingViewPluginHandler = null;
    /**
     * The same info object the web view holds. parseWebViewInfo mutates it, and the getters,
     * loadUrl and the response helpers read it.
     */
    private HyWebViewInfo webViewInfo = null;

    /**
     * titleView的容器  默认和webView 排排站
     */
    private RelativeLayout titleContainer;

    /**
     * Child order matters. The title container gets an id before the web view's BELOW rule refers
     * to it, and the close button is added last so it draws above the web view.
     */
    private void init(Context context) {

        HyAnimationUtil hyAnimationUtil = HyAnimationUtil.getInstance();
        openAnimate = hyAnimationUtil.slideInRight();
        exitAnimate = hyAnimationUtil.slideOutRight();
        act = (HyWebBaseActivity) context;

        titleContainer = new RelativeLayout(context);
        titleContainer.setId(R.id.pub_hy_view_title);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(titleContainer, param);

        webView = new HyLoadingWebView(context);
        LayoutParams webViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.BELOW, titleContainer.getId());
        this.addView(webView, webViewParams);

        btnClose = new TextView(context);
        RelativeLayout.LayoutParams btnCloseLayoutParams = new RelativeLayout.LayoutParams(
                BitmapHelper.dip2px(getContext(), 50), BitmapHelper.dip2px(getContext(), 50));
        Typeface ttf = TypefacesFactory.getHyTtf(context.getApplicationContext());
        btnClose.setTypeface(ttf);
        btnClose.setTextColor(context.getResources().getColor(R.color.atom_browser_titlebar_background_color));
        btnClose.setText("\uf07d");
        btnClose.setVisibility(GONE);
        btnClose.setGravity(Gravity.CENTER);
        btnClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
        btnClose.getPaint().setFakeBoldText(true);
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });
        this.addView(btnClose, btnCloseLayoutParams);

        // Routes bridge commands from the web view to receive.
        webView.setPluginHandler(this);
        loadingViewPluginHandler = new LoadingViewPluginHandler(webView);
        ProjectManager.getInstance().isNeedResourceIntercept(true);
        // The state listener fires onBeforeShow and onShow each time a page stops loading.
        webView.addWebViewState(new HyWebViewStateImpl());
        addFilter(new HyFilter());
        // Taken from the web view, so any info the web view was given before parseWebViewInfo is
        // what gets parsed.
        webViewInfo = webView.getHyIWebView().getHyWebViewInfo();

        // While the loading view is up, the close button is shown if there is no visible title,
        // and it is hidden again when loading ends.
        webView.addLoadingStatusListener(new HyLoadingWebView.LoadingStatus() {
            @Override
            public void show() {
                showLoadingBackBt();
            }

            @Override
            public void hide() {
                hideLoadingBackBt();
            }
        });
        // An empty listener makes the layout clickable, so touches on it are consumed rather than
        // passed to views underneath.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    public HyView(Context context) {
        super(context);
        init(context);
    }

    public HyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Call after the info is filled in and before loadUrl. Reading getUrl here requires a non-null
     * URL.
     */
    public void parseWebViewInfo() {
        webView.setLoadviewType(webViewInfo.getLoadViewModule());
        Project project = ProjectManager.getInstance().getProject(webViewInfo.getHybridId());
        webView.setProject(project);
        // Inverted flag: when isShowLoading is false, the loading view is skipped but failure
        // views still appear.
        webView.getILoadingViewController().setNotShowLoadButShowFail(!webViewInfo.isShowLoading());
        // Example: a URL such as ".../page?type=tran" forces the transparent bar before the title
        // is built, so setTitle puts the title in the overlay.
        if (webViewInfo.getUrl().contains("type=tran")) {
            webViewInfo.setNavibarType("navibar-transparent");
        }

        ITitleView titleView = getITitleView(webViewInfo);
        setTitle(titleView, webViewInfo);

        int[] infoArray = AnimationTool.getAnimate(webViewInfo.getAnimate());
        this.openAnimate = infoArray[0];
        this.exitAnimate = infoArray[1];

        // A null or non-numeric mixed mode makes parseInt throw. The catch then falls back to 1,
        // so the web view always gets a mode.
        int mixedMode;
        try {
            mixedMode = Integer.parseInt(webViewInfo.getMixedMode());
        } catch (Exception e) {
            e.printStackTrace();
            mixedMode = 1;
        }
        webView.setMixedContentMode(mixedMode);
    }

    public HyWebViewInfo getWebViewInfo() {
        return webViewInfo;
    }

    /**
     * Attaches the title view and decides whether the close button shows. No view, or a view that
     * is GONE, shows the button; a visible view is attached at 50dp height. A final isShowLoading
     * check can hide the button again.
     */
    private void setTitle(ITitleView titleView, HyWebViewInfo hyWebViewInfo) {
        String navibarType = hyWebViewInfo.getNavibarType();
        iTitleView = titleView;
        View view = titleView.getTitleView();
        if (view == null || view.getVisibility() == View.GONE) {
            btnClose.setVisibility(VISIBLE);
        } else {
            btnClose.setVisibility(GONE);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, BitmapHelper.dip2px(getContext(), 50));
            // A title set again (e.g. on a refresh to another style) replaces the transparent layer.
            if (transparentTitleLayout != null) {
                removeView(transparentTitleLayout);
            }
            if ("navibar-transparent".equals(navibarType)) {
                transparentTitleLayout = new FrameLayout(act);
                LayoutParams transparentTitleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(transparentTitleLayout, transparentTitleLayoutParams);
                transparentTitleLayout.addView(view, layoutParams);
            } else {
                // Clearing first keeps at most one title in the container when a refresh swaps the
                // title type.
                titleContainer.removeAllViews();
                titleContainer.addView(view, layoutParams);
            }
        }
        // With loading disabled the close button never shows, even without a title.
        if (!hyWebViewInfo.isShowLoading()) {
            btnClose.setVisibility(GONE);
        }
    }

    private ITitleView getITitleView(HyWebViewInfo hyWebViewInfo) {
        // ParseTitleView picks the title type from the info. The listener is attached here so
        // title clicks reach MyTitleListener.
        ITitleView titleView = new ParseTitleView(this).start(act, hyWebViewInfo);
        titleView.setTitleListener(new MyTitleListener());
        return titleView;
    }

    public int getOpenAnimate() {
        return openAnimate;
    }

    public int getExitAnimate() {
        return exitAnimate;
    }

    public String getName() {
        return webViewInfo.getName();
    }

    @Override
    public String getUrl() {
        return webViewInfo.getUrl();
    }

    /**
     * Method "1" means POST. For example, postData "a=1" is sent as its bytes in the platform
     * default charset, and a null body becomes empty. Any other method, null included, loads with
     * a GET.
     */
    public void loadUrl() {

        String method = webViewInfo.getMethod();

        if (!TextUtils.isEmpty(method) && method.equals("1")) {
            String postData = webViewInfo.getPostData();
            if (postData == null) {
                postData = "";
            }
            webView.postUrl(webViewInfo.getUrl(), postData.getBytes());
        } else {
            webView.loadUrl(webViewInfo.getUrl());
        }
    }

    /**
     * webView内部状态回调实现
     */
    private class HyWebViewStateImpl extends AbstractWebViewState {

        /**
         * Time of the last onPageStarted, used only to log how long the load took.
         */
        private long start;

        @Override
        public void onPageStarted(IHyWebView hyWebView, String url) {
            start = System.currentTimeMillis();
            LogUtil.i("HyLog", " onPageStarted " + start + ", url = " + url);
        }

        @Override
        public void onReceivedError(IHyWebView hyWebView, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onPageStopped(IHyWebView hyWebView, String url) {
            LogUtil.i("HyLog", " onPageStopped useTime = " + (System.currentTimeMillis() - start) + ", url = " + url);

            onBeforeShow();
            onShow();
        }
    }

    /**
     * Loads the given URL directly. It ignores the info's method and post data and leaves the
     * info's URL unchanged.
     */
    public void gtyLoadUrl(String url) {
        webView.loadUrl(url);
    }

    public HyLoadingWebView getHyLoadingView() {
        return webView;
    }

    @Override
    public IHyWebView getHyIWebView() {
        return getHyLoadingView().getHyIWebView();
    }

    public void addFilter(IFilter filter) {
        webView.addFilter(filter);
    }

    public void removeFilter(IFilter filter) {
        webView.removeFilter(filter);
    }

    /**
     * Installed in init. It can hand URLs to other apps and serve local images in place of network
     * requests.
     */
    private class HyFilter implements IFilter {

        @Override
        public boolean shouldOverrideUrlLoading(IHyWebView view, String url) {
            try {
                Uri uri = Uri.parse(url);
                // indexOf > 0 means the fragment must appear after the first character, as it does
                // in any URL with a scheme. Such URLs open in an external viewer and the web view
                // does not load them.
                if (url.indexOf("ditu.google") > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                    return true;
                }
                // A non-zero result from openStandaloneScheme means the scheme was handled
                // natively, so the web view is told not to load it.
                boolean bOpen = SchemeResult.openStandaloneScheme(view.getContext(), url) != 0;
                if (bOpen) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public QunarWebResourceResponse shouldInterceptRequest(IHyWebView view, String url, String flag) {
            // When URLHelper maps the request to a different origin, the request pointed at a
            // local image. The file is read and served with a MIME type guessed from the request
            // URL.
            String originImgUrl = URLHelper.getImgOriginUrl(url);
            if (!url.equals(originImgUrl)) {
                InputStream inputStream = readLocalImage(originImgUrl);
                if (inputStream != null) {
                    return new QunarWebResourceResponse(HyMimeTypeUtils.obtainMimeType(url), "utf-8", inputStream);
                } else {
                    // Returning null lets the web view fetch the URL normally.
                    return null;
                }
            } else {
                return null;
            }
        }

        private InputStream readLocalImage(String originImgUrl) {
            try {
                // The path is percent-decoded and then canonicalized, so ".." segments and
                // symlinks are resolved before the prefix checks below compare it.
                String localImgPath = new File(URLDecoder.decode(originImgUrl, "UTF-8")).getCanonicalPath();
                LogUtil.i("TEST", "File path = " + localImgPath);
                // Only pictures on the shared storage (the gallery's) or in the app's cache (e.g. the
                // resized photos) are served, never the app's private files.
                if (!localImgPath.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)
                        && !localImgPath.startsWith(getContext().getCacheDir().getCanonicalPath() + File.separator)) {
                    return null;
                }
                return new FileInputStream(new File(localImgPath));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e);
            }
            return null;
        }
    }

    /**
     * Commands not named below are left to the loading handler alone. Refresh, open and back act
     * only when data is a JSONObject.
     */
    @Override
    public void receive(String cmd, Object data) {
        if (loadingViewPluginHandler != null) {
            loadingViewPluginHandler.receive(cmd, data);
        }

        if ("navigation.refresh".equals(cmd) || "navigator.refresh".equals(cmd)) {
            if (data != null && data instanceof JSONObject) {
                dispatchRefresh((JSONObject) data);
            }
        } else if ("webview.open".equals(cmd) || "webview.push".equals(cmd)) {
            if (data != null && data instanceof JSONObject) {
                // Push and open both hand the JSON text to the activity, which opens the new page.
                act.openFromApi(((JSONObject) data).toJSONString());
            }
        } else if (cmd.equals("webview.back")) {
            JSONObject jsonObject = null;
            String backName = null;
            try {
                if (data != null && data instanceof JSONObject) {
                    JSONObject tempJson = (JSONObject) data;
                    backName = tempJson.getString("name");
                    jsonObject = tempJson.getJSONObject("data");
                }
            } catch (Exception e) {
                //do nothing
            }
            if (TextUtils.isEmpty(backName)) {
                act.goBack(jsonObject, false);
            } else {
                backToWebViewByName(backName, jsonObject==null?"":jsonObject.toJSONString());
            }
            return;
        } else if ("navigation.display".equals(cmd)) {
            JSONObject tempJson = (JSONObject) data;
            String id = tempJson.getString("id");
            JSONObject dataJson = tempJson.getJSONObject("data");
            if (dataJson != null) {
                if (dataJson.containsKey("action")) {
                    String action = dataJson.getString("action");
                    String animate = dataJson.getString("animate");
                    if (TextUtils.isEmpty(animate)) {
                        animate = "none";
                    }
                    float time = 0.4f;
                    if (dataJson.containsKey("time")) {
                        Float f = dataJson.getFloat("time");
                        if (f != null) {
                            time = f.floatValue();
                        }
                    }
                    View view;
                    if (iTitleView != null) {
                        view = iTitleView.getTitleView();
                    } else {
                        responseError(id, -1, "没有Header", null);
                        return;
                    }

                    if (view == null) {
                        responseError(id, -1, "没有Header", null);
                        return;
                    }

                    // Code 10012 rejects a request while a show or hide animation is still
                    // running, so two animations never overlap.
                    if (animationStatus.getStatus().equals("willHide") || animationStatus.getStatus().equals("willShow")) {
                        responseError(id, 10012, "进行中...", null);

                        return;
                    }

                    if ("show".equals(action)) {
                        // Asking for the state the header is already in just answers success.
                        // Unknown animate values, unknown actions and a missing action or data
                        // object all answer code 10004.
                        if (view.getVisibility() == View.GONE) {
                            if ("none".equals(animate) || Float.compare(time, 0f) == 0) {
                                view.setVisibility(View.VISIBLE);
                                responseSuccess(id, null);
                            } else if ("movetop".equals(animate) || "moveFromTop".equals(animate)) {
                                // Seconds are turned into whole milliseconds by truncation; for
                                // example, the default 0.4 becomes 400.
                                AnimationTool.showHeader(this, view, (int) (time * 1000), id, animationStatus);
                            } else {
                                responseError(id, 10004, "参数错误", null);
                            }
                        } else {
                            responseSuccess(id, null);
                        }
                    } else if ("hide".equals(action)) {
                        if (view.getVisibility() == View.VISIBLE) {
                            if ("none".equals(animate) || Float.compare(time, 0f) == 0) {
                                view.setVisibility(View.GONE);
                                responseSuccess(id, null);
                            } else if ("movetop".equals(animate) || "moveFromTop".equals(animate)) {
                                AnimationTool.hideHeader(this, view, (int) (time * 1000), id, animationStatus);
                            } else {
                                responseError(id, 10004, "参数错误", null);
                            }
                        } else {
                            responseSuccess(id, null);
                        }
                    } else {
                        responseError(id, 10004, "参数错误", null);
                    }
                } else {
                    responseError(id, 10004, "参数错误", null);
                }
            } else {
                responseError(id, 10004, "参数错误", null);
            }
        } else if ("navigation.displayStatus".equals(cmd)) {
            JSONObject result = new JSONObject();

            String status = null;
            String id = ((JSONObject) data).getString("id");
            if (animationStatus.getStatus().equals("none")) {
                View view;
                if (iTitleView != null) {
                    view = iTitleView.getTitleView();
                } else {
                    responseError(id, -1, "没有Header", null);
                    return;
                }

                if (view == null) {
                    responseError(id, -1, "没有Header", null);
                    return;
                }

                if (view.getVisibility() == View.GONE) {
                    status = "hidden";
                } else if (view.getVisibility() == View.VISIBLE) {
                    status = "showed";
                }
            } else if (animationStatus.getStatus().equals("willShow")) {
                status = "showing";
            } else if (animationStatus.getStatus().equals("show")) {
                status = "showed";
            } else if (animationStatus.getStatus().equals("willHide")) {
                status = "hiding";
            } else if (animationStatus.getStatus().equals("hide")) {
                status = "hidden";
            }

            result.put("status", status);
            responseSuccess(id, result);
        } else if ("showOptionMenu".equals(cmd)) {
            View view = getOptionMenu();
            if (view != null) {
                // INVISIBLE, not GONE, keeps the menu's space in the title bar, so the other title
                // items don't shift.
                view.setVisibility(View.VISIBLE);
            }
        } else if ("hideOptionMenu".equals(cmd)) {
            View view = getOptionMenu();
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Protected so a subclass can change how named back navigation is done. By default it unwinds
     * through HyActivityManager with this activity.
     */
    protected void backToWebViewByName(String backName, String data) {
        HyActivityManager.getInstance().backToWebViewByName(act, backName, data);
    }



    /**
     * The "share" button opens the share dialog with the web view's current title and URL. Any
     * other button is sent to the page under both click plugin names, so a page listening on
     * either receives it.
     */
    class MyTitleListener implements TitleListener {

        @Override
        public void onClick(JSONObject data) {
            String button = data.getString("button");
            if ("share".equals(button)) {
                new NewHyShareDialog.Build()
                        .setTitle(webView.getTitle())
                        .setHyWebView(webView.getHyIWebView())
                        .setUrl(webView.getUrl())
                        .build().share(act);
            } else {
                requestTo(webView.getHyIWebView(), PluginNames.NAVIGATION_CLICK, null, data);
                requestTo(webView.getHyIWebView(), PluginNames.NAVIGATOR_ONCLICK, null, data);
            }
        }
    }

    /**
     * A page set to "navibar-none" ignores refreshes. Data without a "data" key goes to the
     * CQTitleView path. Data without a title keeps the current title or swaps a CQTitleView for a
     * NormalTitleView. Otherwise the title style picks a SegmentTitleView or a NormalTitleView.
     */
    private void dispatchRefresh(JSONObject data) {
        if ("navibar-none".equals(webViewInfo.getNavibarType())) {
            return;
        }
        final ITitleView tempTitle = this.iTitleView;
        if(!data.containsKey("data")){
            dispatchRefresh2CQTitleView(data, tempTitle);
            return;
        }
        JSONObject dataJson = data.getJSONObject("data");
        if (!dataJson.containsKey("title") && this.iTitleView != null) {
            if (CQTitleView.class.getName().equals(tempTitle.getClass().getCanonicalName())) {
                refreshFailed(tempTitle);
                this.iTitleView = new NormalTitleView();
                iTitleView.setTitleListener(new MyTitleListener());
                iTitleView.setParam(act, dataJson, TypefacesFactory.getHyTtf(act.getApplicationContext()));
                setTitle(iTitleView, webViewInfo);
            }
            this.iTitleView.refresh(data);
            return;
        }
        JSONObject title = dataJson.getJSONObject("title");
        if ("segment".equalsIgnoreCase(title.getString("style"))) {
            this.iTitleView = new SegmentTitleView();
            // Fewer than two segments restores the previous title and throws, which aborts the
            // command out of receive.
            if (title.getJSONArray("segments").size() < 2) {
                this.iTitleView = tempTitle;
                throw new RuntimeException("segment tab 不能少于两个");
            }
        } else {
            this.iTitleView = new NormalTitleView();
        }

        // Same title class as before: the existing view is refreshed in place. Example: a
        // NormalTitleView receiving a "segment" title with three segments is replaced, and the new
        // view gets a listener and params and is attached through setTitle.
        if (iTitleView.getClass().getName().equals(tempTitle.getClass().getCanonicalName())) {
            this.iTitleView = tempTitle;
            this.iTitleView.refresh(data);
        } else {
            refreshFailed(tempTitle);
            iTitleView.setTitleListener(new MyTitleListener());
            iTitleView.setParam(act, dataJson, TypefacesFactory.getHyTtf(act.getApplicationContext()));
            setTitle(iTitleView, webViewInfo);
        }
    }

    /**
     * A previous title that is GONE is put back as the current one and an exception is thrown. A
     * header the page hid therefore stays hidden and is never replaced or refreshed.
     */
    private void refreshFailed(ITitleView tempTitle) {
        if (tempTitle.getTitleView().getVisibility() == View.GONE) {
            this.iTitleView = tempTitle;
            throw new RuntimeException();
        }
    }

    /**
     * A CQTitleView already in use is refreshed in place. Otherwise a new one is built with "type"
     * set to "classical-blue" in the caller's own JSON, attached through setTitle, and refreshed
     * with that same data.
     */
    private void dispatchRefresh2CQTitleView(JSONObject data,final ITitleView tempTitle) {
        if(tempTitle instanceof CQTitleView){
            refreshFailed(tempTitle);
            tempTitle.refresh(data);
        } else {
            refreshFailed(tempTitle);

            iTitleView = new CQTitleView(this);
            iTitleView.setTitleListener(new MyTitleListener());
            data.put("type", "classical-blue");
            iTitleView.setParam(act, data, TypefacesFactory.getHyTtf(act.getApplicationContext()));
            setTitle(iTitleView, webViewInfo);
            iTitleView.refresh(data);
        }
    }

    /**
     * Only BrowserTitle titles have a right-hand menu view. For every other title, or with no
     * title, this returns null and the option menu commands do nothing.
     */
    private View getOptionMenu() {
        if (iTitleView == null) {
            return null;
        }
        View view = iTitleView.getTitleView();
        if (view == null) {
            return null;
        }
        if (iTitleView instanceof BrowserTitle) {
            return view.findViewById(R.id.browser_right);
        }
        return null;
    }


    /********************生命周期*********************/
    public void onBeforeShow() {
        // Fans the event out to every page-status listener the web view holds. The later lifecycle
        // methods follow the same pattern.
        Set<IHyPageStatus> statusSet = webView.getHyIWebView().getHyPageStatusSet();
        for (IHyPageStatus status : statusSet) {
            status.onBeforeShow();
        }
    }

    public void onShow() {
        // The page gets the show message before native listeners see onShow. onHide keeps the same
        // order.
        SendMessageUtil.sendShowMessage(webView.getHyIWebView());
        Set<IHyPageStatus> statusSet = webView.getHyIWebView().getHyPageStatusSet();
        for (IHyPageStatus status : statusSet) {
            status.onShow();
        }
    }

    public void onBeforeHide() {
        Set<IHyPageStatus> statusSet = webView.getHyIWebView().getHyPageStatusSet();
        for (IHyPageStatus status : statusSet) {
            status.onBeforeHide();
        }
    }

    public void onHide() {
        SendMessageUtil.sendHideMessage(webView.getHyIWebView());
        Set<IHyPageStatus> statusSet = webView.getHyIWebView().getHyPageStatusSet();
        for (IHyPageStatus status : statusSet) {
            status.onHide();
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void onDestroy() {
        webView.onDestory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Set<IHyPageStatus> statusSet = webView.getHyIWebView().getHyPageStatusSet();
        for (IHyPageStatus status : statusSet) {
            // Only this fan-out skips null entries in the status set.
            if (status != null) {
                status.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The webView parameter shadows the field. this.webView is the loading view that sends the
     * request, and the parameter names its target.
     */
    public void requestTo(IHyWebView webView, String action, INativeResponse callback, JSONObject data) {
        this.webView.requestTo(webView, action, callback, data);
    }

    public void sendTo(IHyWebView webView, String action, JSONObject message) {
        this.webView.sendTo(webView, action, message);
    }

    public void sendTo(IHyWebView hyWebView, final String event, JSONObject params, String callback) {
        webView.sendTo(hyWebView, event, params, callback);
    }

    /**
     * 解决 loading 页面上面悬浮的一个 按钮
     */
    private void hideLoadingBackBt() {
        if (iTitleView != null) {
            if ((iTitleView.getTitleView() == null || iTitleView.getTitleView().getVisibility() == View.GONE) && btnClose.getVisibility() == View.VISIBLE) {
                btnClose.setVisibility(View.GONE);
            }
        }
    }

    private void showLoadingBackBt() {
        if (iTitleView != null) {
            if ((iTitleView.getTitleView() == null || iTitleView.getTitleView().getVisibility() == View.GONE) && btnClose.getVisibility() == View.GONE) {
                btnClose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The project is looked up by hybrid id on each call. If none is found the response is dropped
     * silently, so the page's callback never fires. Success carries an empty message and the
     * optional data.
     */
    public void responseSuccess(String id, JSONObject data) {
        Project project = ProjectManager.getInstance().getProject(webViewInfo.getHybridId());
        if (project == null) {
            return;
        }
        project.getBridge().response(webView.getHyIWebView(), id, true, JSResponse.CODE_SUCCESS, "", data);
    }

    /**
     * Same lookup as responseSuccess. The page gets the given error code and message, with the
     * extra object as data.
     */
    public void responseError(String id, int errorCode, String errorMsg, JSONObject extra) {
        Project project = ProjectManager.getInstance().getProject(webViewInfo.getHybridId());
        if (project == null) {
            return;
        }
        project.getBridge().response(webView.getHyIWebView(), id, false, errorCode, errorMsg, extra);
    }

}
