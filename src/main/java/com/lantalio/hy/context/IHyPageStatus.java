package com.lantalio.hy.context;

import android.content.Intent;

/**
 * Lifecycle and result callbacks of the activity that shows a hybrid page.
 */
public interface IHyPageStatus {

    void onBeforeShow();

    void onShow();

    void onBeforeHide();

    void onHide();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
