package com.lantalio.qav.core.cb;

/**
 * Binds the capture listeners to the views of a page.
 */
public interface IViewBinder {
}
