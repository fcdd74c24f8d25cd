package com.lantalio.hy.browser.patch.schemeparse;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantalio.hy.ProjectManager;

/**
 * Turns a bnb link ({@code <scheme>://bnb?url=...} or a bnb web address) into the hy URI
 * ("params") of the page that shows it.
 */
public class BnbScheme {

    public BnbScheme(Uri data, Bundle bundle) {
        bundle.putString("params", toHyParams(data));
    }

    /**
     * A link with a "url" parameter keeps all its parameters under the hy host; any other link
     * becomes the page's url itself.
     */
    static String toHyParams(Uri data) {
        Uri.Builder builder = new Uri.Builder().scheme(ProjectManager.getInstance().getScheme()).authority("hy");
        if (TextUtils.isEmpty(data.getQueryParameter("url"))) {
            builder.appendQueryParameter("url", data.toString());
        } else {
            for (String name : data.getQueryParameterNames()) {
                for (String value : data.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }
}
