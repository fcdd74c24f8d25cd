package com.lantalio.atomenv.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.core.basectx.application.QApplication;

import java.util.UUID;

/**
 * Release environment: the installed package's ids (vid from its version code, cid from its
 * CHANNEL meta-data, uid and gid from the device) and the online service URLs and schemes.
 */
public class ReleaseEnvironment {

    private static final String PID = "10010";

    private static final String HOTDOG_URL = "http://client.example/hb/h4/htd1/ca";
    private static final String CAR_PULL_URL = "http://api.example/crypt/orderdetail";
    private static final String BAIDU_VOICE_URL = "http://audio.example/echo.fcgi";
    private static final String HOTEL_UPLOAD_PIC_URL = "http://client.example/hr4/upload/ud";
    private static final String LOCAL_LIFE_URL = "http://wap.example";
    private static final String CAR_ABOUT_TOUCH_URL = "http://car.example/CharteredCar/about.jsp";
    private static final String PAY_URL = "https://pay.example";
    private static final String OUTER_CAR_URL = "http://intercar.example";

    /** One session id per process. */
    private static final String SID = UUID.randomUUID().toString().toUpperCase();

    public boolean isRelease() {
        return true;
    }

    public boolean isBeta() {
        return false;
    }

    public boolean isDev() {
        return false;
    }

    public String getSid() {
        return SID;
    }

    /** The device's global id: a UUID made from its ANDROID_ID and the package name. */
    public String getGid() {
        Context context = QApplication.getContext();
        String seed = AndroidUtils.getAndroidId() + (context == null ? "" : context.getPackageName());
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().toUpperCase();
    }

    public String getPid() {
        return PID;
    }

    /** The CHANNEL meta-data of the application, "" when absent. */
    public String getCid() {
        Context context = QApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (Exception e) {
            // not installed as a package: no channel
        }
        return "";
    }

    /** The package's version code, "" when unknown. */
    @SuppressWarnings("deprecation")
    public String getVid() {
        Context context = QApplication.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public String getUid() {
        return AndroidUtils.getIMEI();
    }

    public String getHotDogUrl() {
        return HOTDOG_URL;
    }

    public String getCarPullUrl() {
        return CAR_PULL_URL;
    }

    public String getBaiduVoiceUrl() {
        return BAIDU_VOICE_URL;
    }

    public String getHotelUploadPicUrl() {
        return HOTEL_UPLOAD_PIC_URL;
    }

    public String getLocalLifeUrl() {
        return LOCAL_LIFE_URL;
    }

    public String getCarAboutTouchUrl() {
        return CAR_ABOUT_TOUCH_URL;
    }

    public String getPayUrl() {
        return PAY_URL;
    }

    public String getOuterCarUrl() {
        return OUTER_CAR_URL;
    }

    /** The Wi-Fi MAC address, "" when the system does not give it. */
    @SuppressWarnings("deprecation")
    public String getMac() {
        Context context = QApplication.getContext();
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            // no Wi-Fi service
        }
        return "";
    }

    public String getScheme() {
        return "qunaraphone";
    }

    public String getSchemeWap() {
        return "qunaraphonewap";
    }
}
