package qunar.lego.utils;

/**
 * One part of a multipart/form-data request: the network layer's FormPart, a text value or a
 * file with its content type, under the name that Pitcher's callers use.
 */
public class FormPart extends com.lantalio.libtask.FormPart {

    public FormPart(String name, String filePath, String contentType) {
        super(name, filePath, contentType);
    }

    public FormPart(String name, String value) {
        super(name, value);
    }
}
