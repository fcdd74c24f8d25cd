/*
 * Handles the JavaScript "uploadImage.v1" message with OkHttp, using a client that onCreate builds
 * and that must exist before any upload. receiveJsMsg validates the parameters: quality must be
 * 0–100 and maxPixel at least -1, where -1 means no downscaling. uploadImage then resizes through
 * checkImageSize if needed and base64-encodes the image into a data URI. It sends that URI in the
 * "image" field of a URL-encoded form, along with the server parameters, and returns the raw
 * response body as "rawdata". The uploadFile pair builds a multipart form with the file part
 * instead and returns the body under both "rawdata" and "responseData". Replies from the network
 * are delivered from OkHttp's callback threads.
 */
package com.lantalio.hy.plugin.uploadpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.plugin.photo.utils.ThumbnailUtil;
import com.lantalio.hy.util.Base64Tool;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.PathUtil;
import com.lantalio.hy.util.URLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *
 * 图片上传接口v1
 *
 */
public class ImageUploadPluginV1 implements HyPlugin {

    /**
     * Subdirectory under PathUtil's Hy path that holds downscaled copies.
     */
    public static final String TEMP_DIR = "HyPhoto";
    /**
     * Reassigned from the hosting view on each message and used by the Toast calls.
     */
    private Context context;
    /**
     * Generic image type used for the file part in the multipart upload.
     */
    private static final MediaType MEDIA_TYPE_IMAGE =
            MediaType.parse("image/*");
    /**
     * Stays null until onCreate runs and is then shared by every request this plugin sends.
     */
    private OkHttpClient client = null;

