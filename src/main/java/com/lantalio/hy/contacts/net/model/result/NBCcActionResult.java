/*
 * Reply type adding a single preset string field to the shared result fields.
 */
package com.lantalio.hy.contacts.net.model.result;

public class NBCcActionResult extends NBBaseResult {

    private static final String TAG = "NBCcActionResult";
    public static final long serialVersionUID = 1L;

    public String m = "fdasfds";
}
