/*
 * Checks that SynchronizedList passes list calls through to the list it wraps, including index
 * searches with null and duplicate elements. It also checks that a sub-list shares the parent's
 * lock and writes through to it, and that a serialized copy keeps RandomAccess only when the
 * backing list has it.
 */
package com.lantalio.hy.res.utils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.RandomAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SynchronizedListTest {

    @Test
    public void listCallsReachTheBackingListUnderOneLock() throws Exception {
        List<String> backing = new ArrayList<>(Arrays.asList("a", null, "b", "a"));
        SynchronizedList<String> list = new SynchronizedList<>(backing);
        // Inserting at 1 shifts null to index 2 and the last a to index 4, the positions asserted
        // next.
        list.add(1, "c");
        assertEquals(Arrays.asList("a", "c", null, "b", "a"), backing);
        assertEquals(0, list.indexOf("a"));
        assertEquals(4, list.lastIndexOf("a"));
        assertEquals(2, list.indexOf(null));
        assertEquals(-1, list.lastIndexOf("z"));
        assertTrue(list.remove("c"));
        // After c is removed the list is a, null, b, a, so index 2 holds b, which set returns as
        // the old value.
        assertEquals("b", list.set(2, "B"));
        assertTrue(list.containsAll(Arrays.asList("a", "B")));

        // subList(1, 3) covers null and B, so clearing it leaves a, a in the parent and in the
        // backing list.
        SynchronizedList<String> sub = (SynchronizedList<String>) list.subList(1, 3);
        assertSame(list.mutex, sub.mutex);
        sub.clear();
        assertEquals(Arrays.asList("a", "a"), list);
        assertEquals(list.hashCode(), backing.hashCode());

        // The copy is expected to keep RandomAccess when an ArrayList backs it and drop it when a
        // LinkedList does.
        assertTrue(copy(list) instanceof RandomAccess);
        assertEquals(Arrays.asList("a", "a"), copy(list));
        Object linked = copy(new SynchronizedList<>(new LinkedList<>(Arrays.asList("x"))));
        assertFalse(linked instanceof RandomAccess);
        assertEquals(Arrays.asList("x"), linked);
    }

    private static Object copy(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
