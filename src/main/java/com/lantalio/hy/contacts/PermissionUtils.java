/*
 * Shows a non-cancelable two-button dialog on the registered top activity: the right button opens
 * the system Settings screen and closes the dialog, the left one only closes it.
 */
package com.lantalio.hy.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lantalio.hy.contacts.dialog.RoundCornerAlertDialog;

public class PermissionUtils {

    private static RoundCornerAlertDialog permissionDialog;

    public static void startPermissionDialog(String title,String btnTextLeft,String btnTextRight,String content) {
        // Relies on ActivityUtils' registry; when the top activity is not registered no dialog is
        // shown.
        final Context context = ActivityUtils.getTopActivity();
        if (context == null) {
            return;
        }
        // The static field keeps the last dialog built; each call replaces it.
        permissionDialog = new RoundCornerAlertDialog.Builder(context)
                .setTitle(title)
                .setBtn(RoundCornerAlertDialog.ButtonType.RightBtnType, btnTextRight, new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(localIntent);
                        dialog.dismiss();
                    }
                
                }, 0).setBtn(RoundCornerAlertDialog.ButtonType.LeftBtnType, btnTextLeft, new RoundCornerAlertDialog.OnDialogBtnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        }, 0).setContent(content).setCancelable(false).create();

        permissionDialog.show();
    }
}
