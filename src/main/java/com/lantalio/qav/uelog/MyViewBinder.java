package com.lantalio.qav.uelog;

import com.lantalio.qav.core.cb.IViewBinder;

/**
 * QAV's view binder: its views report through the Qav*Listener wrappers.
 */
public class MyViewBinder implements IViewBinder {
}
