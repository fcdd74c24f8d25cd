package com.lantalio.patch.task;

import com.lantalio.libtask.NetHttpConductor;
import com.lantalio.libtask.TaskCallback;

/**
 * The conductor type that NBServiceMap names for its entries: the HTTP POST of NetHttpConductor.
 */
public class PatchNetHttpConductor extends NetHttpConductor {

    public PatchNetHttpConductor(TaskCallback... callbacks) {
        super(callbacks);
    }
}
