package com.lantalio.qav.uelog;

import com.lantalio.qav.module.logger.Timber;

import java.lang.reflect.Method;

/**
 * Calls a setter on an object that is not one of the known view classes.
 */
public class QavListListener {

    /**
     * Calls the public method name(paramTypes) on target; null when it fails or returns nothing.
     */
    public static Object invokeMethod(Object target, String name, Class[] paramTypes, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(name, paramTypes == null ? new Class[0] : paramTypes);
            return method.invoke(target, paramTypes == null ? new Object[0] : args);
        } catch (Throwable e) {
            Timber.e(e, "invokeMethod %s on %s failed", name, target.getClass().getName());
            return null;
        }
    }
}
