package com.lantalio.hy.browser.util;

/**
 * State of a title bar animation: none, willShow, show, willHide or hide.
 */
public class AnimationStatus {

    private String status = "none";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
