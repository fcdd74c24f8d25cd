/*
 * Keeps one page's texts between a capture and a record: capture() clears and refills mTexts by a
 * depth-first walk of the decor view in child order, and record() formats a copy, dropping blank
 * and repeated texts, before it posts the write. A record with no capture before it writes an
 * empty text list.
 */
package com.lantalio.qav.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.trigger.QTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * The text snapshot of one page: capture() reads the shown texts of the activity's views on the
 * main thread, record() writes them as a text snapshot entry on the worker handler.
 */
public class TextCapture {

    private final Activity mActivity;
    private final String mPageName;
    private final Handler mWorkHandler;
    private final List<String> mTexts = new ArrayList<String>();

    public TextCapture(Activity activity, String pageName, Handler workHandler) {
        mActivity = activity;
        mPageName = pageName;
        mWorkHandler = workHandler;
    }

    public void capture() {
        mTexts.clear();
        // peekDecorView does not create the decor, so a window without one yields null and the
        // list stays empty.
        View decor = mActivity.getWindow().peekDecorView();
        if (decor != null) {
            collect(decor, mTexts);
        }
    }

    public void record() {
        final Context context = mActivity.getApplicationContext();
        // Formatting happens on the calling thread before the post, so a later capture that clears
        // mTexts cannot change what the queued write records.
        final String texts = ProtocolGenerator.formatTextsForPage(new ArrayList<String>(mTexts));
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                QTrigger.newAppEventTrigger(context).textSnapshot(mPageName, texts);
            }
        });
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone group is skipped together with all its children, even children that are
        // themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
