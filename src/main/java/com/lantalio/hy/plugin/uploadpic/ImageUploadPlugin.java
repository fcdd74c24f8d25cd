/*
 * Handles the JavaScript "uploadImage" message by sending one local image to a server as a
 * multipart POST and answering with the server's "data" value as "serverId". receiveJsMsg reads
 * the parameters, stores the context and quality on the instance, and looks up a cookie for the
 * server host before handing over to uploadFile. uploadFile first runs checkImageSize on the
 * calling thread, which may replace the path with a downscaled JPEG copy. toUploadFile then writes
 * the multipart body by hand on a new thread and parses the JSON reply. Every failure that reaches
 * the JS side is reported with the same error code 20504.
 */
package com.lantalio.hy.plugin.uploadpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.PathUtil;
import com.lantalio.hy.util.URLHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ImageUploadPlugin implements HyPlugin {

    private static final String TAG = "ImageUploadPlugin";

    public static final String DOMAIN = "travel-app.example";
    /**
     * Subdirectory under PathUtil's Hy path where checkImageSize writes downscaled copies.
     */
    public static final String TEMP_DIR = "HyPhoto";
    /**
     * Timeouts in milliseconds: 15 s to connect and 60 s to read the response.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_WRITE_TIME_OUT = 60000;

    /**
     * Reassigned on every receiveJsMsg from the hosting view, and used afterwards by the Toast
     * calls.
     */
    private Context context;
    private static final String CHARSET = "utf-8"; // 设置编码
    /**
     * 上传文件的请求标识
     */
    private static int requestTime = 0;

    /**
     * Recomputed on each checkImageSize call that downscales an image.
     */
    private File mCacheDir = null;
    /**
     * Set by receiveJsMsg (default "high") and read later by checkImageSize through swithQuality,
     * so it belongs to the most recent message.
     */
    private String quality = "";
    /**
     * JPEG quality from 0 to 100 that checkImageSize passes to Bitmap.compress.
     */
    private int compressQuality = 0;

    @Override
    public void onCreate() {

    }

    @PluginAnnotation(name = "uploadImage")
    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String handlerName) {

        // Without context data the method returns without calling jsResponse, so the JS side gets
        // no reply.
        ContextParam contextParam = jsResponse.getContextParam();
        if (contextParam == null || contextParam.data == null) {
            return;
        }
        context = contextParam.hyView.getContext();

        String localId, serverAddress;
        HashMap<String, String> serverParams = new HashMap<String, String>();
        String fileKey;
        try {
            // Any exception in this block, such as a missing key, a wrong type or a failed decode,
            // becomes the single generic upload error.
            JSONObject paramJO = new JSONObject(contextParam.data);
            Object localIdValue = paramJO.get("localId");
            // localId may be a plain string or an array. For an array only the first element is
            // used, and an empty array throws into the generic error.
            if (localIdValue instanceof JSONArray) {
                JSONArray locals = (JSONArray) localIdValue;
                localId = (String) locals.get(0);
            } else {
                localId = paramJO.getString("localId");
            }
            localId = URLDecoder.decode(localId, "UTF-8");
            // The decoded id is passed through URLHelper.getImgOriginUrl, and the result is used
            // later as a local file path.
            localId = URLHelper.getImgOriginUrl(localId);
            serverAddress = URLDecoder.decode(paramJO.getString("serverAddress"), "UTF-8");
            // Each server parameter is copied as a string. If getString fails, the key is kept
            // with a null value, which StringBuffer.append later writes as the text "null".
            if (paramJO.containsKey("serverParams")) {
                JSONObject params = paramJO.getJSONObject("serverParams");

                Iterator<?> it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = String.valueOf(it.next());
                    String value = null;
                    try {
                        value = params.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    serverParams.put(key, value);
                }
            }
            if (paramJO.containsKey("fileKey")) {
                fileKey = paramJO.getString("fileKey");
            } else {
                // Multipart field name used for the file when the caller gives none.
                fileKey = "file";
            }
            if (paramJO.containsKey("quality")) {
                this.quality = paramJO.getString("quality");
            } else {
                // With no quality given, "high" applies, which swithQuality maps to 90.
                this.quality = "high";
            }
        } catch (Exception e) {
            sendErrorMessage(jsResponse);
            return;
        }

        URL serverUrl;
        // The URL is parsed only to get the host for the cookie lookup, so a malformed address
        // fails here before any file work.
        try {
            serverUrl = new URL(serverAddress);
        } catch (MalformedURLException e) {
            sendErrorMessage(jsResponse);
            return;
        }
        String cookie = HyWebSynCookieUtil.getCookie(serverUrl.getHost());
        uploadFile(jsResponse, localId, fileKey, serverAddress, serverParams, cookie);
    }

    private void uploadFile(JSResponse jsResponse, String filePath, String fileKey, String serverAddress, Map<String, String> param, String cookie) {
        // A null path only shows a toast, and jsResponse is not answered.
        if (filePath == null) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // checkImageSize returns either the original path or the path of a cached, downscaled
            // JPEG.
            filePath = checkImageSize(filePath);
            File file = new File(filePath);
            uploadFile(jsResponse, file, fileKey, serverAddress, param, cookie);
        } catch (Exception e) {
            sendErrorMessage(jsResponse);
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 上传文件
     * 
     * @param file
     */
    private void uploadFile(final JSResponse jsResponse, final File file, final String fileKey, final String requestURL, final Map<String, String> param, final String cookie) {
        // A missing file only shows a toast. Otherwise each call starts its own thread, so the
        // network I/O runs off the calling thread.
        if (file == null || !file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread(new Runnable() { // 开启线程上传文件
                    @Override
                    public void run() {
                        toUploadFile(jsResponse, file, fileKey, requestURL, param, cookie);
                    }
                }).start();
    }

    private final static String LINE_END = "\r\n";
    private final static String PREFIX = "--";
    /**
     * Generated once per class load and shared by every request. It must match the boundary named
     * in the Content-Type header.
     */
    private final static String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

    /**
     * 上传文件到服务器
     * 
     * @param file 需要上传的文件
     * @param fileKey 服务器接收的名字
     * @param requestUrl 请求的url
     * @param param 请求参数
     */
    private void toUploadFile(JSResponse jsResponse, File file, String fileKey, String requestUrl, final Map<String, String> param, String cookie) {
        try {
            // The body is written in this order: one part per text parameter, then the file part
            // headers, the raw file bytes, a CRLF, and finally the closing "--BOUNDARY--" line.
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_WRITE_TIME_OUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            if (param != null && param.size() > 0) {
                // 首先组拼文本类型的参数
                Iterator<String> iterator = param.keySet().iterator();
                StringBuffer sb;
                while (iterator.hasNext()) {
                    sb = new StringBuffer();
                    String key = iterator.next();
                    String value = param.get(key);
                    // Each text part follows the form "--BOUNDARY\r\nContent-Disposition:
                    // form-data; name=\"key\"\r\n\r\nvalue\r\n".
                    sb.append(PREFIX).append(BOUNDARY).append(LINE_END).append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_END).append(LINE_END).append(value).append(LINE_END);
                    // getBytes() without an argument uses the platform default charset.
                    outStream.write(sb.toString().getBytes());
                }
            }

            StringBuffer sb = new StringBuffer();
            // The file part always declares image/jpeg and uses the file's own name as the
            // filename.
            sb.append(PREFIX).append(BOUNDARY).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END)
                    .append("Content-Type: image/jpeg" + LINE_END)
                    .append(LINE_END);
            outStream.write(sb.toString().getBytes());
            InputStream is = new FileInputStream(file);
            // The file is copied in 1 KB chunks straight into the request stream.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                outStream.write(bytes, 0, len);
            }
            is.close();
            outStream.write(LINE_END.getBytes());
            // The trailing "--" after the boundary marks the end of the multipart body.
            String end = PREFIX + BOUNDARY + PREFIX + LINE_END; // 数据结束标志
            outStream.write(end.getBytes());
            outStream.flush();

            conn.connect();
            // Only status 200 counts as success. Any other code, including other 2xx codes, is
            // reported as an error.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, CHARSET));
                StringBuffer result = new StringBuffer();
                int c;
                // The body is read one character at a time as UTF-8 into a buffer.
                while ((c = reader.read()) != -1) {
                    result.append((char) c);
                }

                String resultStr = result.toString();
                String serverId = null;
                try {
                    // Non-JSON text throws JSONException and becomes an error, and a null parse
                    // result is also reported as an error.
                    JSONObject resultObj = JSONObject.parseObject(resultStr);
                    if (resultObj == null || TextUtils.isEmpty(resultObj.toString())) {
                        sendErrorMessage(jsResponse);
                        return;
                    }
                    // A reply of {"data":"abc"} sends {"serverId":"abc"}. Without a "data" key,
                    // success is still sent with serverId null.
                    if (resultObj.containsKey("data")) {
                        serverId = resultObj.getString("data");
                    }
                    JSONObject data = new JSONObject();
                    data.put("serverId", serverId);
                    sendSuccessMessage(jsResponse, data);
                } catch (JSONException e) {
                    sendErrorMessage(jsResponse);
                }
            } else {
                sendErrorMessage(jsResponse);
            }
        } catch (MalformedURLException e) {
            sendErrorMessage(jsResponse);
        } catch (IOException e) {
            sendErrorMessage(jsResponse);
        }
    }

    private void sendErrorMessage(JSResponse jsResponse) {
        // Every failure uses the fixed code 20504 and the same message, with no detail about the
        // cause.
        jsResponse.error(20504, "上传图片失败！", null);
    }

    private void sendSuccessMessage(JSResponse jsResponse, JSONObject data) {
        jsResponse.success(data);
    }

    @Override
    public void onDestory() {
    }

    /**
     * 切换生成的压缩图质量
     * 
     * @param quality
     */
    private void swithQuality(String quality) {
        // Maps the quality name to a JPEG quality: empty → 60, original → 100, high → 90, middle →
        // 60, low → 40. Any other string leaves compressQuality at the 90 that checkImageSize sets
        // just before.
        if (TextUtils.isEmpty(quality)) {
            compressQuality = 60;
            return;
        }
        if (quality.equals("original")) {
            compressQuality = 100;
        } else if (quality.equals("high")) {
            compressQuality = 90;
        } else if (quality.equals("middle")) {
            compressQuality = 60;
        } else if (quality.equals("low")) {
            compressQuality = 40;
        }
    }

    /**
     * Reads the image bounds through QWebUtil.getImageSize and compares the longer side with 800.
     * For example, 3000×2000 gives 3000 > 800, so a thumbnail with an 800 limit is saved as JPEG
     * and its path returned, while 800×600 returns the original path.
     */
    private String checkImageSize(String filePath) {

        File file = new File(filePath);
        BitmapFactory.Options outOptions = QWebUtil.getImageSize(filePath);
        int scale = Math.max(outOptions.outHeight, outOptions.outWidth);
        if (scale > 800) {
            FileOutputStream out = null;
            Bitmap result = null;
            try {
                result = QWebUtil.getThumbnail(file, 800);
                mCacheDir = new File(PathUtil.getInstance().getHyPath(), TEMP_DIR);
                // The cache name is derived from the source path, so uploading the same path again
                // overwrites the same cached file.
                File cacheFile = new File(mCacheDir, QWebUtil.hashKeyForDisk(filePath) + ".jpg");
                if (!mCacheDir.exists()) {
                    // If the cache directory cannot be created, the original, full-size file is
                    // uploaded.
                    if (!mCacheDir.mkdirs()) {
                        return filePath;
                    }
                }

                out = new FileOutputStream(cacheFile);
                compressQuality = 90;
                swithQuality(quality);
                result.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
                // The finally block still closes the stream and recycles the bitmap before this
                // path is returned.
                return cacheFile.getAbsolutePath();

            } catch (Exception e) {
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
                if (result != null) {
                    result.recycle();
                }
            }
        }
        return filePath;

    }
}
