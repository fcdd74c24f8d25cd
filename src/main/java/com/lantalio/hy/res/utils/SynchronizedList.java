/*
 * Wraps a List so that each list operation runs inside a synchronized block on a shared mutex held
 * by SynchronizedCollection. Index-based calls delegate to the backing list while holding that
 * lock. indexOf and lastIndexOf copy the elements into an array under the lock and search the copy
 * after releasing it. subList views and the parent lock the same mutex. The iterators returned by
 * listIterator are the backing list's own, so their later calls are not synchronized by this
 * class.
 */
package com.lantalio.hy.res.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class SynchronizedList<E> extends SynchronizedCollection<E> implements List<E> {
    private static final long serialVersionUID = -7754090372962971524L;

    /**
     * Backing list; every delegated call in this class reaches it only inside synchronized
     * (mutex).
     */
    final List<E> list;

    public SynchronizedList(List<E> list) {
        super(list);
        this.list = list;
    }

    /**
     * Lets a view share an existing lock; subList passes its own mutex here so the parent and its
     * views exclude each other.
     */
    public SynchronizedList(List<E> l, Object mutex) {
        super(l, mutex);
        list = l;
    }

    @Override
    public void add(int index, E element) {
        synchronized (mutex) {
            list.add(index, element);
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> coll) {
        synchronized (mutex) {
            return list.addAll(index, coll);
        }
    }

    @Override
    public boolean equals(Object o) {
        synchronized (mutex) {
            return list.equals(o);
        }
    }

    @Override
    public E get(int index) {
        synchronized (mutex) {
            return list.get(index);
        }
    }

    @Override
    public int hashCode() {
        synchronized (mutex) {
            return list.hashCode();
        }
    }

    @Override
    public int indexOf(Object o) {
        // The snapshot is taken under the lock and the search runs without it, so the returned
        // index reflects the list at snapshot time and may be stale if another thread changes the
        // list afterwards.
        Object ol[];
        int size;
        synchronized (mutex) {
            size = list.size();
            ol = new Object[size];
            list.toArray(ol);
        }
        int index = 0;
        // A null argument is matched with == instead of equals; for [a, b, a] indexOf(a) returns 0
        // and indexOf(null) returns -1.
        if (o != null) {
            while (index < size) {
                if (o.equals(ol[index])) {
                    return index;
                }
                index++;
            }
        } else {
            while (index < size) {
                if (ol[index] == null) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        Object ol[];
        int index;
        synchronized (mutex) {
            index = list.size();
            ol = new Object[index];
            list.toArray(ol);
        }
        if (o != null) {
            // Post-decrement tests before stepping back: with size 3 the first element checked is
            // index 2, so lastIndexOf(a) on [a, b, a] returns 2; an empty list skips the loop and
            // gives -1.
            while (index-- > 0) {
                if (o.equals(ol[index])) {
                    return index;
                }
            }
        } else {
            while (index-- > 0) {
                if (ol[index] == null) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public ListIterator<E> listIterator() {
        // Only creating the iterator is locked; the caller must hold mutex while stepping through
        // it.
        synchronized (mutex) {
            return list.listIterator();
        }
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        synchronized (mutex) {
            return list.listIterator(index);
        }
    }

    @Override
    public E remove(int index) {
        synchronized (mutex) {
            return list.remove(index);
        }
    }

    @Override
    public E set(int index, E element) {
        synchronized (mutex) {
            return list.set(index, element);
        }
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        synchronized (mutex) {
            // The view wraps the backing list's subList with the same mutex, so changes through
            // the view lock against changes to the parent.
            return new SynchronizedList<E>(list.subList(fromIndex, toIndex), mutex);
        }
    }

    /**
     * Serializes the default fields while holding the lock so the list cannot change halfway
     * through the write.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        synchronized (mutex) {
            s.defaultWriteObject();
        }
    }

    /**
     * On deserialization, a RandomAccess backing list is replaced by a
     * SynchronizedRandomAccessList built from the same list and mutex; any other list keeps this
     * instance.
     */
    private Object readResolve() {
        return (list instanceof RandomAccess ? new SynchronizedRandomAccessList<>(list, mutex)
                : this);
    }

}
