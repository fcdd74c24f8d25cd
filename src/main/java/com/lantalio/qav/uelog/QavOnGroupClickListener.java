/*
 * Wraps an ExpandableListView group-click listener so that each group click is reported to the
 * injected-view trigger and timed before the wrapped listener decides whether the click is
 * consumed. The static helper wraps the listener unless it is already wrapped. It installs the
 * listener on an ExpandableListView directly, or on any other non-null object through
 * QavListListener.invokeMethod.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.trigger.QTrigger;

public class QavOnGroupClickListener implements
        ExpandableListView.OnGroupClickListener {

    public ExpandableListView.OnGroupClickListener mListener;

    public QavOnGroupClickListener(ExpandableListView.OnGroupClickListener l) {

        // Only one layer is unwrapped, so wrapping a wrapper reuses its inner listener and does
        // not nest.
        if (l instanceof QavOnGroupClickListener) {
            this.mListener = ((QavOnGroupClickListener) l).mListener;
        } else {
            this.mListener = l;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {

        long now = SystemClock.elapsedRealtime();
        // 在此处调用QTrigger的方法
        QTrigger.newInjectViewTrigger(v.getContext()).onGroupClick(parent, v,
                groupPosition);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - now));
        if (null != mListener) {
            return mListener.onGroupClick(parent, v, groupPosition, id);
        }
        // False leaves the click unconsumed, so the list's default expand or collapse of the group
        // still happens.
        return false;
    }

    public static void setOnGroupClickListener(Object v,
            ExpandableListView.OnGroupClickListener l) {

        // A listener that is already wrapped is installed as it is, so a second report of the same
        // click is avoided.
        if (!(l instanceof QavOnGroupClickListener)) {
            l = new QavOnGroupClickListener(l);
        }
        if (v instanceof ExpandableListView) {
            ExpandableListView view = (ExpandableListView) v;
            view.setOnGroupClickListener(l);
        } else if (null != v) {
            QavListListener.invokeMethod(v, "setOnGroupClickListener",
                    new Class[] { ExpandableListView.OnGroupClickListener.class }, l);
        }
    }
}