    @Override
    public void onCreate() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and write timeouts are 60 s, and the connect timeout is 15 s.
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    @PluginAnnotation(name = "uploadImage.v1")
    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String handlerName) {

        ContextParam contextParam = jsResponse.getContextParam();
        // Without context data the method returns and jsResponse is never answered.
        if (contextParam == null || contextParam.data == null) {
            return;
        }
        context = contextParam.hyView.getContext();

        String localId, serverAddress;
        // -1 disables resizing, and 100 keeps full JPEG quality when a resized copy is written.
        int maxPixel = -1;
        int quality = 100;
        HashMap<String, String> serverParams = new HashMap<String, String>();
        String fileKey;

        try {
            JSONObject paramJO = new JSONObject(contextParam.data);

            // Unlike an array-capable reader, this only accepts localId as a single string. It is
            // URL-decoded and passed through URLHelper.getImgOriginUrl to get the file path.
            localId = URLHelper.getImgOriginUrl(URLDecoder.decode(paramJO.getString("localId"), "UTF-8"));
            serverAddress = URLDecoder.decode(paramJO.getString("serverAddress"), "UTF-8");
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
                    // A value whose read fails is stored as an empty string, so every form field
                    // has a non-null value.
                    serverParams.put(key, value == null ? "" : value);
                }
            }
            if (paramJO.containsKey("fileKey")) {
                fileKey = paramJO.getString("fileKey");
            } else {
                fileKey = "file";
            }
            if (paramJO.containsKey("quality")) {
                // ThumbnailUtil.parseQuality turns the text into a number. A result outside 0–100
                // answers error 10002 and stops.
                quality = ThumbnailUtil.parseQuality(paramJO.getString("quality"));
                if (quality < 0 || quality > 100) {
                    jsResponse.error(10002, "quality 参数异常", null);
                    return;
                }
            }

            if (paramJO.containsKey("maxPixel")) {
                maxPixel = ThumbnailUtil.parseMaxPixel(paramJO.getString("maxPixel"));
                // Any value of -1 or more passes. -1 keeps the original size.
                if (maxPixel < -1) {
                    jsResponse.error(10002, "maxPixel 参数异常", null);
                    return;
                }
            }

        } catch (Exception e) {
            // Parse failures report the exception message together with the raw parameter JSON.
            sendErrorMessage(jsResponse, e.getMessage() + "; param=" + contextParam.data.toJSONString());
            return;
        }

        uploadImage(jsResponse, localId, serverAddress, maxPixel, quality, serverParams);
    }

    /**
     * 上传图片
     *
     * @param jsResponse
     * @param filePath
     * @param serverAddress
     * @param maxPixel
     * @param quality
     * @param param
     */
    private void uploadImage(final JSResponse jsResponse,
                              String filePath,
                              String serverAddress,
                              int maxPixel,
                              int quality,
                              final HashMap<String, String> param
                              ) {
        // A null path or address only shows a toast, and the JS side gets no reply.
        if (filePath == null) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_LONG).show();
            return;
        }
        if (serverAddress == null)
        {
            Toast.makeText(context, "请求URL不存在", Toast.LENGTH_LONG).show();
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();

        // checkImageSize may swap in a cached .jpg path. The extension is read from the returned
        // path, so a resized image is always sent as jpg.
        filePath = checkImageSize(filePath, maxPixel, quality);
        String base64 = Base64Tool.getInstance().imgToBase64InXiaoBei(filePath);
        String extension = Base64Tool.getInstance().getExtensonName(filePath);
        // Only jpg, jpeg and png are accepted, compared case-insensitively. For example, an
        // unresized "a.PNG" is sent as "data:image/PNG;base64,...".
        if (extension.equalsIgnoreCase("jpg")
                || extension.equalsIgnoreCase("jpeg")
                || extension.equalsIgnoreCase("png"))
        {
            builder.add("image", "data:image/" + extension + ";base64," + base64);
        }
        else
        {
            sendErrorMessage(jsResponse, "图片格式错误");
            return;
        }
        // Server parameters follow the "image" field in the form body.
        if (param != null && param.size() > 0) {
            for (String key : param.keySet()) {
                builder.add(key, param.get(key));
            }
        }

        Request.Builder requestBuilder =  new Request.Builder();
        requestBuilder.url(serverAddress);
        // The cookie is looked up with the full server address, and the header is added only when
        // a cookie is found.
        String cookie = HyWebSynCookieUtil.getCookie(serverAddress);
        if(cookie != null) {
            requestBuilder.addHeader("Cookie", cookie);
        }
        requestBuilder.post(builder.build());
        Request request = requestBuilder.build();

        // enqueue returns at once, and the callbacks run on OkHttp's threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendErrorMessage(jsResponse, "服务端返回消息：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a 2xx status. Reading the body as a string consumes it, and
                // the text is returned unparsed.
                if (response.isSuccessful()) {
                    JSONObject data = new JSONObject();
                    String responseData = response.body().string();
                    data.put("rawdata", responseData);

                    sendSuccessMessage(jsResponse, data);
                } else {
                    // The response is closed before the HTTP status message is reported as an
                    // error.
                    response.close();
                    sendErrorMessage(jsResponse, "服务端返回消息：" + response.message());
                }
            }
        });
    }

    /**
     * 上传文件
     *
     * @param jsResponse
     * @param filePath
     * @param fileKey
     * @param serverAddress
     * @param maxPixel
     * @param param
     */
    private void uploadFile(final JSResponse jsResponse,
                            String filePath,
                            String fileKey,
                            String serverAddress,
                            final Map<String, String> param,
                            int maxPixel,
                            int quality) {
        if (filePath == null) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The path shown in the error message is the original one, not the resized path.
            String checkedPath = checkImageSize(filePath, maxPixel, quality);
            File file = new File(checkedPath);
            uploadFile(jsResponse, file, fileKey, serverAddress, param);
        } catch (Exception e) {
            sendErrorMessage(jsResponse, e.getMessage() + "; filePath=" + filePath);
            Toast.makeText(context, "文件上传失败", Toast.LENGTH_LONG).show();
        }
    }

    private void uploadFile(final JSResponse jsResponse,
                            final File file,
                            final String fileKey,
                            final String serverAddress,
                            final Map<String, String> param) {
        // A missing file only shows a toast, and jsResponse is not answered.
        if (file == null || !file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }

        // Text parameters are added first, then the file part under fileKey, using the file's name
        // and the generic image type.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (param != null && param.size() > 0) {
            for (String key : param.keySet()) {
                builder.addFormDataPart(key, param.get(key));
            }
        }

        builder.addFormDataPart(fileKey, file.getName(),RequestBody.create(MEDIA_TYPE_IMAGE,file));
        MultipartBody body = builder.build();

        String cookie = HyWebSynCookieUtil.getCookie(serverAddress);

        Request.Builder requestBuilder =  new Request.Builder();
        requestBuilder.url(serverAddress);
        if(cookie != null) {
            requestBuilder.addHeader("Cookie", cookie);
        }
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendErrorMessage(jsResponse, "服务端返回消息：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = new JSONObject();
                    String responseData = response.body().string();
                    data.put("rawdata", responseData);
                    // The same body text is returned under two keys.
                    data.put("responseData", responseData);
                    sendSuccessMessage(jsResponse, data);
                } else {
                    response.close();
                    sendErrorMessage(jsResponse, "服务端返回消息：" + response.message());
                }
            }
        });
    }

    private void sendErrorMessage(JSResponse jsResponse, String message) {
        // Uses error code 1 and appends the specific detail to a fixed message.
        jsResponse.error(1, "上传图片失败！ " + message, null);
    }

    private void sendSuccessMessage(JSResponse jsResponse, JSONObject data) {
        jsResponse.success(data);
    }

    @Override
    public void onDestory() {
    }

    private String checkImageSize(String filePath, int maxPixel, int quality) {

        File file = new File(filePath);
        BitmapFactory.Options outOptions = QWebUtil.getImageSize(filePath);

        int scale = Math.max(outOptions.outHeight, outOptions.outWidth);
        // Resizing happens only when maxPixel is not -1 and the longer side is larger. For
        // example, with maxPixel 1024, a 4000×3000 image is shrunk, while a 1000×800 image keeps
        // its original path.
        if (maxPixel != -1 && scale > maxPixel) {
            float maxSideLength = maxPixel;

            FileOutputStream out = null;
            Bitmap result = null;
            try {

                result = QWebUtil.getThumbnail(file, maxSideLength);
                File cacheDir = new File(PathUtil.getInstance().getHyPath(), TEMP_DIR);
                File cacheFile = new File(cacheDir, QWebUtil.hashKeyForDisk(filePath) + ".jpg");
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        // If the cache directory cannot be created, the original file is used
                        // unchanged.
                        return filePath;
                    }
                }
                out = new FileOutputStream(cacheFile);
                result.compress(Bitmap.CompressFormat.JPEG, quality, out);

                // The finally block closes the stream and recycles the bitmap before this path is
                // returned.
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
