/*
 * Base for request parameter objects: each new instance builds a fresh device description in
 * deviceInfo, read from Android Build values and the GlobalEnv singleton at construction time, so
 * every subclass carries it with no extra code.
 */
package com.lantalio.hy.contacts.net.model.param;

import android.os.Build;

import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.atomenv.GlobalEnv;

import java.io.Serializable;

public class NBBaseParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 设备信息
     */
    public NBBaseParamData deviceInfo = new NBBaseParamData();

    /**
     * Serializable like its outer class, because Java serialization of a param object also writes
     * the object held in deviceInfo and would fail on a non-serializable field.
     */
    public static class NBBaseParamData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String platform = "android";  // 平台

        public String systemVersion = String.valueOf(Build.VERSION.RELEASE);// 系统版本号

        public String manufacturer = Build.MANUFACTURER;// 制造厂商

        public String ccSDKVersion = GlobalEnv.getInstance().getVid();// CC端SDK版本号

        public String model = String.valueOf(Build.MODEL);// 设备型号

        public String appVID = String.valueOf(GlobalEnv.getInstance().getVid());// 呼叫中心App的Build ID

        public String appIID = "";// App的IID

        public String apiLevel = String.valueOf(Build.VERSION.SDK_INT);// ApiLevel

        public String imei = AndroidUtils.getIMEI();

        /**
         * Joins five Build values with single spaces; a null value shows up as the text null
         * inside the string.
         */
        public String romInfo = Build.PRODUCT + " " + Build.DISPLAY + " " +
                Build.DEVICE + " " + Build.BRAND + " " + Build.HARDWARE;

        public String atomVer = "";

        public String cid = GlobalEnv.getInstance().getCid();

        public String gid = GlobalEnv.getInstance().getGid();

        public String versionName = "";
    }
}
