package com.lantalio.hy.browser.patch.schemeparse;

import android.net.Uri;
import android.os.Bundle;

/**
 * Turns a {@code <scheme>://wagonpay?url=...} link into the hy URI ("params") of its page.
 */
public class PayScheme {

    public PayScheme(Uri data, Bundle bundle) {
        bundle.putString("params", BnbScheme.toHyParams(data));
    }
}
