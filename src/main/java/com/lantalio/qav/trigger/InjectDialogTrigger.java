package com.lantalio.qav.trigger;

import android.content.Context;

/**
 * Records dialog clicks that come through injected dialog listeners.
 */
public class InjectDialogTrigger extends DialogTrigger {

    InjectDialogTrigger(Context context) {
        super(context);
    }
}
