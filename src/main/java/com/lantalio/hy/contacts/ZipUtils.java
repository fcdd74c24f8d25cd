/*
 * Writes a string gzip-compressed to a named file in the app's external files directory and
 * returns its path; a private helper reads a whole asset file as text.
 */
package com.lantalio.hy.contacts;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {

    public static String GZIP(String data, String name) throws IOException {
        long start = System.currentTimeMillis();
        String newPath = QApplication.getContext().getExternalFilesDir(null) + "/" + name;
        // Closing the stream in try-with-resources finishes the gzip data, so the file is complete
        // when the path is returned; write errors propagate as IOException.
        try (BufferedOutputStream out = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(newPath)))) {
            QLog.d("ContactsInfo_GZIP", "开始压缩");
            // getBytes uses the platform default charset.
            out.write(data.getBytes());
            out.flush();
        }

        QLog.d("ContactsInfo_GZIP", "压缩完成，耗时：" + (System.currentTimeMillis() - start));

        return newPath;
    }


    private static String readTryStr(Context context, String place) {
        // Returns "[]" when the asset cannot be opened or read.
        String text = "[]";
        try {
            InputStream in = context.getResources().getAssets().open(place);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            text = new String(buffer);
            QLog.d("TestContacts", text);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }


}
