/*
 * Keeps developer overrides in a Storage instance through one lazily created, process-wide
 * singleton: server URLs, client identifiers, a mock location, log and back-button toggles, splash
 * durations and a few assertion test values. Each getter reads storage_develop under a per-key
 * constant with its own fallback, and the matching setter writes under the same key, so the next
 * getter call sees what a setter stored. DevelopEnvironment reads these getters to replace release
 * values. The user-profile setters instead rewrite one field inside the user result JSON held by
 * GlobalEnv, and gid and sid are held only in memory.
 */
package com.lantalio.atomenv.env.debug;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.env.ISettings;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.storage.Storage;

public class DevelopSetting implements ISettings {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object;
     * without it another thread could see a non-null reference before the constructor's assignment
     * of storage_develop is visible.
     */
    private static volatile DevelopSetting instance;

    protected Storage storage_develop;

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, makes
     * sure two threads that both passed the first check still create only one instance.
     */
    public static DevelopSetting getInstance(){
        if(instance == null){
            synchronized (DevelopSetting.class){
                if(instance == null){
                    instance = new DevelopSetting();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one; it opens storage with
     * QApplication.getContext(), so the first getInstance call depends on that context being
     * available.
     */
    private DevelopSetting(){
        storage_develop = Storage.newStorage(QApplication.getContext(),"qunar_develop");
    }

    /**
     * Fallbacks passed to storage_develop by the URL getters for keys that hold no entry.
     */
    private final static String hotdogUrl = "http://dev-client.example/hb/h4/htd1/ca";
    private final static String carPullUrl = "http://api-beta.example/crypt/orderdetail";
    private final static String baiduVoiceUrl = "http://audiotest.baidu.com:8187/echo.fcgi";
    private final static String hotelUploadPicUrl = "http://dev-client.example/hr4/upload/ud";
    private final static String locallifeUrl = "http://wap-dev.example";
    private final static String carAboutTouchUrl = "http://car-beta.example/CharteredCar/about.jsp";
    private final static String payUrl = "https://pay-beta.example";
    private final static String outerCarUrl = "http://intercar-beta.example";

    /**
     * Private storage keys; each URL key pairs with one of the fallbacks above, and the two
     * location keys are the ones cleanLocation removes.
     */
    private final static String DEVELOP_KEY_SERVER_URL_HOTDOG = "develop_key_server_url_hotdog";
    private final static String DEVELOP_KEY_SERVER_URL_CARPULL = "develop_key_server_url_carpull";
    private final static String DEVELOP_KEY_SERVER_URL_BAIDUVOICE = "develop_key_server_url_baiduvoice";
    private final static String DEVELOP_KEY_SERVER_URL_HOTELPIC = "develop_key_server_url_hotelpic";
    private final static String DEVELOP_KEY_SERVER_URL_LOCALLIFE = "develop_key_server_url_locallife";
    private final static String DEVELOP_KEY_SERVER_URL_CARTOUCH = "develop_key_server_url_cartouch";
    private final static String DEVELOP_KEY_SERVER_URL_PAY = "develop_key_server_url_pay";
    private final static String DEVELOP_KEY_SERVER_URL_OUTERCAR = "develop_key_server_url_outercar";
    private final static String DEVELOP_KEY_LOCATION_LONGITUDE = "develop_key_location_longitude";
    private final static String DEVELOP_KEY_LOCATION_LATITUDE = "develop_key_location_latitude";

    /**
     * Public keys, reachable outside this class; each key from here to the assert keys has a
     * getter and setter below that use it.
     */
    public final static String DEVELOP_KEY_SHOW_BACKBUTTON = "develop_key_show_backbutton";
    public final static String DEVELOP_KEY_SHOW_UE_LOG = "develop_key_show_ue_log";
    public final static String DEVELOP_KEY_SHOW_NLP_LOG = "develop_key_show_nlp_log";
    public final static String DEVELOP_KEY_SHOW_NETWORK_LOG = "develop_key_show_network_log";

    public final static String DEVELOP_KEY_UID  = "develop_key_uid";
    public final static String DEVELOP_KEY_VID  = "develop_key_vid";
    public final static String DEVELOP_KEY_PID  = "develop_key_pid";
    public final static String DEVELOP_KEY_CID  = "develop_key_cid";
    public final static String DEVELOP_KEY_MAC  = "develop_key_mac";
    public final static String DEVELOP_KEY_SCHEME  = "develop_key_scheme";
    public final static String DEVELOP_KEY_SCHEMEWAP  = "develop_key_schemewap";
    public final static String DEVELOP_KEY_SPLASH_TIME  = "develop_key_splash_time";
    public final static String DEVELOP_KEY_SPLASH_TIME_AD  = "develop_key_splash_time_ad";

    public final static String DEVELOP_KEY_ASSERT_BOOLEAN = "develop_key_assert_boolean";
    public final static String DEVELOP_KEY_ASSERT_STRING = "develop_key_assert_string";
    public final static String DEVELOP_KEY_ASSERT_INT1 = "develop_key_assert_int1";
    public final static String DEVELOP_KEY_ASSERT_INT2 = "develop_key_assert_int2";

    /**
     * Stores the URL as given, with no checking; storing "" makes DevelopEnvironment return the
     * release URL for this service.
     */
    @Override
    public void setHotDogUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_HOTDOG, url);
    }

    @Override
    public String getHotDogUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_HOTDOG, hotdogUrl);
    }

