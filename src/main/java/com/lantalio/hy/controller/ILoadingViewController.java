package com.lantalio.hy.controller;

/**
 * ILoadingViewController — 控制webview的loading界面和失败重试界面
 */
public interface ILoadingViewController {

	/**
	 * 
	 * <ul>
	 * <li>ILoadingViewController.setLoadingState</li>
	 * <li><p>Description: [显示loading]</p></li>
	 * </ul>
	 */
	public void setLoadingState();

	/**
	 * 
	 * <ul>
	 * <li>ILoadingViewController.setFailedState</li>
	 * <li><p>Description: [显示重试界面]</p></li>
	 * </ul>
	 */
	public void setFailedState();
	/**
	 * <ul>
	 * <li>ILoadingViewController.hideLoding</li>
	 * <li></li>
	 * <li>手动设置隐藏LoadingView 和FailedView</li>
	 * <li></li>
	 * </ul>
	 */
	public void hideLoding();
	/**
	 * <ul>
	 * <li>ILoadingViewController.neverShowLoading</li>
	 * <li></li>
	 * <li>手动设置不显示loading动画</li>
	 * <li></li>
	 * </ul>
	 * @param neverShowLoading
	 */
	public void neverShowLoading(boolean neverShowLoading);
	
	/**
	 * <ul>
	 * <li>ILoadingViewController.currentLoadNotShowLoading</li>
	 * <li></li>
	 * <li>当前加载不显示Loading,之后可以显示Loading</li>
	 * <li></li>
	 * </ul>
	 */
	public void currentLoadNotShowLoading();

	/**
	 * <ul>
	 * <li>ILoadingViewController.canShowLoadingAgain</li>
	 * <li></li>
	 * <li>从之前的设置还原可以加载出loadingview</li>
	 * <li></li>
	 * </ul>
	 */
	public void canShowLoadingAgain();

	/**
	 * <ul>
	 * <li>ILoadingViewController.setProgress </li>
	 * <li></li>
	 * <li>设置加载进度</li>
	 * <li></li>
	 * </ul>
	 */
	public void setProgress(int progress);
	
	/**
     * <ul>
     * <li>ILoadingViewController.setCustomerLoading(由外部完全控制loading的显示和隐藏)</li>
	 * <li>调用之后，内部各节点的loading/失败界面控制都不再生效，
	 * loading只由此方法控制</li>
     * <li></li>
     * </ul>
     * @param show boolean ... true显示loading界面，false隐藏loading
     */
	public void setCustomerLoading(boolean show);
	
	/**
     * <ul>
     * <li>ILoadingViewController.setNotShowLoadButShowFail()不显示loading，只显示失败界面</li>
     * <li></li>
     * <li></li>
     * </ul>
     */
    public void setNotShowLoadButShowFail(boolean notShowLoadButShowFail);

}
