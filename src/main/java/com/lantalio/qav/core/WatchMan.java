/*
 * Tracks activity lifecycle events to give each screen a page id, report page-to-page moves and
 * app background/foreground switches, and trigger log uploads. onActivityCreated tags the window's
 * root view with a page id, taken from saved state or the creation time. onActivityResumed reads
 * that tag back and reports the move from the stored current page. It also captures text from the
 * previous activity before updating the shared current-page fields. Both steps are posted to the
 * same main-looper handler, so a creation's tagging runs before the matching resume's read.
 * onActivityStopped and onActivityStarted pause and restart the app-event trigger through the
 * isBackToDesktop flag.
 */
package com.lantalio.qav.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.QAV;
import com.lantalio.qav.core.cb.IViewBinder;
import com.lantalio.qav.core.worker.EasyWorker;
import com.lantalio.qav.core.worker.IWatchWork;
import com.lantalio.qav.module.lifecycle.LifecycleCallback;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.qav.uelog.IDUtils;
import com.lantalio.qav.uelog.QAVLog;

public class WatchMan implements LifecycleCallback {
    private static final String TAG = "WatchMan";

    public IWatchWork mWork;

    private boolean isBackToDesktop = false;

    protected String currentActivityName;
    protected String currentPageName;
    protected String currentPageId;

    public Handler mWorkHandler;

    protected Handler myHandler;

    protected static final String PAGE_ID = "_page_id_";

    /**
     * Key for the page-id tag on the decor view. The same key is used to set the tag, read it on
     * resume and copy it into saved state.
     */
    protected static final int KEY_PAGE_ID = IDUtils.fakeGenId();

    /**
     * The handler is passed to EasyWorker and also kept as mWorkHandler.
     */
    public WatchMan(Handler handler, IViewBinder viewBinder) {
        mWork = new EasyWorker(handler, viewBinder);
        mWorkHandler = handler;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        Timber.d("onActivityCreated(%s)", activity.getClass().getSimpleName());
        final String pageId;
        long currentTime = System.currentTimeMillis();
        // A recreated activity keeps its earlier page id. Otherwise the id is the creation time,
        // so a creation at 1234567 ms gets the id "1234567".
        if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_ID)) {
            pageId = savedInstanceState.getString(PAGE_ID);
        } else {
            pageId = String.valueOf(currentTime);
        }
        // Created lazily on the main looper and shared with onActivityResumed, so runnables run in
        // the order they were posted.
        if(myHandler == null) {
            myHandler = new Handler(Looper.getMainLooper());
        }
        // Deferred because peekDecorView returns null until the window has a decor view. If it is
        // still null when this runs, no tag is set and later reads get null.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // 将页面ID绑定到根视图上
                View rootView = activity.getWindow().peekDecorView();
                Timber.d(TAG,activity.getClass().getName()+ ", handler post run,rootView = " + rootView);
                if (rootView != null) {
                    rootView.setTag(KEY_PAGE_ID, pageId);
                }
            }
        });

    }

    @Override
    public void onActivityStarted(Activity activity) {
    	Timber.d("onActivityStarted(%s)", activity.getClass().getSimpleName());
    	//如果是从后台回到前台的activity， 重置qtrigger中的定时器
    	if(isBackToDesktop) {
    		isBackToDesktop = false;
    		QTrigger.newAppEventTrigger(activity).restart();
    	}
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        long start = System.currentTimeMillis();
        Timber.d("activity(%s) onBind waste %d ms ", activity.getClass().getSimpleName(), System.currentTimeMillis() - start);

        final String activityName = activity.getClass().getSimpleName();
        // Compares simple class names only, so a new instance of the same activity class is
        // treated as the same page and nothing is reported.
        if (activityName.equals(currentActivityName)) {
            // the same activity came back to the foreground
            return;
        }

        if(myHandler == null) {
            myHandler = new Handler(Looper.getMainLooper());
        }
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                View rootView = activity.getWindow().peekDecorView();
                if (rootView != null) {
                    final String pageName = QAVLog.getPageName(activity);
                    String pageId = (String) rootView.getTag(KEY_PAGE_ID);
                    // The current* fields still hold the previous page here. They are overwritten
                    // only at the end of this runnable, so this call must come first.
                    QTrigger.newPageTrigger(activity).activityTo(currentPageName, pageName, currentPageId, pageId);
                    try {
                    	//捕获上一个页面的文字
                        TextCaptureManager textCaptureManager = TextCaptureManager.getInstance();
                        Activity lastActivity = textCaptureManager.getLastActivity();
                        // Skipped on the first page, whose currentPageId is still empty, and when
                        // no previous activity is held.
                        if(lastActivity!=null && !TextUtils.isEmpty(currentPageId)) {
                            final String lastPageName = QAVLog.getPageName(lastActivity);
                        	Timber.d("成功找到上一个Activity(%s)", lastPageName);
                            // Keyed by the previous page's id and released right after recording.
                            TextCapture capture = textCaptureManager.obtain(currentPageId, new TextCaptureManager.Creator() {
                                @Override
                                public TextCapture create() {
                                    return new TextCapture(lastActivity, lastPageName, QAV.make(activity).getWorkHandler());
                                }
                            });
                            capture.capture();
                            capture.record();
                            textCaptureManager.release(currentPageId);
                        } else {
                        	Timber.d("上一个activity不存在或者被释放了!");
                        }
                        // Stored so the next transition can capture text from this activity.
                        textCaptureManager.catchActivity(activity);
                    } catch (Throwable e) {
                    	Timber.e(e, "capture error");
                    }
                    // Updated only when the root view existed; otherwise the next resume compares
                    // against the older page.
                    currentActivityName = activityName;
                    currentPageName = pageName;
                    currentPageId = pageId;
                }
            }
        });

        // Non-forced upload runs at once on each resume of a different activity, not inside the
        // posted runnable.
        QAV.make(activity.getApplicationContext()).upload(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    	Timber.d("onActivityPaused(%s)", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    	Timber.d("onActivityStopped(%s)", activity.getClass().getSimpleName());
        // 栈中仍有Activity但没有处于前台的Activity时，视为应用退到后台
        if (QApplication.getStackCount() == 0 || QApplication.getInStackName() != null) {
        	QAV.make(activity.getApplicationContext()).upload(false);
        } else {
        	Timber.d("捕获到应用切换到后台的事件!");
            // Guards so the trigger pause and forced upload happen once per trip to the
            // background, until onActivityStarted clears the flag.
            if(!isBackToDesktop) {
	        	Timber.d("应用切到后台!强制上传QAV日志");
            	isBackToDesktop = true;
                QTrigger.newAppEventTrigger(activity).pause();
            	QAV.make(activity.getApplicationContext()).upload(true);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    	Timber.d("onActivitySaveInstanceState(%s)", activity.getClass().getSimpleName());
        // Copies the page-id tag, which may be null, into the bundle under PAGE_ID so
        // onActivityCreated can restore it.
        if (outState != null && activity.getWindow().peekDecorView() != null) {
            outState.putString(PAGE_ID, (String) activity.getWindow().peekDecorView().getTag(KEY_PAGE_ID));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        long start = System.currentTimeMillis();
        Timber.d("activity(%s) onDestroy waste %d ms ", activity.getClass().getSimpleName(), System.currentTimeMillis() - start);
    }

}
