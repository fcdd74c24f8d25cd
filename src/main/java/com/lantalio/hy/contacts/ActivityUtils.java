/*
 * Tracks live activities by class name so code without an Activity at hand can reach the one on
 * top. Callers register and unregister activities through add and remove; getTopActivity asks
 * ActivityManager for the top task's top class name and returns the registered instance, or null
 * when that class is not registered or no task is reported.
 */
package com.lantalio.hy.contacts;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityUtils {

	public static Activity getTopActivity() {
		ActivityManager am = (ActivityManager) QApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo.size() > 0) {
			String className = taskInfo.get(0).topActivity.getClassName();
			if (activityMap.containsKey(className))
				return activityMap.get(className);
		}
		return null;
	}

	// 运行中的Activity
	private static Map<String, Activity> activityMap = new HashMap<>(0);

	public static void addToRunningActivity(Activity activity) {
		// Keyed by class name, so a second instance of the same class replaces the first, and
		// removing either one drops the entry.
		activityMap.put(activity.getComponentName().getClassName(), activity);
		QLog.d(ActivityUtils.class.getSimpleName(), "Add to running activity map:" + activity.getComponentName().getClassName() + ".Map size :" + activityMap.size());
	}

	public static void removeFromRunningActivity(Activity activity) {
		activityMap.remove(activity.getComponentName().getClassName());
		QLog.d(ActivityUtils.class.getSimpleName(), "Remove running activity map:" + activity.getComponentName().getClassName() + ".Map size :" + activityMap.size());
	}

}
