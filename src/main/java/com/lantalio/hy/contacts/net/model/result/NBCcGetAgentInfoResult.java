/*
 * Reply carrying agent login and connection settings in data, which stays null until set.
 * AgentInfoData exposes each setting both as a public field and through plain getters and setters
 * that neither check nor copy, so both routes reach the same value. Extra keys sit in extParam and
 * are read with getExtParamValue, and toString gives a log-ready text with both passwords masked.
 */
package com.lantalio.hy.contacts.net.model.result;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NBCcGetAgentInfoResult extends NBBaseResult {


    public static final String TAG = "NBCcGetAgentInfoResult";

    private static final long serialVersionUID = 1L;

    public AgentInfoData data;

    /**
     * Serializable because it is a field of the Serializable reply; Java serialization of the
     * reply writes this object too.
     */
    public static class AgentInfoData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String agentId; // CC坐席号，可用于登录CC SDK

        public String agentPassword; // CC座席密码

        public String deviceId; // sip账号

        public String devicePassword; // sip密码

        /**
         * Primitive int, so an absent port reads as 0 rather than null; the same holds for
         * ccServerPort.
         */
        public int sipServerPort; // SIP服务器端口

        public String sipServerIp;        // SIP服务地址

        /**
         * Its accessors are isCtripCall() and setCtripCall, so bean-style naming sees the property
         * as ctripCall while the public field keeps the is prefix.
         */
        public boolean isCtripCall;   // 是否否从CTripSDK发起的呼叫

        public String mallUserId;     // CTrip userId

        public String agentNo;        // 用于即时通讯

        public String sipDomain;  //用于cc sdk查看用户是否在线

        public String ccServerIp;

        public int ccServerPort;

        public String callSystemType; // 通话系统类型

        public String audioCodecs;    // 音频编码

        public String dnsServer;      // dnsServer

        /**
         * Starts as an empty map, but setExtParam can replace it with any map, null included.
         */
        public Map<String, String> extParam = new HashMap<>();  // 扩展数据

        public String getExtParamValue(String key) {

            // Returns null both when the map is null and when the key is absent, so a caller
            // cannot tell these cases apart; getExtParamValue("x") on the initial empty map gives
            // null.
            return this.extParam != null ? this.extParam.get(key) : null;
        }

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getAgentPassword() {
            return agentPassword;
        }

        public void setAgentPassword(String agentPassword) {
            this.agentPassword = agentPassword;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDevicePassword() {
            return devicePassword;
        }

        public void setDevicePassword(String devicePassword) {
            this.devicePassword = devicePassword;
        }

        public String getCcServerIp() {
            return ccServerIp;
        }

        public void setCcServerIp(String ccServerIp) {
            this.ccServerIp = ccServerIp;
        }

        public int getCcServerPort() {
            return ccServerPort;
        }

        public void setCcServerPort(int ccServerPort) {
            this.ccServerPort = ccServerPort;
        }

        public String getSipServerIp() {
            return sipServerIp;
        }

        public void setSipServerIp(String sipServerIp) {
            this.sipServerIp = sipServerIp;
        }

        public int getSipServerPort() {
            return sipServerPort;
        }

        public void setSipServerPort(int sipServerPort) {
            this.sipServerPort = sipServerPort;
        }

        public boolean isCtripCall() {
            return isCtripCall;
        }

        public void setCtripCall(boolean isCtripCall) {
            this.isCtripCall = isCtripCall;
        }

        public String getMallUserId() {
            return mallUserId;
        }

        public void setMallUserId(String mallUserId) {
            this.mallUserId = mallUserId;
        }

        public String getAgentNo() {
            return agentNo;
        }

        public void setAgentNo(String agentNo) {
            this.agentNo = agentNo;
        }

        public String getSipDomain() {
            return sipDomain;
        }

        public void setSipDomain(String sipDomain) {
            this.sipDomain = sipDomain;
        }

        public String getCallSystemType() {
            return callSystemType;
        }

        public void setCallSystemType(String callSystemType) {
            this.callSystemType = callSystemType;
        }

        public String getAudioCodecs() {
            return audioCodecs;
        }

        public void setAudioCodecs(String audioCodecs) {
            this.audioCodecs = audioCodecs;
        }

        public String getDnsServer() {
            return dnsServer;
        }

        public void setDnsServer(String dnsServer) {
            this.dnsServer = dnsServer;
        }

        public Map<String, String> getExtParam() {
            // Hands back the live map itself, so changes made by the caller show up in this object
            // and in toString.
            return extParam;
        }

        public void setExtParam(Map<String, String> extParam) {
            // Stores the caller's map by reference; later changes the caller makes to it are seen
            // here.
            this.extParam = extParam;
        }

        @Override
        public String toString() {
            // Replaces both password values with *** so the text can be logged; other strings
            // print as they are, a null one as agentId='null', and extParam through the map's own
            // toString.
            return "AgentInfoData{" +
                    "agentId='" + agentId + '\'' +
                    ", agentPassword='***'" +
                    ", deviceId='" + deviceId + '\'' +
                    ", devicePassword='***'" +
                    ", ccServerIp='" + ccServerIp + '\'' +
                    ", ccServerPort=" + ccServerPort +
                    ", sipServerIp='" + sipServerIp + '\'' +
                    ", sipServerPort=" + sipServerPort +
                    ", isCtripCall=" + isCtripCall +
                    ", mallUserId='" + mallUserId + '\'' +
                    ", agentNo='" + agentNo + '\'' +
                    ", sipDomain='" + sipDomain + '\'' +
                    ", callSystemType='" + callSystemType + '\'' +
                    ", audioCodecs='" + audioCodecs + '\'' +
                    ", dnsServer='" + dnsServer + '\'' +
                    ", extParam=" + extParam +
                    '}';
        }

        public static long getSerialVersionUID() {
            // Static, so it reports the class constant 1L without needing an instance.
            return serialVersionUID;
        }
    }
}
