/*
 * Takes the URI that started this activity, routes it by scheme and host, and launches a pooled
 * web activity through HyActivityManager. onCreate finishes at once when dispatchUri returns true
 * or when the activity is recreated from saved state. When dispatchUri returns false, the activity
 * stays alive so onActivityResult can relay the launched page's result to its own caller. For
 * hy-host URIs, a whitelisted hytype found inside the nested url is copied into the outer type
 * parameter before ParseScheme runs. The resulting URI is then stored under "params" for the
 * launched activity.
 */
package com.lantalio.hy.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.patch.schemeparse.BnbScheme;
import com.lantalio.hy.browser.patch.schemeparse.PayScheme;
import com.lantalio.hy.browser.patch.schemeparse.SightoverseaScheme;
import com.lantalio.hy.browser.util.ParseScheme;
import com.lantalio.hy.platform.HyBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要用来分发页面
 */

public class HyMainActivity extends HyBaseActivity {
    private static final String HYTYPE = "hytype";
    private List<String> hyTypes = new ArrayList<String>(Arrays.asList(new String[] {"navibar-normal",
            "navibar-none", "browser", "navibar-transparent"}));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A saved state means the activity is being recreated, so the short-circuit skips
        // dispatching and no second page is launched.
        if (savedInstanceState != null || dispatchUri(getIntent().getData(), getIntent().getExtras())) {
            finish();
        }
    }

    /**
     * Returns whether this activity should finish now. A null URI, or a scheme other than http or
     * the project scheme, returns true without launching anything.
     */
    public boolean dispatchUri(Uri data, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (data == null) {
            return true;
        }

        String scheme = data.getScheme();
        int parseResult = 0;
        // The only http host with its own handler is the bnb one. Any other http URI keeps
        // parseResult 0 and launches a web activity with the bundle as given.
        if ("http".equals(scheme) || ProjectManager.getInstance().getScheme().equals(scheme)) {

            if (ProjectManager.getInstance().getScheme().equals(scheme) && "hy".equalsIgnoreCase(data.getHost())) {
                parseResult = dispatchHyUri(data, bundle);
            } else if (("http".equals(scheme) && data.getHost().equalsIgnoreCase("bnb.travelhost.example"))
                    || (ProjectManager.getInstance().getScheme().equals(scheme) && "bnb".equalsIgnoreCase(data
                            .getHost()))) {
                new BnbScheme(data, bundle);
                parseResult = 1;
            } else if (ProjectManager.getInstance().getScheme().equals(scheme)
                    && "sightoversea".equalsIgnoreCase(data.getHost())) {
                new SightoverseaScheme(data, bundle);
                parseResult = 1;
            } else if (ProjectManager.getInstance().getScheme().equals(scheme)
                    && "wagonpay".equalsIgnoreCase(data.getHost())) {
                new PayScheme(data, bundle);
                parseResult = 1;
            }

            // Result 0 launches the page and keeps this activity alive to relay its result. Result
            // 1 launches and finishes at once. Result -1, which comes from a parse exception,
            // launches nothing. Any other value finishes without launching.
            if (parseResult == 0) {
                HyActivityManager.getInstance().startActivity(this, bundle);
                return false;
            } else if (parseResult == 1) {
                HyActivityManager.getInstance().startActivity(this, bundle);
            } else if (parseResult == -1) {
                return true;
            }
            return true;
        } else {
            return true;
        }
    }

    public int dispatchHyUri(Uri data, Bundle bundle) {
        try {
            String realUrl = data.getQueryParameter("url");
            if (!TextUtils.isEmpty(realUrl)) {
                String hyTypeValue = getUrlValueByName(realUrl, HYTYPE);
                if (!TextUtils.isEmpty(hyTypeValue) && hyTypes.contains(hyTypeValue)) {
                    data = Uri.parse(changeUriParameterValue(data, "type", hyTypeValue));
                }

            }
            ParseScheme parseScheme = new ParseScheme(this);
            int type = parseScheme.parser(data);
            // Stored after any rewrite. HyActivityManager.getAnimate and
            // HyWebBaseActivity.getProcessorKey both read this key.
            bundle.putString("params", data.toString());
            return type;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Works like dispatchHyUri but skips the hytype rewrite and calls parserNoCheck.
     */
    private int dispatchAdUri(Uri data, Bundle bundle) {
        try {
            ParseScheme parseScheme = new ParseScheme(this);
            int type = parseScheme.parserNoCheck(data);
            bundle.putString("params", data.toString());
            return type;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches this activity finishes it.
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the launched page's result code and data straight to whoever started this
        // activity, then closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private String getUrlValueByName(String url, String name) {
        Map<String, String> params = getUriParams(url);
        if (params.containsKey(name)) {
            return params.get(name);
        } else {
            return "";
        }
    }

    /**
     * Keys are lowercased and values are kept undecoded; a pair without "=" maps to "". Example:
     * "a?HyType=browser&x" gives {hytype=browser, x=""}. A repeated key keeps its last value, and
     * a value that itself contains "=" is cut at that "=".
     */
    private Map<String, String> getUriParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        int index = url.indexOf("?");
        if (index == -1) {
            return params;
        }
        String searchParamString = url.substring(index + 1);
        if (TextUtils.isEmpty(searchParamString)) {
            return params;
        }
        String[] paramsArray = searchParamString.split("&");
        for (String param : paramsArray) {
            String[] keyValue = param.split("=");
            params.put(keyValue[0].toLowerCase(), keyValue.length > 1 ? keyValue[1] : ""); // 兼容错误格式
        }
        return params;
    }

    /**
     * If the key is missing or empty, "&key=value" is appended. Otherwise the raw query segments
     * are scanned and the first one whose lowercased name equals the key is replaced. Segments
     * whose decoded text contains the nested url are skipped, so a type inside that url is never
     * touched. Example: "...&type=navibar-none" with value "browser" becomes "...&type=browser".
     */
    private String changeUriParameterValue(Uri uri, String key, String value) {
        String urlString = uri.toString();
        /* 将uri的存放参数的字段截取出来 */
        String[] substrings = urlString.substring(urlString.indexOf("?") + 1).split("&");
        StringBuffer sb = new StringBuffer();
        if (TextUtils.isEmpty(uri.getQueryParameter(key))) {
            return uri.toString() + "&" + key + "=" + value;
        }

        /* 依次比对 */
        for (String str : substrings) {
            /* 找到参数将其重新替换 */
            if (Uri.decode(str).contains(uri.getQueryParameter("url"))) {
                continue;
            }
            if (key.equals(str.split("=")[0].toLowerCase())) {
                // indexOf finds the first place this raw segment text appears in the whole URI
                // string.
                int start = urlString.indexOf(str);
                int end = start + str.length();
                sb.append(urlString.substring(0, start));
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append(urlString.substring(end));
                break;
            }
        }
        return sb.toString();
    }
}
