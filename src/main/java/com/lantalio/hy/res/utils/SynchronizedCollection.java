/*
 * Wraps a collection so that each call runs while holding one lock, mutex. The lock is this
 * wrapper unless the constructor is given another object, so several wrappers can share one lock.
 * Every method forwards to the backing collection c inside synchronized (mutex), so single calls
 * from different threads never interleave. A sequence of calls, or a walk with the iterator, needs
 * the caller to hold mutex around the whole of it.
 */
package com.lantalio.hy.res.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * A Collection whose every call locks mutex (the collection itself unless one is given).
 */
public class SynchronizedCollection<E> implements Collection<E>, Serializable {
    private static final long serialVersionUID = 3053995032091335093L;

    /**
     * The wrapped collection that every call reaches; code that uses it directly, not through this
     * wrapper, does not take the lock.
     */
    final Collection<E> c;
    /**
     * The lock that every method takes; the one-argument constructor sets it to this wrapper
     * itself.
     */
    final Object mutex;

    public SynchronizedCollection(Collection<E> collection) {
        c = collection;
        mutex = this;
    }

    public SynchronizedCollection(Collection<E> collection, Object mutex) {
        c = collection;
        this.mutex = mutex;
    }

    @Override
    public boolean add(E object) {
        synchronized (mutex) {
            return c.add(object);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        synchronized (mutex) {
            return c.addAll(collection);
        }
    }

    @Override
    public void clear() {
        synchronized (mutex) {
            c.clear();
        }
    }

    @Override
    public boolean contains(Object object) {
        synchronized (mutex) {
            return c.contains(object);
        }
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        synchronized (mutex) {
            return c.containsAll(collection);
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (mutex) {
            return c.isEmpty();
        }
    }

    /**
     * The backing collection's own iterator; callers iterate inside synchronized (mutex).
     */
    @Override
    public Iterator<E> iterator() {
        // The lock only covers creating the iterator; its later next and remove calls run without
        // it.
        synchronized (mutex) {
            return c.iterator();
        }
    }

    @Override
    public boolean remove(Object object) {
        synchronized (mutex) {
            return c.remove(object);
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        synchronized (mutex) {
            return c.removeAll(collection);
        }
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        synchronized (mutex) {
            return c.retainAll(collection);
        }
    }

    @Override
    public int size() {
        synchronized (mutex) {
            return c.size();
        }
    }

    @Override
    public Object[] toArray() {
        synchronized (mutex) {
            return c.toArray();
        }
    }

    @Override
    public <T> T[] toArray(T[] array) {
        synchronized (mutex) {
            return c.toArray(array);
        }
    }

    @Override
    public String toString() {
        synchronized (mutex) {
            return c.toString();
        }
    }

    /**
     * Holding mutex while the fields are written stops any thread that uses the same lock from
     * changing c partway through serialization.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        synchronized (mutex) {
            stream.defaultWriteObject();
        }
    }
}
