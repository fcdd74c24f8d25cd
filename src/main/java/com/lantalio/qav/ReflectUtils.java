package com.lantalio.qav;

import com.lantalio.qav.module.logger.Timber;

import java.lang.reflect.Method;

/**
 * Calls code that may be absent from the app.
 */
public class ReflectUtils {

    /**
     * Returns the method's result, or null when the class or method is missing or the call fails.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] types, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            Timber.d("invokeStaticMethod %s.%s failed: %s", className, methodName, e);
            return null;
        }
    }
}
