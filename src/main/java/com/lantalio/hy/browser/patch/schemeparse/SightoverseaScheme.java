package com.lantalio.hy.browser.patch.schemeparse;

import android.net.Uri;
import android.os.Bundle;

/**
 * Turns a {@code <scheme>://sightoversea?url=...} link into the hy URI ("params") of its page.
 */
public class SightoverseaScheme {

    public SightoverseaScheme(Uri data, Bundle bundle) {
        bundle.putString("params", BnbScheme.toHyParams(data));
    }
}
