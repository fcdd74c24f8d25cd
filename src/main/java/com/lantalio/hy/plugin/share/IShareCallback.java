package com.lantalio.hy.plugin.share;

/**
 * The result of a share, as JSON.
 */
public interface IShareCallback {

    void success(String json);

    void fail(String json);
}
