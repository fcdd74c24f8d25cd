/*
 * Checks that PermissionUtils.startPermissionDialog shows a two-button dialog over the activity
 * reported as the top running task. The dialog fills its title, content and right-button text from
 * the arguments. The right button opens system settings and dismisses the dialog. Once that
 * activity is destroyed, a further call shows no dialog and ActivityUtils.getTopActivity is null.
 */
package com.lantalio.hy.contacts;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lantalio.hy.base.R;
import com.lantalio.hy.platform.HyBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * Replaces the ActivityManager's running-task list, through the Robolectric shadow, with a
     * single task whose top activity is the given one.
     */
    private static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void dialogOnTheTopRunningActivityOpensSettings() {
        // setup() takes the activity through create, start and resume, so it is live when the
        // dialog is requested.
        ActivityController<HyBaseActivity> controller = Robolectric.buildActivity(HyBaseActivity.class).setup();
        HyBaseActivity activity = controller.get();
        onTop(activity);

        // Arguments in order are title, left button, right button and content, as the asserts
        // below read them back.
        PermissionUtils.startPermissionDialog("需要权限", "取消", "去设置", "请打开通讯录权限");
        // Runs pending main-looper work so the dialog is in place before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("需要权限", ((TextView) dialog.findViewById(R.id.spider_upgrader_dialog_title)).getText().toString());
        assertEquals("请打开通讯录权限", ((TextView) dialog.findViewById(R.id.spider_upgrader_dialog_content)).getText().toString());
        // The single button is hidden while cancel and confirm are visible, which is the
        // two-button layout.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_single).getVisibility());
        TextView right = (TextView) dialog.findViewById(R.id.dialog_confirm);
        assertEquals("去设置", right.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cancel).getVisibility());

        right.performClick();
        // The click must start an intent with ACTION_SETTINGS and close the dialog.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // a destroyed activity is no longer a running one: no dialog
        controller.pause().stop().destroy();
        PermissionUtils.startPermissionDialog("t", "l", "r", "c");
        // The latest dialog is still the earlier one, so the second call created none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertNull(ActivityUtils.getTopActivity());
    }
}
