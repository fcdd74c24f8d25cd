/*
 * Base class for every trigger, and a factory that hands out one cached instance per trigger
 * class. Each newXxxTrigger method calls getTrigger, which creates the subclass by reflection
 * through its Context constructor on first request and reuses it afterwards. If that fails, the
 * method logs the exception and returns a fresh, uncached instance. Every instance keeps the
 * application context rather than the caller's context. The first getTrigger call also logs an
 * error if QAVCaptureStarter is not initialised, without stopping.
 */
package com.lantalio.qav.trigger;

import android.app.Application;
import android.content.Context;

import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.utils.Since;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 触发器基类，按类型缓存各触发器实例
 */
@Since(atomVersion = 16, compileVersion = "4.0.8")
public class QTrigger {

    /**
     * Keyed by concrete trigger class, with one entry for each class ever requested, kept for the
     * whole process.
     */
    private static HashMap<Class<? extends QTrigger>, QTrigger> mTriggerCache = new HashMap<Class<? extends QTrigger>, QTrigger>();

    /**
     * Limits the initialisation check in getTrigger to the first call.
     */
    private static boolean isFirst = true;

    Context mContext;

    QTrigger(Context context) {
        // Triggers keep the application context, not the passed one. A null context throws
        // NullPointerException here.
        mContext = context.getApplicationContext();
    }

    private static <T extends QTrigger> T getTrigger(Context context, Class<T> triggerClass) throws Exception {
        if (isFirst) {
            // The flag is cleared before the check, so the check is not repeated even when it logs
            // an error.
            isFirst = false;
            checkInitializationState();
        }
        QTrigger target = mTriggerCache.get(triggerClass);
        if (target == null) {
            // A null context fails only when a new instance must be created. An already cached
            // trigger is returned even for null.
            if (context == null)
                throw new NullPointerException("context is null");

            // Subclass constructors are package-private, so the constructor is looked up and made
            // accessible. A subclass without a (Context) constructor throws NoSuchMethodException,
            // which the factory methods catch.
            Constructor<T> constructor = triggerClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            // getSafeContext runs first, and the QTrigger constructor then calls
            // getApplicationContext on its result again.
            target = constructor.newInstance(getSafeContext(context));
            if (target != null) {
                mTriggerCache.put(triggerClass, target);
            }
        }
        if (target == null)
            throw new UnsupportedOperationException("init trigger error");
        return (T)target;
    }

    private static void checkInitializationState() {
        if (!QAVCaptureStarter.isInit()) {
            // The exception is only logged, and getTrigger still goes on to return a trigger.
            Timber.e(new IllegalArgumentException("QAV还未初始化!"), "checkInitializationState");
        }
    }

    /**
     * 获取全局事件触发器，没有的话会自动创建
     * @param context 用于获取APP环境
     * @return {@link EventTrigger}
     */
    public static EventTrigger newAppEventTrigger(Context context) {
        try {
            return getTrigger(context, EventTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            // The fallback instance is not cached, so each failing call creates a new one. With a
            // null context, this constructor itself throws NullPointerException.
            return new EventTrigger(context);
        }
    }

    /**
     * 获取View触发器，没有的话会自动创建
     * @param context 用于获取APP环境
     * @return {@link ViewTrigger}
     */
    public static ViewTrigger newViewTrigger(Context context) {
        try {
            return getTrigger(context, ViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new ViewTrigger(context);
        }
    }

    public static LogTrigger newLogTrigger(Context context) {
        try {
            return getTrigger(context, LogTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new LogTrigger(context);
        }
    }

    public static PageTrigger newPageTrigger(Context context) {
        try {
            return getTrigger(context, PageTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new PageTrigger(context);
        }
    }

    public static InjectViewTrigger newInjectViewTrigger(Context context) {
        try {
            return getTrigger(context, InjectViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new InjectViewTrigger(context);
        }
    }

    public static DialogTrigger newDialogTrigger(Context context) {
        try {
            return getTrigger(context, DialogTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new DialogTrigger(context);
        }
    }

    public static InjectDialogTrigger newInjectDialogViewTrigger(Context context) {
        try {
            return getTrigger(context, InjectDialogTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new InjectDialogTrigger(context);
        }
    }

    public static CustomViewTrigger newCustomViewTrigger(Context context) {
        try {
            return getTrigger(context, CustomViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new CustomViewTrigger(context);
        }
    }

    public static ChannelTrigger newChannelTrigger(Context context) {
        try {
            return getTrigger(context, ChannelTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new ChannelTrigger(context);
        }
    }

    public static InjectCustomViewTrigger newInjectCustomViewTrigger(Context context) {
        try {
            return getTrigger(context, InjectCustomViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new InjectCustomViewTrigger(context);
        }
    }

    public static ReactNativeTrigger newReactNativeTrigger(Context context) {
        try {
            return getTrigger(context, ReactNativeTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new ReactNativeTrigger(context);
        }
    }

    public static H5Trigger newH5Trigger(Context context) {
        try {
            return getTrigger(context, H5Trigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            return new H5Trigger(context);
        }
    }

    /**
     * Returns an Application unchanged, otherwise its application context, falling back to the
     * given context when that is null. A null argument throws NullPointerException.
     */
    public static Context getSafeContext(Context context) {
        if (context == null) {
            throw new NullPointerException("context is empty!");
        }
        if (context instanceof Application) {
            return context;
        }
        Context appContext = context.getApplicationContext();
        if (null != appContext) {
            return appContext;
        }
        return context;
    }

}
