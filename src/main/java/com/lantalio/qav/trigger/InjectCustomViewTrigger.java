package com.lantalio.qav.trigger;

import android.content.Context;

/**
 * Records custom view events that come through injected listeners.
 */
public class InjectCustomViewTrigger extends CustomViewTrigger {

    InjectCustomViewTrigger(Context context) {
        super(context);
    }
}
