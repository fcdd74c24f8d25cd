/*
 * Builds a multipart/form-data POST from a list of form parts and sends it synchronously through
 * one OkHttpClient that every instance shares, with 15 s connect and 30 s read timeouts. The
 * constructor only stores the URL, the parts and the optional request-wide header. request()
 * builds one part per FormPart, each with a Content-Disposition header followed by the part's own
 * headers, then applies the request headers and executes the call. It copies the status code and
 * body bytes into a PitcherResponse, and any failure along the way is caught and stored in that
 * response's e field instead of being thrown.
 */
package qunar.lego.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts form parts as multipart/form-data. request() blocks until the answer is read, so it must
 * not run on the main thread.
 */
public class Pitcher {

    /**
     * Static, so every Pitcher uses the same client and its connection pool. A connect taking over
     * 15 s, or a read gap over 30 s, raises an exception that ends up in the response's e.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final ArrayList<FormPart> parts;
    private final HttpHeader header;

    public Pitcher(Context context, String url, ArrayList<FormPart> parts, HttpHeader header) {
        this.url = url;
        this.parts = parts;
        this.header = header;
    }

    public PitcherResponse request() {
        PitcherResponse response = new PitcherResponse();
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (FormPart part : parts) {
                String disposition = "form-data; name=\"" + part.name + "\"";
                RequestBody partBody;
                // A part with a file path uploads that file and names it by its last path segment,
                // e.g. "/sdcard/a/b.jpg" gives filename="b.jpg". A missing or unreadable file
                // makes the call fail, and the error is stored in e.
                if (part.filePath != null) {
                    File file = new File(part.filePath);
                    disposition += "; filename=\"" + file.getName() + "\"";
                    partBody = RequestBody.create(MediaType.parse(part.contentType), file);
                } else {
                    // A null media type sends the text part with no Content-Type header. A null
                    // value is sent as an empty string rather than failing.
                    partBody = RequestBody.create(null, part.value == null ? "" : part.value);
                }
                Headers.Builder partHeaders = new Headers.Builder().add("Content-Disposition", disposition);
                // part.headers must not be null; a null map throws here, and the
                // NullPointerException is caught into e like any other failure.
                for (Map.Entry<String, String> h : part.headers.entrySet()) {
                    partHeaders.add(h.getKey(), h.getValue());
                }
                body.addPart(partHeaders.build(), partBody);
            }
            Request.Builder request = new Request.Builder().url(url).post(body.build());
            if (header != null) {
                for (Map.Entry<String, String> h : header.getHeaders().entrySet()) {
                    // header() replaces any value already set under the same name rather than
                    // adding a second one.
                    request.header(h.getKey(), h.getValue());
                }
            }
            Response resp = CLIENT.newCall(request.build()).execute();
            // The code is stored before the body is read, so if reading the body fails, respcode
            // is filled and e is set. The finally block closes the response in both cases.
            try {
                response.respcode = resp.code();
                response.content = resp.body() == null ? new byte[0] : resp.body().bytes();
            } finally {
                resp.close();
            }
        } catch (Throwable e) {
            response.e = e;
        }
        return response;
    }
}
