package com.lantalio.atomenv;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lantalio.core.basectx.application.QApplication;

/**
 * Device identifiers of the running phone.
 */
public class AndroidUtils {

    /**
     * The phone's IMEI, or its ANDROID_ID where the system does not give the IMEI (no
     * READ_PHONE_STATE, no telephony, or Android 10 and later); "" when neither is known.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        Context context = QApplication.getContext();
        if (context == null) {
            return "";
        }
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Throwable e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getAndroidId();
        }
        return imei == null ? "" : imei;
    }

    public static String getAndroidId() {
        Context context = QApplication.getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
