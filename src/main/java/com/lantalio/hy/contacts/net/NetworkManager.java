/*
 * Static helpers that build a CrossConductor request and queue it on ChiefGuard with the caller's
 * callback and request features. The overloads differ in where the URL comes from (an NBServiceMap
 * path joined to the environment host, or a full URL), what the body is (an NBBaseParam serialized
 * to JSON, a ready string, or multipart form parts) and how the Cookie header is made. Most
 * variants take the web cookie stored for the environment's server URL and then append an optional
 * protocol cookie value. The multipart variant reads its cookie from a fixed page URL instead.
 */
package com.lantalio.hy.contacts.net;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.net.model.param.NBBaseParam;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.tools.log.QLog;

import java.util.List;

public class NetworkManager {


    public static void startRequest(Context context, NBServiceMap serviceMap, NBBaseParam param, TaskCallback callback,
                                    @Nullable Ticket.RequestFeature[] requestFeatures)
    {
        // Delegates with an empty protocol cookie, so only the synced web cookie is sent.
        startRequest(context, serviceMap, param, "", callback, requestFeatures);
    }

    public static void startRequest(Context context, NBServiceMap serviceMap, String param, String protocolCookieValue,
                                    TaskCallback callback,@Nullable Ticket.RequestFeature[] requestFeatures)
    {
        // A null or empty cookie becomes "" so the later concatenation and the header never carry
        // null.
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))? "":HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        String requestUrl = generateUrl(serviceMap);
        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .setUrl(requestUrl)
                .setContent(param.getBytes());
        // The extra value is appended with no separator, so it must bring its own: a synced "a=1"
        // plus ";b=2" gives "a=1;b=2".
        if(!TextUtils.isEmpty(protocolCookieValue)){
            cookie += protocolCookieValue;
        }
        builder.addHeader("Cookie", cookie)
                .create(callback);
        // The cookie header is added only after the cookie string is complete, just before the
        // task is queued.
        ChiefGuard.getInstance().addTask(context, builder.create(callback), requestFeatures);
        QLog.d("xiaobeiCooperationRequest", "url=" + requestUrl + "\r\nparam=" + param);
    }

    public static void startRequest(Context context, String fullUrl, NBBaseParam param, String protocolCookieValue,
                                    TaskCallback callback, @Nullable Ticket.RequestFeature[] requestFeatures)
    {
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))? "":HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        // Serialized with JsonUtils, while the protocolUrl overload further down uses fastjson's
        // JSON.toJSONString.
        String json = JsonUtils.toJsonString(param);
        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .setUrl(fullUrl)
                .setContent(json.getBytes());
        if(!TextUtils.isEmpty(protocolCookieValue)){
            cookie +=protocolCookieValue;
        }
        builder.addHeader("Cookie" ,cookie)
                .create(callback);
        ChiefGuard.getInstance().addTask(context, builder.create(callback), requestFeatures);
        QLog.d("NbmpNetRequest", "url=" + fullUrl + "\r\nparam=" + json);
    }


    public static void startRequest(Context context, NBServiceMap serviceMap, NBBaseParam param, String protocolCookieValue,
                                    TaskCallback callback, @Nullable Ticket.RequestFeature[] requestFeatures)
    {

        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))? "":HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        String requestUrl = generateUrl(serviceMap);
        String json = JsonUtils.toJsonString(param);
        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .setUrl(requestUrl)
                .setContent(json.getBytes());
        if(!TextUtils.isEmpty(protocolCookieValue)){
            cookie +=protocolCookieValue;
        }
        builder.addHeader("Cookie" ,cookie)
                .create(callback);
        ChiefGuard.getInstance().addTask(context, builder.create(callback), requestFeatures);
        QLog.d("NbmpNetRequest", "url=" + requestUrl + "\r\nparam=" + json);
    }


    public static void startRequest(Context context, String requestUrl, List<FormPart> param, TaskCallback callback,
                                    @Nullable Ticket.RequestFeature[] requestFeatures)
    {
        // The cookie comes from a fixed page URL rather than the environment server URL, and no
        // Content-Type is set here because the body is built from form parts.
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie("https://helper.company.example/app/home/index?hybridid=nb_imall"))? "":HyWebSynCookieUtil.getCookie
                ("https://helper.company.example/app/home/index?hybridid=nb_imall");

        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Cookie", cookie)
                .setUrl(requestUrl)
                .setFormParts(param);
        ChiefGuard.getInstance().addTask(context, builder.create(callback), requestFeatures);
        QLog.d("xiaobeiCooperationRequest :", "url=" + requestUrl + "\r\nmultipart params");
    }


    /**
     * Same as the string-body overload above, but takes one RequestFeature instead of an array and
     * passes it to the matching addTask overload.
     */
    public static void startRequest(Context context, String requestUrl, String param, String protocolCookieValue,
                                    TaskCallback callback,@Nullable Ticket.RequestFeature requestFeature)
    {

        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))? "":HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .setUrl(requestUrl)
                .setContent(param.getBytes());
        if(!TextUtils.isEmpty(protocolCookieValue)){
            cookie += protocolCookieValue;
        }
        builder.addHeader("Cookie", cookie)
                .create(callback);
        ChiefGuard.getInstance().addTask(context, builder.create(callback), requestFeature);
        QLog.d("NbmpNetRequest", "url=" + requestUrl + "\r\nparam=" + param);

    }

    /**
     * The headers declare a JSON body with gzip encoding. The body is param's bytes in the
     * platform default charset, and this method runs no compression step; no protocol cookie is
     * appended.
     */
    public static void startGZipRequest(Context context, String requestUrl, String param, TaskCallback callback,
                                        @Nullable Ticket.RequestFeature[] requestFeatures)
    {
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Cookie", cookie)
                .addHeader("Content-Type", "application/json")
                .addHeader("Content-Encoding", "gzip")
                .setUrl(requestUrl)
                .setContent(param.getBytes());
        ChiefGuard.getInstance().addTask(context, builder.create(callback), requestFeatures);
    }

    public static void startRequest(Context context, NBServiceMap serviceMap, List<FormPart> param, TaskCallback callback,
                                    @Nullable Ticket.RequestFeature[] requestFeatures){
        // Builds the URL from the service map and then takes the multipart path, including its
        // fixed-page cookie.
        String requestUrl = generateUrl(serviceMap);
        startRequest( context,  requestUrl,  param,  callback,  requestFeatures);
    }

    private static String generateUrl(NBServiceMap nbServiceMap) {
        // Plain concatenation of scheme head, host and endpoint path with nothing inserted between
        // them; NB_CC_ACTION gives the scheme head and host followed by /callcenter/api/ccAction.
        return EnvUtils.getSchemeHead() + EnvUtils.getHost() + nbServiceMap.getUrl();
    }

    public static void startRequest(Context context, String protocolUrl, NBBaseParam param, TaskCallback callback,
                                    @Nullable Ticket.RequestFeature[] requestFeatures) {
        // This variant sends only the synced cookie, with no protocol cookie to append.
        String cookie = TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl())) ? "" : HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        String json = JSON.toJSONString(param);
        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Cookie", cookie)
                .addHeader("Content-Type", "application/json")
                .setUrl(protocolUrl)
                .setContent(json.getBytes());
        ChiefGuard.getInstance().addTask(context, builder.create(callback), requestFeatures);
    }
}
