/*
 * Answers the native.getDeviceInfo call from a hybrid page with one JSON object: device model, OS
 * release, the host app's versionName and versionCode, and, when the request data carries a
 * hybridId, that hybrid package's version and info looked up in HybridManager. Any exception while
 * the object is being filled ends the call with error 10005 instead of success.
 */
package com.lantalio.hy.browserfree.plugin.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.constants.PluginNames;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.util.LogUtil;

public class DeviceInfoPlugin implements HyPlugin {
	private static final String TAG = HyPlugin.class.getName();

	@PluginAnnotation(name = PluginNames.NATIVE_DEVICEINFO)
	@Override
	public void receiveJsMsg(JSResponse response, String action) {
		JSONObject object = new JSONObject();
		try {
			object.put("model", Build.MODEL);
			object.put("osVersion", Build.VERSION.RELEASE);
			// Both version lookups use the context of the web view that sent the request and query
			// that context's own package.
			object.put("versionName", getVersionName(response.getContextParam().hyView.getContext()));
			object.put("versionCode", getVersionCode(response.getContextParam().hyView.getContext()));

			JSONObject jsonObject = response.getContextParam().data;
			String qpVersion = "";
			JSONObject qpInfoObj = new JSONObject();
			// qpVersion and qpInfo are added only when hybridId is present; an id HybridManager
			// does not know still adds them, as "" and an empty object.
			if (jsonObject.containsKey("hybridId")) {
				HybridInfo info = HybridManager.getInstance().getHybridInfoById(jsonObject.getString("hybridId"));

				if (info != null) {

					qpVersion += info.version;
					qpInfoObj = info.toJsonObj();
				}
				object.put("qpVersion", qpVersion);
				object.put("qpInfo", qpInfoObj);
			}

		} catch (Exception e) {
			// Any exception, for example a null request data object at containsKey, lands here, so
			// none of the partly filled fields are sent.
			response.error(10005, "数据获取失败", null);
			LogUtil.e(TAG, "获取信息失败", e);
			return;
		}
		response.success(object);
	}

	@Override
	public void onCreate() {

	}

	/**
	 * Returns "" when the package manager does not find the package; getVersionCode returns 0 in
	 * the same case.
	 */
	private String getVersionName(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private int getVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onDestory() {

	}
}
