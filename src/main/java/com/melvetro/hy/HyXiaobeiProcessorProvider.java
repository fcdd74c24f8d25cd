package com.melvetro.hy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.HyWebBaseProcessorController;
import com.lantalio.hy.browser.HyWebBaseProcessorImpl;
import com.lantalio.hy.browser.IHyWebBaseProcessor;
import com.melvetro.cooperation.R;

/**
 * The XIAOBEI_HY_PROCESSOR processor of the main screen (SimpleMainActivityV2): its layout holds
 * the page container and the four-tab bar, and it opens the page that the extras "page" (a tab)
 * or "url" ask for instead of the one in "params".
 */
public class HyXiaobeiProcessorProvider implements HyWebBaseProcessorController.ProcessorProvider {

    /**
     * The fragment of each tab's page on the home page's URL.
     */
    private static final String[] TAB_PAGES = {"", "#/help", "#/track", "#/userCenter"};

    @Override
    public IHyWebBaseProcessor createProcessor() {
        return new XiaobeiProcessor();
    }

    static class XiaobeiProcessor extends HyWebBaseProcessorImpl {

        private HyWebBaseActivity activity;
        /** the tab asked for by the extra "page", highlighted once the screen has started */
        private int page = -1;

        @Override
        public void onCreate(Bundle savedInstanceState, HyWebBaseActivity hyWebBaseActivity) {
            this.activity = hyWebBaseActivity;
            if (savedInstanceState == null) {
                openAskedPage(hyWebBaseActivity.getIntent());
            }
            super.onCreate(savedInstanceState, hyWebBaseActivity);
        }

        /**
         * Page N opens tab N's page of the home page, url U opens U (it wins over page).
         */
        private void openAskedPage(Intent intent) {
            String params = intent.getStringExtra("params");
            if (TextUtils.isEmpty(params)) {
                return;
            }
            Uri hyUri = Uri.parse(params);
            String url = null;
            String pageExtra = intent.getStringExtra("page");
            if (pageExtra != null) {
                try {
                    page = Integer.parseInt(pageExtra);
                } catch (NumberFormatException e) {
                    page = -1;
                }
                String home = hyUri.getQueryParameter("url");
                if (page >= 0 && page < TAB_PAGES.length && home != null) {
                    int fragment = home.indexOf('#');
                    url = (fragment < 0 ? home : home.substring(0, fragment)) + TAB_PAGES[page];
                }
            }
            if (intent.getStringExtra("url") != null) {
                url = intent.getStringExtra("url");
            }
            if (url != null) {
                intent.putExtra("params", replaceUrl(hyUri, url));
            }
        }

        private static String replaceUrl(Uri hyUri, String url) {
            Uri.Builder builder = hyUri.buildUpon().clearQuery();
            for (String name : hyUri.getQueryParameterNames()) {
                if ("url".equals(name)) {
                    builder.appendQueryParameter(name, url);
                } else {
                    for (String value : hyUri.getQueryParameters(name)) {
                        builder.appendQueryParameter(name, value);
                    }
                }
            }
            return builder.build().toString();
        }

        /**
         * Highlights the asked tab through the screen's own "setCurrentPage" broadcast, whose
         * receiver is registered by then.
         */
        @Override
        public void onStart() {
            super.onStart();
            if (page >= 0) {
                Intent intent = new Intent("setCurrentPage");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("page", page);
                activity.sendBroadcast(intent);
                page = -1;
            }
        }

        @Override
        public int getLayoutResourceId() {
            return R.layout.xiaobei_hy_web_layout;
        }
    }
}
