/*
 * Robolectric tests of the web page stack, reached from the main screen that the launcher opens.
 * Pages ask through the bridge to open, push and go back. The hy scheme resolves to
 * HyMainActivity, which starts a web activity for a result. Robolectric starts nothing by itself:
 * helpers take each started intent off its opener, build the next activity from it, and hand
 * results back with receiveResult. Each activity built through dispatch and web is kept in
 * controllers and destroyed in reverse order after each test.
 */
package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.util.animation.HyAnimationUtil;
import com.melvetro.activity.SimpleMainActivityV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantalio.hy.HyPageDriver.top;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page stack, from the main screen that the launcher opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HyPageStackTest {

    /**
     * Pages differ only in the final p value, e.g. PAGE + "b" for page b.
     */
    private static final String PAGE = "https://app.example/app/page?hybridid=nb_imall&p=";

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Intent schemeIntent;
    private Intent webIntent;
    private ActivityController<? extends HyWebBaseActivity> webController;

    @After
    public void tearDown() {
        // Reversing the list destroys later-built activities, such as a web activity, before the
        // dispatcher that started them.
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        // Takes alternating keys and values, e.g. json("url", u, "name", n) gives {url:u, name:n}.
        // An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /**
     * The main screen's page, loaded.
     */
    private HyPageDriver mainPage(SimpleMainActivityV2 main) {
        HyPageDriver page = top(main);
        page.loaded();
        return page;
    }

    /**
     * The last activity started (taken off both of Robolectric's lists), or null.
     */
    private static Intent nextStarted(Activity activity) {
        // An activity started for a result appears on both shadow lists. The for-result entry is
        // removed only when it holds the same intent, so a later peek does not see it again.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
        if (intent != null && forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return intent;
    }

    /**
     * The opener's hy scheme reaches HyMainActivity (started for a result when forResult).
     */
    private HyMainActivity dispatch(Activity opener, boolean forResult) {
        schemeIntent = nextStarted(opener);
        // The scheme intent must resolve through the package manager to HyMainActivity.
        assertEquals(HyMainActivity.class.getName(),
                opener.getPackageManager().resolveActivity(schemeIntent, 0).activityInfo.name);
        ActivityController<HyMainActivity> controller = Robolectric.buildActivity(HyMainActivity.class, new Intent(schemeIntent));
        if (forResult) {
            // Robolectric does not link caller and callee. Setting the calling activity makes the
            // dispatcher see a caller waiting for a result; with a caller it stays open, without
            // one it finishes.
            shadowOf(controller.get()).setCallingActivity(opener.getComponentName());
        }
        controllers.add(controller.setup());
        return controller.get();
    }

    /**
     * The pooled web activity that the dispatcher started, with its first page loaded.
     */
    @SuppressWarnings("unchecked")
    private HyWebBaseActivity web(Activity dispatcher) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(dispatcher).peekNextStartedActivityForResult();
        // The dispatcher starts the web activity for a result with REQUEST_CODE. The class to
        // build is read from the intent, because a HyWebBaseActivity subclass is used rather than
        // a fixed one.
        assertEquals(HyWebBaseActivity.REQUEST_CODE, started.requestCode);
        webIntent = nextStarted(dispatcher);
        Class<? extends HyWebBaseActivity> clazz =
                (Class<? extends HyWebBaseActivity>) Class.forName(webIntent.getComponent().getClassName());
        webController = Robolectric.buildActivity(clazz, webIntent).setup();
        controllers.add(webController);
        // Idling runs the posted page setup, so a top page exists to be loaded.
        HyPageDriver.idle(1000);
        top(webController.get()).loaded();
        return webController.get();
    }

    /**
     * The main screen's page opens url in a web activity (through SchemeDispatcher and HyMainActivity).
     */
    private HyWebBaseActivity openFromMain(SimpleMainActivityV2 main, JSONObject open) throws Exception {
        // The callback id is empty because the answer to webview.open is not checked.
        mainPage(main).call("webview.open", "", open);
        return web(dispatch(main, true));
    }

    private static void push(Activity web, JSONObject open) {
        top(web).call("webview.push", "", open);
        HyPageDriver.idle(1000);
        // After the push and a second of idling, the new page is on top and is loaded like the
        // first.
        top(web).loaded();
    }

    @Test
    public void openFromCustomActivityAndWithinActivity() throws Exception {
        SimpleMainActivityV2 main = HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
        HyPageDriver mainPage = mainPage(main);
        HyWebBaseActivity web = openFromMain(main, json("url", PAGE + "b", "name", "open.b", "type", "navibar-normal"));
        // controllers[0] is the dispatcher: the activities that launch built are not added to
        // controllers.
        HyMainActivity dispatcher = (HyMainActivity) controllers.get(0).get();
        // The dispatcher stays open while it waits for the web activity's result.
        assertFalse(dispatcher.isFinishing());
        assertEquals(1, HyPageDriver.pageCount(web));
        HyPageDriver b = top(web);
        assertEquals(PAGE + "b", b.hyWebView.getUrl());
        assertEquals("open.b", b.hyWebView.getHyWebViewInfo().getName());

        push(web, json("url", PAGE + "c", "name", "open.c"));
        // A push adds a page inside the same activity and starts no activity.
        assertNull(nextStarted(web));
        assertEquals(2, HyPageDriver.pageCount(web));
        assertEquals(PAGE + "c", top(web).hyWebView.getUrl());

        // Drains the main page's earlier messages, so only the close events are checked below.
        mainPage.messages();
        // both pages close; the result goes back through the dispatcher to the main page
        top(web).call("webview.back", "", null);
        // Idling removes the closed c page before b goes back.
        HyPageDriver.idle(1000);
        b.call("webview.back", "", json("data", json("ok", true)));
        assertTrue(web.isFinishing());
        // Results are passed on by hand: the web activity's result goes to the dispatcher, which
        // finishes and whose result then goes to the main activity.
        shadowOf(dispatcher).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertTrue(dispatcher.isFinishing());
        shadowOf(main).receiveResult(schemeIntent, shadowOf(dispatcher).getResultCode(), shadowOf(dispatcher).getResultIntent());
        List<JSONObject> got = mainPage.messages();
        // The main page gets webview.targetClosed and then webview.onReceiveData carrying ok true.
        assertEquals(Arrays.asList("webview.targetClosed", "webview.onReceiveData"), HyPageDriver.events(got));
        assertTrue(got.get(1).getJSONObject("data").getBoolean("ok"));
    }

    @Test
    public void backWithDataByNameAndFromLastPage() throws Exception {
        SimpleMainActivityV2 main = HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
        HyWebBaseActivity web = openFromMain(main, json("url", PAGE + "b", "name", "back.b"));
        // Kept because web() below replaces webController with the second activity's controller.
        ActivityController<? extends HyWebBaseActivity> first = webController;
        HyPageDriver b = top(web);
        push(web, json("url", PAGE + "c"));
        push(web, json("url", PAGE + "d"));
        b.messages();

        // Going back by name from d closes d and c in one step. b gets onShow, targetClosed and
        // onReceiveData with a=1, and after idling one page remains.
        top(web).call("webview.back", "", json("name", "back.b", "data", json("a", 1)));
        List<JSONObject> got = b.messages();
        HyPageDriver.idle(1000);
        assertEquals(1, HyPageDriver.pageCount(web));
        assertEquals(Arrays.asList("webview.onShow", "webview.targetClosed", "webview.onReceiveData"), HyPageDriver.events(got));
        assertEquals(1, got.get(2).getJSONObject("data").getIntValue("a"));

        // a link of the page opens a second web activity, whose page goes back to back.b
        WebView view = b.webView;
        // A hy scheme link is taken over (returns true) and started as an intent. With no caller
        // waiting for a result, the dispatcher finishes at once.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "xiaobeiAphone://hy?url=" + Uri.encode(PAGE + "e")));
        HyMainActivity dispatcher = dispatch(web, false);
        assertTrue(dispatcher.isFinishing());
        HyWebBaseActivity second = web(dispatcher);
        top(second).call("webview.back", "", json("name", "back.b", "data", json("z", 2)));
        // Going back by name to a page in another activity restarts that activity with
        // CLEAR_TOP|SINGLE_TOP. Delivering the intent to the first controller as a new intent
        // gives b the close events with z=2.
        Intent backTo = nextStarted(second);
        assertEquals(web.getClass().getName(), backTo.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, backTo.getFlags());
        first.newIntent(backTo);
        got = b.messages();
        assertEquals(Arrays.asList("webview.targetClosed", "webview.onReceiveData"), HyPageDriver.events(got));
        assertEquals(2, got.get(1).getJSONObject("data").getIntValue("z"));

        // the last page closes its activity with the data as the result
        b.call("webview.back", "", JSONObject.parseObject(
                "{\"data\":{\"i\":7,\"s\":\"x\",\"d\":1.5,\"t\":true,\"o\":{\"k\":1},\"n\":null}}"));
        // The web activity finishes with RESULT_OK because the last page went back with data.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        Intent result = shadowOf(web).getResultIntent();
        // Each data value becomes an extra of its own type: an int, a String, a double and a
        // boolean. An object is stored as its JSON text, and null as a present extra. The whole
        // data object is also added as JSON text under hydata.
        assertEquals(7, result.getIntExtra("i", 0));
        assertEquals("x", result.getStringExtra("s"));
        assertEquals(1.5, result.getDoubleExtra("d", 0), 0);
        assertTrue(result.getBooleanExtra("t", false));
        assertEquals("{\"k\":1}", result.getStringExtra("o"));
        assertTrue(result.hasExtra("n"));
        assertEquals(1, JSONObject.parseObject(result.getStringExtra("hydata")).getJSONObject("o").getIntValue("k"));
    }

    @Test
    public void backKeyGoesThroughHistoryThenPages() throws Exception {
        SimpleMainActivityV2 main = HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
        HyWebBaseActivity web = openFromMain(main, json("url", PAGE + "b"));
        HyPageDriver b = top(web);
        push(web, json("url", PAGE + "c"));
        b.messages();
        WebView c = top(web).webView;

        // While the web view can go back, the back key calls goBack once and the page count stays
        // at 2.
        shadowOf(c).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(c).getGoBackInvocations());
        HyPageDriver.idle(1000);
        assertEquals(2, HyPageDriver.pageCount(web));

        shadowOf(c).setCanGoBack(false);
        // With no history left, the back key closes c, and b gets the same three events as from a
        // back call.
        web.onBackPressed();
        assertEquals(Arrays.asList("webview.onShow", "webview.targetClosed", "webview.onReceiveData"),
                HyPageDriver.events(b.messages()));
        HyPageDriver.idle(1000);
        assertEquals(1, HyPageDriver.pageCount(web));

        // On the last page the back key finishes the activity with RESULT_CANCELED, since no data
        // was given.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
    }

    private static View titleBar(Activity web) {
        // The title bar is child 0 of the pub_hy_view_title container.
        return ((ViewGroup) web.findViewById(R.id.pub_hy_view_title)).getChildAt(0);
    }

    private static List<String> titleTexts(Activity web) {
        // Child 1 of the bar holds the titles, one TextView each, e.g. two for a segment title.
        ViewGroup center = (ViewGroup) ((ViewGroup) titleBar(web)).getChildAt(1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < center.getChildCount(); i++) {
            texts.add(((TextView) center.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void titleBarDisplayRefreshAndClick() throws Exception {
        SimpleMainActivityV2 main = HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
        HyPageDriver mainPage = mainPage(main);
        // The main screen's page has no header, so displayStatus answers with errcode -1.
        JSONObject noHeader = HyPageDriver.answerTo(mainPage.call("navigation.displayStatus", "none1", null), "none1");
        assertEquals(-1, noHeader.getIntValue("errcode"));

        // The navigation parameter is JSON text inside the open request; the title shows "Q&A #1
        // Start" exactly, & and # included.
        HyWebBaseActivity web = openFromMain(main, json("url", PAGE + "b", "type", "navibar-normal",
                "navigation", "{\"title\":{\"text\":\"Q&A #1 Start\"}}"));
        HyPageDriver b = top(web);
        assertEquals(Collections.singletonList("Q&A #1 Start"), titleTexts(web));

        b.call("navigation.refresh", "r1", json("title", json("text", "Orders"),
                "right", json("text", "Edit", "tag", "edit")));
        assertEquals(Collections.singletonList("Orders"), titleTexts(web));
        ((ViewGroup) titleBar(web)).getChildAt(2).performClick();
        // Clicking child 2, the right button, sends navigation.click and then navigator.onClick,
        // whose data names the button by its tag "edit".
        List<JSONObject> got = b.messages();
        assertEquals(Arrays.asList("navigation.click", "navigator.onClick"), HyPageDriver.events(got));
        assertEquals("edit", got.get(1).getJSONObject("data").getString("button"));

        b.call("navigation.refresh", "r2", json("title", JSONObject.parseObject(
                "{\"style\":\"segment\",\"segments\":[{\"text\":\"All\"},{\"text\":\"Mine\"}]}")));
        assertEquals(Arrays.asList("All", "Mine"), titleTexts(web));
        // navigator.refresh takes the title as a plain string; the bar background is still the
        // default title bar color.
        b.call("navigator.refresh", "", json("title", "Blue"));
        assertEquals(Collections.singletonList("Blue"), titleTexts(web));
        assertEquals(web.getResources().getColor(R.color.atom_browser_cq_titlebar_background_color),
                ((ColorDrawable) titleBar(web).getBackground()).getColor());
        b.messages();

        JSONObject hide = json("action", "hide", "animate", "movetop", "time", 0.2);
        // prompt does not run the looper, so the three calls arrive together while the first hide
        // is underway. status reads "hiding", and the second hide is refused with 10012.
        b.prompt("navigation.display", "h1", hide);
        b.prompt("navigation.displayStatus", "s1", null);
        b.prompt("navigation.display", "h2", hide);
        assertEquals("hiding", b.answerNow("s1").getJSONObject("data").getString("status"));
        assertEquals(10012, b.answerNow("h2").getIntValue("errcode"));
        // 300 ms covers the 0.2 s animation; h1 then answers ret true with errcode -10000.
        HyPageDriver.idle(300);
        assertTrue(b.answerNow("h1").getBooleanValue("ret"));
        assertEquals(-10000, b.answerNow("h1").getIntValue("errcode"));
        b.call("navigation.displayStatus", "s2", null);
        // A show with animate "spin" is refused with 10004, and the bar stays GONE.
        b.call("navigation.display", "h3", json("action", "show", "animate", "spin", "time", 0.2));
        assertEquals(View.GONE, titleBar(web).getVisibility());
        // a refresh of the hidden bar is refused, and the page goes on
        b.call("navigation.refresh", "r3", json("title", json("text", "Late")));
        assertEquals(Collections.singletonList("Blue"), titleTexts(web));
        assertEquals("hidden", b.answerNow("s2").getJSONObject("data").getString("status"));
        assertEquals(10004, b.answerNow("h3").getIntValue("errcode"));

        // A show without an animation succeeds and makes the bar visible again.
        b.call("navigation.display", "h4", json("action", "show"));
        assertTrue(b.answerNow("h4").getBooleanValue("ret"));
        assertEquals(View.VISIBLE, titleBar(web).getVisibility());

        // a transparent bar that changes its style keeps one title layer
        HyWebBaseActivity clear = openFromMain(main, json("url", PAGE + "c", "type", "navibar-transparent",
                "navigation", "{\"title\":{\"text\":\"Top\"}}"));
        // Layers are counted on the view that holds the title container. A change to the segment
        // style must leave the count unchanged.
        ViewGroup hyView = (ViewGroup) clear.findViewById(R.id.pub_hy_view_title).getParent();
        int layers = hyView.getChildCount();
        top(clear).call("navigation.refresh", "r4", json("title", JSONObject.parseObject(
                "{\"style\":\"segment\",\"segments\":[{\"text\":\"All\"},{\"text\":\"Mine\"}]}")));
        assertEquals(layers, hyView.getChildCount());
    }

    @Test
    public void schemeDispatch() throws Exception {
        SimpleMainActivityV2 main = HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
        // The page URL's hytype wins over the scheme's type: the web intent's params carry
        // navibar-transparent.
        String url = PAGE + "t&hytype=navibar-transparent";
        main.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "xiaobeiAphone://hy?url=" + Uri.encode(url) + "&type=navibar-normal")).setPackage(main.getPackageName()), 7);
        HyMainActivity dispatcher = dispatch(main, true);
        assertFalse(dispatcher.isFinishing());
        // The dispatcher enters with the slide-in-right animation.
        assertEquals(HyAnimationUtil.getInstance().slideInRight(), shadowOf(dispatcher).getPendingTransitionEnterAnimationResourceId());
        HyWebBaseActivity web = web(dispatcher);
        Uri params = Uri.parse(webIntent.getStringExtra("params"));
        assertEquals("navibar-transparent", params.getQueryParameter("type"));
        assertEquals(url, top(web).hyWebView.getUrl());
        Intent result = new Intent().putExtra("hydata", "{}");
        // The dispatcher passes the web activity's RESULT_OK and its hydata on to its caller, then
        // finishes.
        shadowOf(dispatcher).receiveResult(webIntent, Activity.RESULT_OK, result);
        assertTrue(dispatcher.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dispatcher).getResultCode());
        assertEquals("{}", shadowOf(dispatcher).getResultIntent().getStringExtra("hydata"));

        // without a caller waiting for a result it opens the page and finishes; without a page it
        // opens nothing
        String[] links = {"xiaobeiAphone://hy?url=" + Uri.encode(PAGE + "u"),
                "xiaobeiAphone://bnb?url=" + Uri.encode(PAGE + "bnb"),
                "xiaobeiAphone://sightoversea?url=" + Uri.encode(PAGE + "sight"),
                "xiaobeiAphone://wagonpay?url=" + Uri.encode(PAGE + "pay"),
                "xiaobeiAphone://hy?type=browser", "http://bnb.travelhost.example/house?id=1"};
        // The expected page url for each link. null marks the link without a url, where the
        // dispatcher starts nothing, and the last one, a web link, becomes the page url itself.
        String[] pages = {PAGE + "u", PAGE + "bnb", PAGE + "sight", PAGE + "pay", null, links[5]};
        for (int i = 0; i < links.length; i++) {
            main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])).setPackage(main.getPackageName()));
            HyMainActivity linkDispatcher = dispatch(main, false);
            assertTrue(linkDispatcher.isFinishing());
            Intent started = nextStarted(linkDispatcher);
            // The page url is read from the url query parameter of the started intent's params
            // extra.
            assertEquals(pages[i], started == null ? null
                    : Uri.parse(started.getStringExtra("params")).getQueryParameter("url"));
        }

        main.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "xiaobeiAphone://hy?url=" + Uri.encode(PAGE + "v"))).setPackage(main.getPackageName()), 8);
        HyMainActivity waiting = dispatch(main, true);
        assertFalse(waiting.isFinishing());
        // A dispatcher that is waiting for a result finishes on a touch.
        waiting.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void recreatedActivityRestoresItsPages() throws Exception {
        SimpleMainActivityV2 main = HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
        HyWebBaseActivity web = openFromMain(main, json("url", PAGE + "b", "name", "restore.b"));
        push(web, json("url", PAGE + "c", "name", "restore.c"));
        // The activity item's id is kept so the manager's entry can be looked up after recreation.
        String id = web.getActivityItem().id;

        // After recreation, both pages come back in their order, and the manager's item points to
        // the new activity with two web views.
        webController.recreate();
        HyWebBaseActivity recreated = webController.get();
        HyPageDriver.idle(1000);
        assertEquals(2, HyPageDriver.pageCount(recreated));
        ViewGroup container = recreated.findViewById(R.id.atom_browser_layout);
        assertEquals(PAGE + "b", ((HyView) container.getChildAt(0)).getHyLoadingView().getHyWebView().getUrl());
        assertEquals(PAGE + "c", top(recreated).hyWebView.getUrl());
        assertEquals(recreated, HyActivityManager.getInstance().getActivityItem(id).activity);
        assertEquals(2, HyActivityManager.getInstance().getActivityItem(id).getHyWebViews().size());
    }

    private static WebResourceRequest request(final String url) {
        // Only getUrl carries a value; the rest describe a plain non-main-frame GET without
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void pageFilterOpensOutsideConsumesSchemesAndAnswersLocalImages() throws Exception {
        SimpleMainActivityV2 main = HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
        HyWebBaseActivity web = openFromMain(main, json("url", PAGE + "b"));
        WebView view = top(web).webView;
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();

        String map = "https://ditu.google.cn/maps?q=1";
        // A link outside the app is handed off as ACTION_VIEW with no package. A hy scheme link
        // goes to HyMainActivity. A plain page link is left to the web view, which returns false.
        assertTrue(client.shouldOverrideUrlLoading(view, map));
        Intent outside = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(map, outside.getDataString());
        assertNull(outside.getPackage());
        assertTrue(client.shouldOverrideUrlLoading(view, "xiaobeiAphone://hy?url=" + Uri.encode(PAGE + "x")));
        assertEquals(HyMainActivity.class.getName(), web.getPackageManager()
                .resolveActivity(nextStarted(web), 0).activityInfo.name);
        assertFalse(client.shouldOverrideUrlLoading(view, PAGE + "next"));

        File image = new File(web.getCacheDir(), "photo.png");
        File jpeg = new File(web.getCacheDir(), "photo.jpg");
        File own = new File(web.getFilesDir(), "own.png");
        // Each file gets three bytes, so a served response must read back as length 3.
        for (File file : new File[] {image, jpeg, own}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        WebResourceResponse local = client.shouldInterceptRequest(view,
                request("https://app.example/hylocalresource:" + image.getPath()));
        assertEquals("image/png", local.getMimeType());
        assertEquals(3, readAll(local).length);
        WebResourceResponse imghy = client.shouldInterceptRequest(view, request("http://imghy" + jpeg.getPath()));
        assertEquals("image/jpeg", imghy.getMimeType());
        assertNull(client.shouldInterceptRequest(view, request("http://imghy/no/such/file.png")));
        // the app's own files are not pictures to show
        assertNull(client.shouldInterceptRequest(view, request("http://imghy" + own.getPath())));
    }

    private static byte[] readAll(WebResourceResponse response) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int n;
        // Copies in 64-byte chunks until read returns 0 or -1.
        while ((n = response.getData().read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
