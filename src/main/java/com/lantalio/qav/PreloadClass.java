/*
 * Looks up, once and by reflection, classes and fields whose names change across Android releases,
 * then uses them to name a window from its root view and to read the source URI of an image view.
 * initClass caches everything in static fields and marks itself done at the end, so each public
 * helper calls it first and later calls return at once. A failed lookup is swallowed and leaves
 * its field unset. The helpers then fall back: getDecorName ends in "/CustomWindow" and
 * getImageUrl returns null.
 */
package com.lantalio.qav;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class PreloadClass {

    /**
     * Set at the end of initClass and never reset, so a lookup that failed is not retried.
     */
    private static boolean isInited;

    /**
     * The DraweeView class if it is on the classpath, else null; getImageUrl returns null whenever
     * this is null.
     */
    private static Class<? extends ImageView> draweeViewClass;

    /**
     * Window manager instance read from a static field of the class chosen in initClass; stays
     * null if any earlier step of that lookup fails.
     */
    private static Object windowManagerGlobal;
    /**
     * Record whether mViews is declared as an ArrayList or as a View array; both stay false if it
     * is neither or the lookup failed.
     */
    private static boolean viewsAreList, viewsAreArray;

    private static Field viewsField;

    /**
     * Root view classes of popup and dialog windows; getDecorName compares a view's exact class
     * with ==, so a subclass does not match.
     */
    private static Class popupViewClass;
    private static Class decorViewClass;

    public static void initClass() {
        if (isInited) {
            return;
        }
        try {
            draweeViewClass = (Class<? extends ImageView>) Class.forName("com.facebook.drawee.view.DraweeView");
        } catch (Throwable e) {
            draweeViewClass = null;
        }

        Class windowManagerClazz;
        String windowManagerClazzStr;
        String instanceField;
        // The class holding the window list is taken as WindowManagerGlobal from JELLY_BEAN_MR1 on
        // and WindowManagerImpl before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManagerClazzStr = "android.view.WindowManagerGlobal";
        } else {
            windowManagerClazzStr = "android.view.WindowManagerImpl";
        }

        try {
            windowManagerClazz = Class.forName(windowManagerClazzStr);
            // The static instance field is named differently in three ranges of releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                instanceField = "sDefaultWindowManager";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                instanceField = "sWindowManager";
            } else {
                instanceField = "mWindowManager";
            }

            viewsField = windowManagerClazz.getDeclaredField("mViews");
            Field dwmField = windowManagerClazz.getDeclaredField(instanceField);

            viewsField.setAccessible(true);
            // Compared by identity, so a field declared as any other List type sets neither flag.
            viewsAreList = viewsField.getType() == ArrayList.class;
            viewsAreArray = viewsField.getType() == View[].class;
            dwmField.setAccessible(true);
            // Read with a null receiver, as for a static field.
            windowManagerGlobal = dwmField.get(null);
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
        }

        // From M the dialog root is tried as a nested PhoneWindow class first, then as a top-level
        // DecorView; if both are missing, decorViewClass stays null and no view matches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                decorViewClass = Class.forName("com.android.internal.policy.PhoneWindow$DecorView");
            } catch (ClassNotFoundException e) {
                try {
                    decorViewClass = Class.forName("com.android.internal.policy.DecorView");
                } catch (ClassNotFoundException e2) {
                }
            }

        } else {
            try {
                decorViewClass = Class.forName("com.android.internal.policy.impl.PhoneWindow$DecorView");
            } catch (ClassNotFoundException e) {
            }
        }
        try {
            // The popup root class has a different nested name before M and from M on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popupViewClass = Class.forName("android.widget.PopupWindow$PopupDecorView");
            } else {
                popupViewClass = Class.forName("android.widget.PopupWindow$PopupViewContainer");
            }
        } catch (ClassNotFoundException e) {
        }

        // Set even when lookups failed, so failures are cached along with successes.
        isInited = true;
    }

    /**
     * 根据窗口类型和根View的类判断窗口名称
     */
    public static String getDecorName(View decor) {
        initClass();
        ViewGroup.LayoutParams lp = decor.getLayoutParams();
        // Window params decide first, testing the type against rising LAST_* bounds. For example,
        // a dialog root with an application-range type gives "/DialogWindow", and a popup root
        // with a sub-window type gives "/PopupWindow".
        if (lp != null && lp instanceof WindowManager.LayoutParams) {

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) lp;
            int type = layoutParams.type;
            if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return "/MainWindow";
            } else if (type < WindowManager.LayoutParams.LAST_APPLICATION_WINDOW && decor.getClass() == decorViewClass) {
                return "/DialogWindow";
            } else if (type < WindowManager.LayoutParams.LAST_SUB_WINDOW && decor.getClass() == popupViewClass) {
                return "/PopupWindow";
            } else if (type < WindowManager.LayoutParams.LAST_SYSTEM_WINDOW) {
                return "/CustomWindow";
            }
        }

        // Reached when there are no window params or the type is at or above LAST_SYSTEM_WINDOW;
        // then only the root class decides.
        Class decorClazz = decor.getClass();
        if (decorClazz == decorViewClass) {
            return "/DialogWindow";
        } else if (decorClazz == popupViewClass) {
            return "/PopupWindow";
        }
        return "/CustomWindow";
    }

    public static String getImageUrl(View target) {
        initClass();
        // Null when the DraweeView class is absent or target is not a DraweeView or subclass of
        // it.
        if (draweeViewClass == null) {
            return null;
        }
        if (!draweeViewClass.isAssignableFrom(target.getClass())) {
            return null;
        }

        try {
            // getController is looked up two classes above the target's own class. The chain then
            // reads the controller's mDataSourceSupplier, the imageRequest field held by that
            // supplier, and the request's getSourceUri.
            Method getController = target.getClass().getSuperclass().getSuperclass().getDeclaredMethod("getController");
            getController.setAccessible(true);
            Object controller = getController.invoke(target);

            Field supplierField = controller.getClass().getDeclaredField("mDataSourceSupplier");
            supplierField.setAccessible(true);
            Object supplier = supplierField.get(controller);
            supplier.getClass().getDeclaredFields()[3].getName();

            Field imageRequestField = supplier.getClass().getDeclaredField("val$imageRequest");
            imageRequestField.setAccessible(true);
            Object imageRequest = imageRequestField.get(supplier);

            Method getSourceUri = imageRequest.getClass().getDeclaredMethod("getSourceUri");
            getSourceUri.setAccessible(true);
            Object result = getSourceUri.invoke(imageRequest);

            return ((Uri)result).toString();
        } catch (Throwable e) {
        }
        return null;
    }


    /**
     * The same name getDecorName returns for a TYPE_BASE_APPLICATION window.
     */
    public static String getMainWindowName() {
        return "/MainWindow";
    }
}
