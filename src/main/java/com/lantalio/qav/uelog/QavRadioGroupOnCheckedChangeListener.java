/*
 * Wraps a RadioGroup checked-change listener so that each change is reported to the injected-view
 * trigger as the view that became checked, timed, and then passed to the wrapped listener. The
 * static helper installs the wrapper on a RadioGroup directly, or on another non-null object
 * through QavListListener.invokeMethod.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.RadioGroup;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.trigger.QTrigger;

public class QavRadioGroupOnCheckedChangeListener implements
        RadioGroup.OnCheckedChangeListener {

    public RadioGroup.OnCheckedChangeListener mListener;

    public QavRadioGroupOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener l) {
        if (l instanceof QavRadioGroupOnCheckedChangeListener) {
            this.mListener = ((QavRadioGroupOnCheckedChangeListener) l).mListener;
        } else {
            this.mListener = l;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A null group skips reporting, because no context or child view can be found, but the
        // change is still forwarded below.
        if (null != group) {
            long now = SystemClock.elapsedRealtime();
            View clickedView = null;
            try {
            	// The reported view is the button with the checked id. When the check is cleared
            	// the id is -1, so the lookup can give null.
            	clickedView = group.findViewById(checkedId);
			} catch (Throwable e) {
				// Any failure in the lookup falls back to reporting the group itself.
				clickedView = group;
			}
            // 在此处调用QTrigger的方法
            QTrigger.newInjectViewTrigger(group.getContext()).onCheckedChanged(
            		clickedView );
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - now));
        }
        // The wrapped listener always gets the original group and id, whatever was reported.
        if (null != mListener) {
            mListener.onCheckedChanged(group, checkedId);
        }
    }

    public static void setOnCheckedChangeListener(Object v,
            RadioGroup.OnCheckedChangeListener l) {

        if (!(l instanceof QavRadioGroupOnCheckedChangeListener)) {
            l = new QavRadioGroupOnCheckedChangeListener(l);
        }
        if (v instanceof RadioGroup) {
            RadioGroup view = (RadioGroup) v;
            view.setOnCheckedChangeListener(l);
        } else if (null != v) {
            QavListListener.invokeMethod(v, "setOnCheckedChangeListener",
                    new Class[] { RadioGroup.OnCheckedChangeListener.class }, l);
        }
    }
}