    @Override
    public void setCarPullUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_CARPULL, url);
    }

    @Override
    public String getCarPullUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_CARPULL, carPullUrl);
    }

    @Override
    public void setBaiduVoiceUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_BAIDUVOICE, url);
    }

    @Override
    public String getBaiduVoiceUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_BAIDUVOICE, baiduVoiceUrl);
    }

    /**
     * The setter and getter names differ (setHotelPicUrl, getHotelUploadPicUrl), but both use
     * DEVELOP_KEY_SERVER_URL_HOTELPIC.
     */
    @Override
    public void setHotelPicUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_HOTELPIC, url);
    }

    @Override
    public String getHotelUploadPicUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_HOTELPIC, hotelUploadPicUrl);
    }

    @Override
    public void setLocalLifeUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_LOCALLIFE, url);
    }

    @Override
    public String getLocalLifeUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_LOCALLIFE, locallifeUrl);
    }

    /**
     * The setter and getter names differ (setCarTouchUrl, getCarAboutTouchUrl), but both use
     * DEVELOP_KEY_SERVER_URL_CARTOUCH.
     */
    @Override
    public void setCarTouchUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_CARTOUCH, url);
    }

    @Override
    public String getCarAboutTouchUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_CARTOUCH, carAboutTouchUrl);
    }

    @Override
    public void setPayUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_PAY, url);
    }

    @Override
    public String getPayUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_PAY, payUrl);
    }

    @Override
    public void setOuterCarUrl(String url) {
        storage_develop.putString(DEVELOP_KEY_SERVER_URL_OUTERCAR, url);
    }

    @Override
    public String getOuterCarUrl() {
        return storage_develop.getString(DEVELOP_KEY_SERVER_URL_OUTERCAR, outerCarUrl);
    }

    @Override
    public void setLongitude(String longitude) {
        storage_develop.putString(DEVELOP_KEY_LOCATION_LONGITUDE, longitude);
    }

    /**
     * Coordinates are kept as separate strings and are neither parsed nor range-checked; "" is the
     * fallback when none is stored.
     */
    @Override
    public String getLongitude() {
        return storage_develop.getString(DEVELOP_KEY_LOCATION_LONGITUDE, "");
    }

    @Override
    public void setLatitude(String latitude) {
        storage_develop.putString(DEVELOP_KEY_LOCATION_LATITUDE, latitude);
    }

    @Override
    public String getLatitude() {
        return storage_develop.getString(DEVELOP_KEY_LOCATION_LATITUDE, "");
    }

    /**
     * Removes both coordinates together, so a later read gets the "" fallback for each rather than
     * one leftover value.
     */
    @Override
    public void cleanLocation(){
        storage_develop.remove(DEVELOP_KEY_LOCATION_LATITUDE);
        storage_develop.remove(DEVELOP_KEY_LOCATION_LONGITUDE);
    }

    /**
     * Identifier getters fall back to "", which DevelopEnvironment takes as "not overridden" and
     * answers with the release value.
     */
    @Override
    public String getUid() {
        return storage_develop.getString(DEVELOP_KEY_UID, "");
    }

    @Override
    public void setUid(String uid) {
        storage_develop.putString(DEVELOP_KEY_UID, uid);
    }

    @Override
    public String getPid() {
        return storage_develop.getString(DEVELOP_KEY_PID, "");
    }

    @Override
    public void setPid(String pid) {
        storage_develop.putString(DEVELOP_KEY_PID, pid);
    }

    @Override
    public String getVid() {
        return storage_develop.getString(DEVELOP_KEY_VID, "");
    }

    @Override
    public void setVid(String vid) {
        storage_develop.putString(DEVELOP_KEY_VID, vid);
    }

    /**
     * Unlike the other identifiers, this falls back to "dev", so DevelopEnvironment uses its own
     * "beta" only when an empty value was stored.
     */
    @Override
    public String getCid() {
        return storage_develop.getString(DEVELOP_KEY_CID, "dev");
    }

    @Override
    public void setCid(String cid) {
        storage_develop.putString(DEVELOP_KEY_CID, cid);
    }

    /**
     * Int1, Int2, the boolean and the string are test slots under the DEVELOP_KEY_ASSERT_* keys;
     * both ints fall back to 0.
     */
    @Override
    public int getInt1() {
        return storage_develop.getInt(DEVELOP_KEY_ASSERT_INT1, 0);
    }

    @Override
    public void setInt1(int i) {
        storage_develop.putInt(DEVELOP_KEY_ASSERT_INT1, i);
    }

    @Override
    public void removeInt1() {
        // Deleting the entry, rather than storing 0, makes getInt1 return its fallback again.
        storage_develop.remove(DEVELOP_KEY_ASSERT_INT1);
    }

    @Override
    public int getInt2() {
        return storage_develop.getInt(DEVELOP_KEY_ASSERT_INT2, 0);
    }

    @Override
    public void setInt2(int i) {
        storage_develop.putInt(DEVELOP_KEY_ASSERT_INT2, i);
    }

    @Override
    public void removeInt2() {
        // Deleting the entry makes getInt2 return its fallback 0 again.
        storage_develop.remove(DEVELOP_KEY_ASSERT_INT2);
    }

    @Override
    public boolean getBool() {
        return storage_develop.getBoolean(DEVELOP_KEY_ASSERT_BOOLEAN, false);
    }

    @Override
    public void setBool(boolean b) {
        storage_develop.putBoolean(DEVELOP_KEY_ASSERT_BOOLEAN,b);
    }

    @Override
    public String getString() {
        return storage_develop.getString(DEVELOP_KEY_ASSERT_STRING,"");
    }

    @Override
    public void setString(String s) {
        storage_develop.putString(DEVELOP_KEY_ASSERT_STRING,s);
    }

    @Override
    public boolean isShowBackButton() {
        return storage_develop.getBoolean(DEVELOP_KEY_SHOW_BACKBUTTON, false);
    }

    @Override
    public void setShowBackButton(boolean b) {
        storage_develop.putBoolean(DEVELOP_KEY_SHOW_BACKBUTTON, b);
    }

    @Override
    public boolean isShowUELog() {
        return storage_develop.getBoolean(DEVELOP_KEY_SHOW_UE_LOG, false);
    }

    @Override
    public void setShowUELog(boolean b) {
        storage_develop.putBoolean(DEVELOP_KEY_SHOW_UE_LOG, b);
    }

    /**
     * Despite the method name, this flag is stored under DEVELOP_KEY_SHOW_NLP_LOG.
     */
    @Override
    public boolean isShowBaiduVoidLog() {
        return storage_develop.getBoolean(DEVELOP_KEY_SHOW_NLP_LOG, false);
    }

    @Override
    public void setShowBaiduVoidLog(boolean b) {
        storage_develop.putBoolean(DEVELOP_KEY_SHOW_NLP_LOG, b);
    }

    @Override
    public void setMac(String mac) {
        storage_develop.putString(DEVELOP_KEY_MAC, mac);
    }

    @Override
    public String getMac() {
        return storage_develop.getString(DEVELOP_KEY_MAC, "");
    }

    @Override
    public boolean isShowNetWorkLog() {
        return storage_develop.getBoolean(DEVELOP_KEY_SHOW_NETWORK_LOG, false);
    }

    @Override
    public void setShowNetWorkLog(boolean b) {
        storage_develop.putBoolean(DEVELOP_KEY_SHOW_NETWORK_LOG, b);
    }

    /**
     * Splash durations fall back to 2000 and 3000. Stored values come back unchanged; nothing here
     * bounds them, so zero or negative values pass through.
     */
    @Override
    public int getSplashTime() {
        return storage_develop.getInt(DEVELOP_KEY_SPLASH_TIME, 2000);
    }

    @Override
    public void setSplashTime(int i) {
        storage_develop.putInt(DEVELOP_KEY_SPLASH_TIME, i);
    }

    @Override
    public int getSplashAdTime() {
        return storage_develop.getInt(DEVELOP_KEY_SPLASH_TIME_AD,3000);
    }

    @Override
    public void setSplashAdTime(int i) {
        storage_develop.putInt(DEVELOP_KEY_SPLASH_TIME_AD, i);
    }

    /**
     * Both scheme getters have non-empty fallbacks, so DevelopEnvironment uses the release scheme
     * only when "" was saved.
     */
    @Override
    public String getScheme() {
        return storage_develop.getString(DEVELOP_KEY_SCHEME, "qunaraphone");
    }

    @Override
    public void setScheme(String scheme) {
        storage_develop.putString(DEVELOP_KEY_SCHEME, scheme);
    }

    @Override
    public String getSchemeWap() {
        return storage_develop.getString(DEVELOP_KEY_SCHEMEWAP, "qunaraphonewap");
    }

    @Override
    public void setSchemeWap(String scheme) {
        storage_develop.putString(DEVELOP_KEY_SCHEMEWAP, scheme);
    }

    /**
     * Parses the user result JSON held by GlobalEnv, replaces imageurl inside the data.user object
     * and writes the whole document back, so all other fields are kept. The stored JSON has to
     * parse to an object that holds data.user.
     */
    public void setImageurl(String str){
        JSONObject jsonObject = JSON.parseObject(GlobalEnv.getInstance().getUserResultJson());
        jsonObject.getJSONObject("data").getJSONObject("user").put("imageurl",str);
        GlobalEnv.getInstance().putUserResultJson(jsonObject.toJSONString());
    }

    /**
     * Same read-modify-write as setImageurl, setting data.user.phone.
     */
    public void setPhone(String str){
        JSONObject jsonObject = JSON.parseObject(GlobalEnv.getInstance().getUserResultJson());
        jsonObject.getJSONObject("data").getJSONObject("user").put("phone",str);
        GlobalEnv.getInstance().putUserResultJson(jsonObject.toJSONString());
    }

    /**
     * Same read-modify-write as setImageurl; the field written is "uname".
     */
    public void setUserName(String str){
        JSONObject jsonObject = JSON.parseObject(GlobalEnv.getInstance().getUserResultJson());
        jsonObject.getJSONObject("data").getJSONObject("user").put("uname",str);
        GlobalEnv.getInstance().putUserResultJson(jsonObject.toJSONString());
    }

    /**
     * Same read-modify-write as setImageurl; the field written is "userid".
     */
    public void setUserId(String str){
        JSONObject jsonObject = JSON.parseObject(GlobalEnv.getInstance().getUserResultJson());
        jsonObject.getJSONObject("data").getJSONObject("user").put("userid",str);
        GlobalEnv.getInstance().putUserResultJson(jsonObject.toJSONString());
    }

    /**
     * Same read-modify-write as setImageurl; the field written is "uuid".
     */
    public void setUUID(String str){
        JSONObject jsonObject = JSON.parseObject(GlobalEnv.getInstance().getUserResultJson());
        jsonObject.getJSONObject("data").getJSONObject("user").put("uuid",str);
        GlobalEnv.getInstance().putUserResultJson(jsonObject.toJSONString());
    }
    /**
     * gid and sid are plain fields, not storage entries. They start null, are shared through the
     * singleton and are not written to storage_develop, so DevelopEnvironment returns its fixed
     * fallback while they are empty.
     */
    private String gid;
    private String sid;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
