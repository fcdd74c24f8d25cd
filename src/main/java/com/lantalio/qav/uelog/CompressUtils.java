/*
 * Each call writes one gzip file at filePath, and I/O failures are only logged, never thrown to
 * the caller.
 */
package com.lantalio.qav.uelog;

import com.lantalio.qav.module.logger.Timber;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip helpers for the upload files.
 */
class CompressUtils {

    /**
     * Writes content as UTF-8, gzip-compressed, to filePath.
     */
    static void doCompressString(String content, String filePath) {
        OutputStream out = null;
        try {
            out = new GZIPOutputStream(new FileOutputStream(filePath));
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Timber.e(e, "compress to %s failed", filePath);
        } finally {
            if (out != null) {
                try {
                    // Closing the gzip stream writes its trailer and closes the file stream. It
                    // runs in finally so the file is closed after a failed write too.
                    out.close();
                } catch (IOException e) {
                    Timber.e(e, "close %s failed", filePath);
                }
            }
        }
    }
}
