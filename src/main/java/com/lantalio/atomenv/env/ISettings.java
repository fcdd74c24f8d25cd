/*
 * Each overridable value gets a setter and a getter. The URL, uid, pid, vid, cid, MAC and scheme
 * getters have the same names and String types as ReleaseEnvironment's public getters, so a value
 * can be looked up by one name in either place. Gid and the session id have no setter here.
 */
package com.lantalio.atomenv.env;

/**
 * Debug settings that override the environment's identifiers, service URLs, schemes and
 * debug switches.
 */
public interface ISettings {
    void setHotDogUrl(String url);
    String getHotDogUrl();
    void setCarPullUrl(String url);
    String getCarPullUrl();
    void setBaiduVoiceUrl(String url);
    String getBaiduVoiceUrl();
    /**
     * The setter and getter names differ for this pair and for the car touch pair below, so a
     * search by one name does not find the other.
     */
    void setHotelPicUrl(String url);
    String getHotelUploadPicUrl();
    void setLocalLifeUrl(String url);
    String getLocalLifeUrl();
    void setCarTouchUrl(String url);
    String getCarAboutTouchUrl();
    void setPayUrl(String url);
    String getPayUrl();
    void setOuterCarUrl(String url);
    String getOuterCarUrl();
    /**
     * Coordinates go in and out as strings, so this interface puts no numeric range on them.
     */
    void setLongitude(String longitude);
    String getLongitude();
    void setLatitude(String latitude);
    String getLatitude();
    void cleanLocation();
    String getUid();
    void setUid(String uid);
    String getPid();
    void setPid(String pid);
    String getVid();
    void setVid(String vid);
    String getCid();
    void setCid(String cid);
    /**
     * The int settings have a remove method beside their setter, which the boolean and string
     * settings lack.
     */
    int getInt1();
    void setInt1(int i);
    void removeInt1();
    int getInt2();
    void setInt2(int i);
    void removeInt2();
    boolean getBool();
    void setBool(boolean b);
    String getString();
    void setString(String s);
    boolean isShowBackButton();
    void setShowBackButton(boolean b);
    boolean isShowUELog();
    void setShowUELog(boolean b);
    boolean isShowBaiduVoidLog();
    void setShowBaiduVoidLog(boolean b);
    void setMac(String mac);
    String getMac();
    boolean isShowNetWorkLog();
    void setShowNetWorkLog(boolean b);
    /**
     * Splash durations are plain ints, and the interface names no unit.
     */
    int getSplashTime();
    void setSplashTime(int i);
    int getSplashAdTime();
    void setSplashAdTime(int i);
    String getScheme();
    void setScheme(String scheme);
    String getSchemeWap();
    void setSchemeWap(String scheme);
}
