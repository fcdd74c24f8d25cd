/*
 * Drives the loading and failure overlays of a HyLoadingWebView and reports every visible change
 * through notifyLoadingStatusShow or notifyLoadingStatusHide. Four flags gate the automatic
 * states: customerControlLoading, neverLoadNotShowLoading and canShowLoadView block both
 * setLoadingState and setFailedState, while notShowLoadButShowFail blocks only the loading state.
 * After setCustomerLoading has been called, those two state methods return early for good, and the
 * overlay changes only through setCustomerLoading, hideLoding, setNotShowLoadButShowFail or
 * setNetLoadingViewVisibility. setNetLoadingViewVisibility keeps the frame animation running only
 * while the loading view is visible.
 */
package com.lantalio.hy.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.view.loading.LoadingViewParam;

/**
 * LoadingViewController — 控制HyLoadingWebView的loading界面和失败重试界面
 */
public class LoadingViewController implements ILoadingViewController {

	/**   
	 * <ul>
	 * <li>LoadingViewController.canShowLoadView : boolean当前是否能显示loading动画</li>
	 * </ul>   
	 */
	private boolean canShowLoadView=true;
	/**   
	 * <ul>
	 * <li>LoadingViewController.hyLoadingWebView : HyLoadingWebView  被控制的webview</li>
	 * </ul>   
	 */
	private HyLoadingWebView hyLoadingWebView = null;
	/**
	 * 是否不显示loading，只显示失败的空白页面
	 */
	private boolean notShowLoadButShowFail = false;
	/**   
	 * <ul>
	 * <li>LoadingViewController.neverLoadNotShowLoading : boolean 是不是当前webview一直不显示loading</li>
	 * </ul>   
	 */
	private boolean neverLoadNotShowLoading=false;
	/**
	 * customerControlLoading:是不是由外部控制所有loading的显示和隐藏
	 */
    private boolean customerControlLoading = false;
	/**   
	 * <ul>
	 * <li>LoadingViewController.netFailedView : View</li>
	 * </ul>   
	 */
	private View netFailedView;
	/**   
	 * <ul>
	 * <li>LoadingViewController.netLoadingView : View</li>
	 * </ul>   
	 */

	private View netLoadingView;
	/**   
	 * <ul>
	 * <li>LoadingViewController.loadingAnimation : AnimationDrawable</li>
	 * </ul>   
	 */
	private AnimationDrawable loadingAnimation;

