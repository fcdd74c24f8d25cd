/*
 * Sends one HTTP POST on the worker thread that runs it and stores the raw response body as its
 * result. doTask reads the url, body and headers from the params by position. It builds either a
 * byte body or, for a list of FormPart, a multipart form through multipart, then runs the call
 * synchronously with a fresh client on the shared pool.
 */
package com.lantalio.libtask;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An HTTP POST. Params: url (String), body (byte[], or List of FormPart sent as
 * multipart/form-data), headers (Map, or null). The result is the response body as byte[]; an
 * I/O failure or a status outside 2xx makes the callbacks hear onMsgError.
 */
public class NetHttpConductor extends AbsConductor {

    /**
     * One pool shared by all instances, so keep-alive connections are reused even though each
     * request builds its own client.
     */
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool();

    public NetHttpConductor(TaskCallback... callbacks) {
        super(callbacks);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doTask() throws IOException {
        Object[] params = getParams();
        String url = (String) params[0];
        // Params missing at the end count as null: with only a url, an empty body is posted and no
        // headers are set.
        Object body = params.length > 1 ? params[1] : null;
        Map<String, String> headers = params.length > 2 ? (Map<String, String>) params[2] : null;

        Request.Builder request = new Request.Builder().url(url);
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
                // The last Content-Type header, matched in any letter case, also sets the media
                // type of a byte body; without one, the body is sent with no type.
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                }
            }
        }
        if (body instanceof List) {
            request.post(multipart((List<FormPart>) body));
        } else {
            // A null body posts zero bytes. Any other body that is not a list must be a byte[], or
            // the cast throws and execute reports the task as an error.
            request.post(RequestBody.create(contentType == null ? null : MediaType.parse(contentType),
                    body == null ? new byte[0] : (byte[]) body));
        }

        // A client per request reads the trust store (javax.net.ssl.trustStore) as it stands at the
        // request, so a run may set it after the first request; the connection pool is shared.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectionPool(CONNECTION_POOL)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            // The body is read inside the try because closing the response releases its stream. It
            // is read before the status check, so a failed call still leaves its body as the
            // result.
            setResult(responseBody == null ? null : responseBody.bytes());
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
        }
    }

    private static MultipartBody multipart(List<FormPart> parts) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (FormPart part : parts) {
            String disposition = "form-data; name=\"" + part.name + "\"";
            RequestBody partBody;
            if (part.isFile()) {
                File file = new File(part.filePath);
                // A file part carries its file name, e.g. filename="a.jpg" for "/sdcard/a.jpg",
                // and is read from disk as the request is written.
                disposition += "; filename=\"" + file.getName() + "\"";
                partBody = RequestBody.create(part.contentType == null ? null : MediaType.parse(part.contentType), file);
            } else {
                // A text part with a null value is sent as an empty string.
                partBody = RequestBody.create(null, part.value == null ? "" : part.value);
            }
            Headers.Builder headers = new Headers.Builder().add("Content-Disposition", disposition);
            for (Map.Entry<String, String> header : part.headers.entrySet()) {
                headers.add(header.getKey(), header.getValue());
            }
            builder.addPart(headers.build(), partBody);
        }
        return builder.build();
    }
}
