package com.lantalio.hy.res.utils;

import java.util.List;
import java.util.RandomAccess;

/**
 * A SynchronizedList over a RandomAccess list, marked RandomAccess itself.
 */
public class SynchronizedRandomAccessList<E> extends SynchronizedList<E> implements RandomAccess {
    private static final long serialVersionUID = 1530674583602358482L;

    public SynchronizedRandomAccessList(List<E> l, Object mutex) {
        super(l, mutex);
    }
}