	/**
	 * <ul>
	 * <li>LoadingViewController.Constructor : 构造器</li>
	 * </ul>
	 * 
	 * @param frameLayout
	 *            FrameLayout
	 * @param hyLoadingWebView
	 *            HyLoadingWebView
	 */
	public LoadingViewController(FrameLayout frameLayout, final HyLoadingWebView hyLoadingWebView) {
	    // Kept so the state methods can notify the webview; the retry listener holds its own
	    // reference.
	    this.hyLoadingWebView = hyLoadingWebView;
		LoadingViewParam loadingView = LoadingViewManager.getInstance().getLoadingView()
				.createLoadingView(frameLayout.getContext());
		// The overlay fills the whole frame and, added last, sits above the frame's earlier
		// children.
		frameLayout.addView(loadingView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		netLoadingView = loadingView.getLoadingView();
		// setNetLoadingViewVisibility checks this for null before starting or stopping it, so a
		// loading view without an animation still works.
		loadingAnimation = loadingView.getAnimationDrawable();
		// 拦截触摸事件
		netLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the touch stops taps on the overlay from reaching the page beneath.
				return true;
			}
		});
		netFailedView = loadingView.getFailedView();
		netFailedView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// 重试按钮
		RetryOnClickListener listener = new RetryOnClickListener(hyLoadingWebView);
		loadingView.getRetryView().setOnClickListener(listener);
		}

	class RetryOnClickListener implements View.OnClickListener {

		private HyLoadingWebView webview;

		public RetryOnClickListener(HyLoadingWebView webview) {
			this.webview = webview;
		}

		@Override
		public void onClick(View v) {
			// No network check here, and setLoadingState still applies all its gates, so with any
			// blocking flag set the failure view stays on screen while the reload runs.
			setLoadingState();
			webview.reload();
		}
	}

	/**
	 * <ul>
	 * <li>LoadingViewController.canShowLoadingAgain</li>
	 * <li></li>
	 * <li>从之前的设置还原可以加载出loadingview</li>
	 * <li></li>
	 * </ul>
	 */

	public void canShowLoadingAgain() {
		// Undoes currentLoadNotShowLoading; nothing in this class resets the flag on its own, so a
		// caller must call this before the next load.
		canShowLoadView=true;
	}

	/**
	 * <ul>
	 * <li>LoadingViewController.currentLoadNotShowLoading</li>
	 * <li></li>
	 * <li>当前加载不显示Loading,之后可以显示Loading</li>
	 * <li></li>
	 * </ul>
	 */

	public void currentLoadNotShowLoading() {
		// Blocks both the loading and failure states until canShowLoadingAgain is called.
		canShowLoadView=false;
	}

	/**
	 * <ul>
	 * <li>LoadingViewController.neverShowLoading</li>
	 * <li></li>
	 * <li>手动设置不显示loading动画</li>
	 * <li></li>
	 * </ul>
	 * 
	 * @param neverLoadNotShowLoading
	 */

	public void neverShowLoading(boolean neverLoadNotShowLoading) {
		// Unlike canShowLoadView, this flag is set both ways by the caller, and while it is true
		// both automatic states are suppressed.
		this.neverLoadNotShowLoading=neverLoadNotShowLoading;
		
	}

	/**
	 * 
	 * <ul>
	 * <li>LoadingViewController.setLoadingState</li>
	 * <li><p>
	 * Description: [显示loading]
	 * </p></li>
	 * </ul>
	 */
	@Override
	public void setLoadingState() {
	    // Each early return leaves the views exactly as they are, so whatever is on screen stays.
	    if (customerControlLoading) {
	        return;
	    }

		if (neverLoadNotShowLoading) {
			return;
		}
		if (!canShowLoadView) {
			return;
		}
		// Only the loading state checks this flag; setFailedState does not, so the failure page
		// can still appear.
		if (notShowLoadButShowFail) {
		    return;
		}
		setNetLoadingViewVisibility(true);
		netFailedView.setVisibility(View.GONE);
		hyLoadingWebView.notifyLoadingStatusShow();
	}

	/**
	 * 
	 * <ul>
	 * <li>LoadingViewController.setFailedState</li>
	 * <li><p>
	 * Description: [显示重试界面]
	 * </p></li>
	 * </ul>
	 */
	@Override
	public void setFailedState() {
        if (customerControlLoading) {
            return;
        }
		if (neverLoadNotShowLoading) {
			return;
		}
		if (!canShowLoadView) {
			return;
		}
		// The failure view is shown before the loading view is hidden and its animation stopped.
		netFailedView.setVisibility(View.VISIBLE);
		setNetLoadingViewVisibility(false);
		hyLoadingWebView.notifyLoadingStatusShow();
	}

	/**
	 * <ul>
	 * <li>LoadingViewController.hideLoding</li>
	 * <li></li>
	 * <li>手动设置隐藏LoadingView 和FailedView</li>
	 * <li></li>
	 * </ul>
	 */
	@Override
	public void hideLoding() {
		// No flag is checked: both views are always hidden and the hide notice is always sent,
		// even when nothing was visible.
		setNetLoadingViewVisibility(false);
		netFailedView.setVisibility(View.GONE);
		hyLoadingWebView.notifyLoadingStatusHide();
	}

	/**
	 * This controller holds no progress bar, so the value is ignored.
	 */
	@Override
	public void setProgress(int progress) {

	}

	/**
	 * 不显示loading、只显示失败的页面
	 * 
	 * <ul>
	 * <li>LoadingViewController.setNotShowLoadButShowFail</li>
	 * <li></li>
	 * <li></li>
	 * <li></li>
	 * </ul>
	 * @param notShowLoadButShowFail
	 */
	@Override
	public void setNotShowLoadButShowFail(boolean notShowLoadButShowFail) {
		this.notShowLoadButShowFail = notShowLoadButShowFail;
		// Enabling hides a loading view already on screen, with its animation, and tells the
		// webview. Disabling does not show it again.
		if (notShowLoadButShowFail) {
		    // Visibility is read before hiding so the webview gets a hide notice only when
		    // something was actually showing.
		    boolean shown = netLoadingView.getVisibility() == View.VISIBLE;
		    setNetLoadingViewVisibility(false);
		    if (shown) {
		        hyLoadingWebView.notifyLoadingStatusHide();
		    }
		}
	}
	
	/**
	 * 
	 * <ul>
	 * <li>LoadingViewController.setNetLoadingViewVisibility(控制loading的可见性)</li>
	 * <li></li>
	 * <li>显示时启动loading动画，隐藏时停止动画</li>
	 * <li></li>
	 * </ul>
	 * @param visible
	 */
	public void setNetLoadingViewVisibility(boolean visible){
	    if (visible) {
	        // The isRunning checks make repeated show or hide calls harmless: the animation is
	        // started only when stopped and stopped only when running.
	        if (null != loadingAnimation && !loadingAnimation.isRunning()) {
	            loadingAnimation.start();
	        }
	        netLoadingView.setVisibility(View.VISIBLE);
	    } else {
	        if (null != loadingAnimation && loadingAnimation.isRunning()) {
	            loadingAnimation.stop();
	        }
	        netLoadingView.setVisibility(View.GONE);
	    }
	}

	@Override
	public void setCustomerLoading(boolean show) {
	    // Nothing in this class ever clears the flag; for example, after
	    // setCustomerLoading(false), a later setLoadingState() returns at once and shows nothing.
	    customerControlLoading = true;
	    if (show) {
	        setNetLoadingViewVisibility(true);
	        hyLoadingWebView.notifyLoadingStatusShow();
	    } else {
	        setNetLoadingViewVisibility(false);
	        hyLoadingWebView.notifyLoadingStatusHide();
	    }
	    // The failure view is hidden whether show is true or false, so customer control only ever
	    // shows the loading view.
	    netFailedView.setVisibility(View.GONE);
	}

}
