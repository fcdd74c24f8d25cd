package com.lantalio.hy.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Tool {

    private static final Base64Tool INSTANCE = new Base64Tool();

    public static Base64Tool getInstance() {
        return INSTANCE;
    }

    /**
     * The file's bytes as one line of base64 (no line breaks, as a data URI needs), or null when
     * the file can't be read.
     */
    public String imgToBase64InXiaoBei(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The text after the last '.' of the file name ("jpg" for "/a/b.jpg"), or "" when there is none.
     */
    public String getExtensonName(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
