/*
 * Empty implementation of IHyPageStatus, so a page status added to a web view's status set only
 * has to override the few callbacks it uses; any callback left alone does nothing.
 */
package com.lantalio.hy.context;

import android.content.Intent;

/**
 * IHyPageStatus with empty callbacks; subclasses override those they need.
 */
public abstract class AbstractHyPageStatus implements IHyPageStatus {

    @Override
    public void onBeforeShow() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onBeforeHide() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
