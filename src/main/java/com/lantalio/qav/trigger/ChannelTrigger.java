package com.lantalio.qav.trigger;

import android.content.Context;

/**
 * Trigger for install channel events.
 */
public class ChannelTrigger extends QTrigger {

    ChannelTrigger(Context context) {
        super(context);
    }
}
