/*
 * Fields shared by every reply, plus NBBaseData, a method-less marker that makes payload types
 * Serializable by extending it.
 */
package com.lantalio.hy.contacts.net.model.result;

import java.io.Serializable;

public class NBBaseResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public boolean ret;

    public int status;

    public String message;

    public long currentTime;    // 服务端时间

    public interface NBBaseData extends Serializable {
    }
}
