/*
 * Logs user interactions on standard Android views. Each handler passes a fixed action name and a
 * view to ProtocolGenerator.onViewActionByTransform. It writes the resulting message through
 * QAVLog for the application context and catches any Throwable, so logging never breaks the
 * caller's listener. Only the action name and one view reach the message. Positions, group and
 * child indexes and the parent list are accepted to match the listener signatures but are not
 * passed on. The exception is onNothingSelected, which passes the parent because it has no item
 * view.
 */
package com.lantalio.qav.trigger;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

/**
 * View 事件收集
 * <p/>
 * 支持所有常用的View点击和选择事件
 * <ul>
 * <li>{@link Button}<code>onClick(View)</code></li>
 * <li>{@link Button}<code>onLongClick(View)</code></li>
 * <li>{@link CheckBox}<code>onCheckedChanged(View)</code></li>
 * <li>{@link ListView}<code>onItemClick(AdapterView, View, int)</code></li>
 * <li>{@link ListView}<code>onItemLongClick(AdapterView, View, int)</code></li>
 * <li>{@link ListView}<code>onItemSelected(AdapterView, View, int)</code></li>
 * <li>{@link ListView}<code>onNothingSelected(AdapterView)</code></li>
 * <li>{@link ExpandableListView}<code>onChildClick(ExpandableListView, View, int, int)</code></li>
 * <li>{@link ExpandableListView}<code>onGroupClick(ExpandableListView,View, int)</code></li>
 * </ul>
 */
public class ViewTrigger extends QTrigger {

    /**
     * Action names that tell the generator which kind of listener fired. Each handler below uses
     * exactly one of them.
     */
    private static final String ACTION_ON_CLICK = "onClick";
    private static final String ACTION_ON_LONG_CLICK = "onLongClick"; // Long Press
    private static final String ACTION_ON_CHECKED_CHANGED = "onCheckedChanged"; // CheckBox/RadioButton
    private static final String ACTION_ON_ITEM_CLICK = "onItemClick"; // ListView/GridView
    private static final String ACTION_ON_ITEM_LONG_CLICK = "onItemLongClick";
    private static final String ACTION_ON_CHILD_CLICK = "onChildClick"; // ExpandableListView
    private static final String ACTION_ON_ITEM_SELECTED = "onItemSelected"; // Spinner
    private static final String ACTION_ON_NOTHING_SELECTED = "onNothingSelected"; // Spinner/Gallery
    private static final String ACTION_ON_GROUP_CLICK = "onGroupClick";

    public static final String POS_NOTHING_SELECTED = "-1";
    public static final String POS_EMPTY = "";

    ViewTrigger(Context context) {
        super(context);
    }

    /**
     * A null view is not checked here and goes to the generator unchanged; any failure it causes
     * is caught below.
     */
    public void onClick(View view) {
        try {
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_CLICK, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onClick error");
        }
    }

    /**
     * Same steps as onClick; only the action name differs.
     */
    public void onLongClick(View view) {
        try {
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_LONG_CLICK, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onLongClick error");
        }
    }

    /**
     * The new checked state is not a parameter; only the view is passed.
     */
    public void onCheckedChanged(View view) {
        try {
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_CHECKED_CHANGED, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onCheckedChanged error");
        }
    }

    /**
     * position is not passed on; the message is built from the clicked item's view alone.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        try {
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_ITEM_CLICK, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onItemClick error");
        }
    }

    /**
     * Like onItemClick, the parent and position are dropped and only the item view is used.
     */
    public void onItemLongClick(AdapterView<?> parent, View view, int position) {
        try {
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_ITEM_LONG_CLICK, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onItemLongClick error");
        }
    }

    /**
     * For a selection, the selected item's view is passed, not the parent.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position) {
        try {
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_ITEM_SELECTED, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onItemSelected error");
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        try {
            // The parent list is passed instead of a view, because no item exists when the
            // selection is cleared.
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_NOTHING_SELECTED, parent);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onNothingSelected error");
        }
    }

    /**
     * Notification that a child has been clicked in an ExpandableListView.
     */
    public void onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition) {
        try {
            // groupPosition and childPosition are not recorded, only the clicked child's view.
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_CHILD_CLICK, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onChildClick error");
        }
    }

    /**
     * Notification that a group has been clicked in an ExpandableListView.
     */
    public void onGroupClick(ExpandableListView parent, View view, int groupPosition) {
        try {
            // groupPosition is not recorded, only the clicked group's view.
            String msg = ProtocolGenerator.getInstance().onViewActionByTransform(ACTION_ON_GROUP_CLICK, view);
            QAVLog.getInstance(mContext).writeLog(msg);
        } catch (Throwable e) {
            Timber.e(e, "onGroupClick error");
        }
    }

}
