package com.lantalio.qav.trigger;

import android.content.Context;

/**
 * Records events of the app's own custom views.
 */
public class CustomViewTrigger extends ViewTrigger {

    CustomViewTrigger(Context context) {
        super(context);
    }
}
