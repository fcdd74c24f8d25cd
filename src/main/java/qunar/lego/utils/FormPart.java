package qunar.lego.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One part of a multipart/form-data request: a text value, or a file with its content type.
 */
public class FormPart {

    public final String name;
    public final String value;
    public final String filePath;
    public final String contentType;
    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public FormPart(String name, String filePath, String contentType) {
        this.name = name;
        this.value = null;
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public FormPart(String name, String value) {
        this.name = name;
        this.value = value;
        this.filePath = null;
        this.contentType = null;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
