/*
 * Reply whose data carries one flag, useRn; data itself may be null, and an unset flag reads
 * false.
 */
package com.lantalio.hy.contacts.net.model.result;

public class NBRnToggleResult extends NBBaseResult {

    public static final String TAG = "NBRnToggleResult";

    private static final long serialVersionUID = 1L;

    public NBRnToggleData data;

    public static class NBRnToggleData implements NBBaseData {

        private static final long serialVersionUID = 1L;

        public boolean useRn;

    }
}
