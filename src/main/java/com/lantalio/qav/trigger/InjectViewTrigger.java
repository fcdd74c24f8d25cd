package com.lantalio.qav.trigger;

import android.content.Context;

/**
 * Records view events that come through the Qav*Listener wrappers.
 */
public class InjectViewTrigger extends ViewTrigger {

    InjectViewTrigger(Context context) {
        super(context);
    }
}
