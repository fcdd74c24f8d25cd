/*
 * Keeps one process-wide registry of open web activities, plus a pool of twenty fixed activity
 * classes, so each new page can launch in a class that is not in use. ActivityItem entries are
 * pushed at the head of activityItems, so every scan runs from newest to oldest. Adding an entry
 * marks its class busy (state 1), and removing it marks the class idle (state 0). startActivity
 * launches the first idle pooled class. backToWebViewByName looks up a page name in the stack and
 * either lets the current activity go back in place or relaunches the owning class.
 * Host-registered custom classes take part in state lookups but are never picked by startActivity.
 */
package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantalio.hy.browser.activity.HyWebActivity01;
import com.lantalio.hy.browser.activity.HyWebActivity02;
import com.lantalio.hy.browser.activity.HyWebActivity03;
import com.lantalio.hy.browser.activity.HyWebActivity04;
import com.lantalio.hy.browser.activity.HyWebActivity05;
import com.lantalio.hy.browser.activity.HyWebActivity06;
import com.lantalio.hy.browser.activity.HyWebActivity07;
import com.lantalio.hy.browser.activity.HyWebActivity08;
import com.lantalio.hy.browser.activity.HyWebActivity09;
import com.lantalio.hy.browser.activity.HyWebActivity10;
import com.lantalio.hy.browser.activity.HyWebActivity11;
import com.lantalio.hy.browser.activity.HyWebActivity12;
import com.lantalio.hy.browser.activity.HyWebActivity13;
import com.lantalio.hy.browser.activity.HyWebActivity14;
import com.lantalio.hy.browser.activity.HyWebActivity15;
import com.lantalio.hy.browser.activity.HyWebActivity16;
import com.lantalio.hy.browser.activity.HyWebActivity17;
import com.lantalio.hy.browser.activity.HyWebActivity18;
import com.lantalio.hy.browser.activity.HyWebActivity19;
import com.lantalio.hy.browser.activity.HyWebActivity20;
import com.lantalio.hy.browser.util.AnimationTool;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.util.WebViewAttributeParseUtil;
import com.lantalio.hy.util.animation.HyAnimationUtil;

import java.util.LinkedList;
import java.util.UUID;

public class HyActivityManager {

    private final static HyActivityManager manager = new HyActivityManager();

    /**
     * Stack of activity entries with the newest at index 0, so hasWebView and getTopActivity find
     * the most recent match first.
     */
    private LinkedList<ActivityItem> activityItems;
    /**
     * Pool in launch-preference order; getFreeHyWebBaseActivity returns the first entry whose
     * state is 0.
     */
    private LinkedList<ActivityClazzItem> activityClassItems;

    /**
     * 自定义扩展的Activity, 可用于宿主自定义新功能
     */
    private LinkedList<ActivityClazzItem> customActivityClassItems;

    private HyActivityManager() {
        activityItems = new LinkedList<ActivityItem>();

        // 可用 20 个Activity
        activityClassItems = new LinkedList<ActivityClazzItem>();
        activityClassItems.add(new ActivityClazzItem(HyWebActivity01.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity02.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity03.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity04.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity05.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity06.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity07.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity08.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity09.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity10.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity11.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity12.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity13.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity14.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity15.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity16.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity17.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity18.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity19.class));
        activityClassItems.add(new ActivityClazzItem(HyWebActivity20.class));

        customActivityClassItems = new LinkedList<ActivityClazzItem>();
    }

    public static HyActivityManager getInstance() {
        return manager;
    }

    /**
     * Matches by class identity, searching the built-in pool before the custom list, and returns
     * null if the class is in neither. addActivityItem and removeActivityItem dereference the
     * result directly, so an activity's class must be pooled or registered before it is added or
     * removed.
     */
    private ActivityClazzItem getActivityClazzItem(Class clazz) {
        for (ActivityClazzItem item : activityClassItems) {
            if (clazz == item.clazz) {
                return item;
            }
        }

        for (ActivityClazzItem item : customActivityClassItems) {
            if (clazz == item.clazz) {
                return item;
            }
        }

        return null;
    }

    public LinkedList<ActivityItem> getActivityItems() {
        return activityItems;
    }

    public void addActivityItem(ActivityItem activityItem) {
        // Records the class while the activity is still set, because a paused entry later loses
        // its activity reference and backToWebViewByName relaunches through item.clazz.
        activityItem.clazz = activityItem.activity.getClass();
        // Inserting at the head keeps the newest activity first.
        activityItems.add(0, activityItem);
        getActivityClazzItem(activityItem.activity.getClass()).state = 1;
    }

