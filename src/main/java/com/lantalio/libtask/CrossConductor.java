/*
 * NetHttpConductor whose nested Builder gathers a URL, optional headers and a body, then hands
 * them to a new conductor as a three-element parameter array.
 */
package com.lantalio.libtask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossConductor extends NetHttpConductor {

    public CrossConductor(TaskCallback... callbacks) {
        super(callbacks);
    }

    public static class Builder {


        private String url;
        /**
         * Created on the first addHeader call, so it stays null when no header is added.
         */
        private Map<String, String> header;
        private byte[] content = null;
        private List<FormPart> formParts = null;


        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setContent(byte content[]) {
            this.content = content;
            return this;
        }

        public Builder setFormParts(List<FormPart> formParts) {
            this.formParts = formParts;
            return this;
        }

        public Builder addHeader(String key, String value) {
            if (header == null) {
                header = new HashMap<String, String>();
            }
            header.put(key, value);
            return this;
        }


        public CrossConductor create(TaskCallback... callbacks) {
            CrossConductor crossConductor = new CrossConductor(callbacks);
            // The order is url, body, headers; a non-null formParts list is used as the body in
            // place of the raw content bytes, which are used only when formParts is null.
            crossConductor.setParams(new Object[]{url, formParts == null ? content : formParts, header});
            return crossConductor;
        }



    }
}
