package com.lantalio.libtask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One part of a multipart/form-data body: a text value, or a file sent from its path.
 */
public class FormPart {

    public final String name;
    public final String value;
    public final String filePath;
    public final String contentType;
    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public FormPart(String name, String value) {
        this.name = name;
        this.value = value;
        this.filePath = null;
        this.contentType = null;
    }

    public FormPart(String name, String filePath, String contentType) {
        this.name = name;
        this.value = null;
        this.filePath = filePath;
        this.contentType = contentType;
    }

    /**
     * A header of this part, sent after its Content-Disposition.
     */
    public FormPart addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public boolean isFile() {
        return filePath != null;
    }
}