    public ActivityItem getActivityItem(String id) {
        for (ActivityItem item : activityItems) {
            // Ids come from UUID.randomUUID, so they are never null. A null argument simply
            // matches nothing and the method returns null.
            if (item.id.equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 从栈顶向下查找包含该页面的ActivityItem
     */
    public ActivityItem hasWebView(String pageName) {
        // Returns the newest entry holding a web view with this name, compared case-insensitively.
        // Unnamed web views never match.
        for (ActivityItem item : activityItems) {
            if (item.hasPageInfo(pageName)) {
                return item;
            }
        }
        return null;
    }

    public int getActivitySize() {
        return activityItems.size();
    }


	  /**
     * 删除一个ActivityItem
	 */
	public void removeActivityItem(ActivityItem item) {
		if (item == null) {
			return;
		}

        // A paused entry stays in the stack with a null activity, so its pages can still be found
        // by name. Its class also stays marked busy and is not handed out again. getTopActivity
        // and destroyAllActivity skip such entries.
        if (item.isPause) {
            // pause中只清空Activity引用，保留在列表中
            item.activity = null;
        } else {
            activityItems.remove(item);
            // Setting the class back to idle lets getFreeHyWebBaseActivity reuse it for the next
            // launch.
            getActivityClazzItem(item.activity.getClass()).state = 0;
        }

	}

    /**
     * 返回空闲的Activity
     */
    private Class getFreeHyWebBaseActivity() {
        Class clazz = null;
        // For example, if HyWebActivity01 and 02 are in use and 03 is idle, HyWebActivity03 is
        // returned.
        for (ActivityClazzItem item : activityClassItems) {
            if (item.state == 0) {
                clazz = item.clazz;
                break;
            }
        }

        // With all twenty classes busy, every further launch reuses HyWebActivity20.
        if (clazz == null) {
            // activityClassItems 都是占用的，就返回最后一个
            clazz = activityClassItems.peekLast().clazz;
        }
        return clazz;
    }

    /**
     * 启动新的Activity
     */
    public void startActivity(Activity activity, Bundle bundle) {
		Class clazz = getFreeHyWebBaseActivity();
		if (clazz == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, clazz);
        if (null == bundle) {
            bundle = new Bundle();
        }

        // OPEN_TYPE is filled in only when the caller left it out, so an explicit value such as
        // OPEN_TYPE_PUSH is kept. The caller's own bundle is modified when one is passed.
        if (!bundle.containsKey(HyWebBaseActivity.OPEN_TYPE)) {
            bundle.putInt(HyWebBaseActivity.OPEN_TYPE, HyWebBaseActivity.OPEN_TYPE_DEFAULT);
        }
		intent.putExtras(bundle);

        // Started for result with REQUEST_CODE, so the launching activity's onActivityResult gets
        // the page's result; HyMainActivity passes that result on to its own caller.
        activity.startActivityForResult(intent, HyWebBaseActivity.REQUEST_CODE);
        // The enter animation comes from the page's URI; the exit animation fadeStay keeps the
        // previous page in view under it.
        activity.overridePendingTransition(getAnimate(bundle), HyAnimationUtil.getInstance().fadeStay());
	}

	  private int getAnimate(Bundle bundle) {
		// "params" holds the full hy URI that HyMainActivity.dispatchHyUri stores. It is parsed
		// into a throwaway HyWebViewInfo only to read its animation name, and the first element
		// returned by AnimationTool is used as the enter animation.
		String openUrl = bundle.getString("params");
		HyWebViewInfo webInfo = new HyWebViewInfo();
		WebViewAttributeParseUtil.parseHyScheme(webInfo, openUrl);
		return AnimationTool.getAnimate(webInfo.getAnimate())[0];
    }

    private void backToActivity(Activity curActivity, Class clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(curActivity, clazz);
        if (null == bundle) {
            bundle = new Bundle();
        }

        // Defaults to OPEN_TYPE_BACK so the reused activity can tell a return navigation apart
        // from a fresh open.
        if (!bundle.containsKey(HyWebBaseActivity.OPEN_TYPE)) {
            bundle.putInt(HyWebBaseActivity.OPEN_TYPE, HyWebBaseActivity.OPEN_TYPE_BACK);
        }

        // 如果该Activity已经在任务栈中，不创建多个实例
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(bundle);

        // Uses a plain start, not for result, because the target already sits in the task and is
        // brought forward instead of being created again.
        curActivity.startActivity(intent);
	}

    /**
     * Does nothing when no stacked entry holds the page. If the current activity owns the page, it
     * goes back in place. Otherwise the owning class is relaunched with the page name and, when
     * present, hydata in the extras.
     */
    public void backToWebViewByName(Activity curActivity, String pageName, String hydata) {
        ActivityItem item = hasWebView(pageName);
        if (item != null) {
            // Identity comparison. A paused entry has a null activity, so it never equals
            // curActivity and always takes the relaunch path.
            if (item.activity == curActivity) {
                item.activity.backTo(pageName, hydata);
            } else {
				Bundle extras = new Bundle();
				extras.putString("name", pageName);
				// Empty hydata is left out, so the receiver sees no BUNDLE_HY_DATA_KEY at all
				// rather than an empty string.
				if (!TextUtils.isEmpty(hydata)) {
					extras.putString(HyWebBaseActivity.BUNDLE_HY_DATA_KEY, hydata);
				}
				backToActivity(curActivity, item.clazz, extras);
			}
        }
    }

    /**
     * 注销所有的Activity
     */
    public void destroyAllActivity() {
        // Finishes each live activity. Paused entries with a null reference are skipped, and the
        // whole stack is then emptied.
        for (ActivityItem item : activityItems) {
            if (item.activity != null) {
                item.activity.finish();
            }
        }
        activityItems.clear();
	}

    /**
     * 获取顶部Activity
     */
    public HyWebBaseActivity getTopActivity() {
        // The top is the newest entry that still holds an activity, so paused entries are passed
        // over.
        for (ActivityItem item : activityItems) {
            if (item.activity != null) {
                return item.activity;
            }
        }
        return null;
    }

    /**
     * Registering the same class twice adds a second entry; lookups return the first one.
     */
    public void registerCustomWebActivity(Class clazz) {
        customActivityClassItems.add(new ActivityClazzItem(clazz));
    }

    /**
     * Returns true only for classes added through registerCustomWebActivity. The pooled
     * HyWebActivity classes return false.
     */
    public boolean isCustomActivity(Class clazz) {
        for (ActivityClazzItem item : customActivityClassItems) {
            if (clazz.equals(item.clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One entry per activity instance. It holds a random UUID id, a pause flag, the activity's
     * class and the web views opened in it, in opening order.
     */
    public static class ActivityItem {
        /**
         * Activity唯一标示
         */
        public String id = UUID.randomUUID().toString();

        /**
         * Decides whether removeActivityItem drops the entry or only clears its activity
         * reference.
         */
        public boolean isPause;

        public HyWebBaseActivity activity;

        public Class clazz;

        /**
         * 该Activity中打开的HyWebView信息
         */
        public LinkedList<HyWebViewInfo> hyWebViews = new LinkedList<HyWebViewInfo>();

        public LinkedList<HyWebViewInfo> getHyWebViews() {
            return hyWebViews;
        }

        public void addHyWebViewInfo(HyWebViewInfo info) {
            hyWebViews.add(info);
        }

        public void removeHyWebViewInfo(HyWebViewInfo info) {
            hyWebViews.remove(info);
        }

        /**
         * 是否包含该页面，标识唯一
         */
        public boolean hasPageInfo(String name) {
            // Compares names case-insensitively. Web views whose name is null or empty are
            // skipped, so unnamed pages cannot be targeted by name.
            for (HyWebViewInfo webViewInfo : hyWebViews) {
                String pageName = webViewInfo.getName();
                // pageName为空时不做唯一标识
                if (!TextUtils.isEmpty(pageName) && pageName.equalsIgnoreCase(name)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Applies the same matching rule as hasPageInfo but returns the first matching view in
         * opening order, or null.
         */
        public HyWebViewInfo getHyWebView(String name) {
            for (HyWebViewInfo webViewInfo : hyWebViews) {
                String pageName = webViewInfo.getName();
                // pageName为空时不做唯一标识
                if (!TextUtils.isEmpty(pageName) && pageName.equalsIgnoreCase(name)) {
                    return webViewInfo;
                }
            }

            return null;
        }
    }

    /**
     * Activity 信息
     */
    class ActivityClazzItem {
        /**
         * 0 闲置 1使用中
         */
        public int state;
        public Class clazz;

        public ActivityClazzItem(Class clazz) {
            this.clazz = clazz;
            state = 0;
        }
	}

}
