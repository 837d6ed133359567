/*
 * Checks two rules of WeakArrayList. addUnique compares items by reference, so equal but distinct
 * objects are both kept while a repeated object is not. Iteration and size leave out an item once
 * its only strong reference is dropped and it is collected.
 */
package com.privenex.taflib.types;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeakArrayListTest {

    private static List<Object> items(WeakArrayList<Object> list) {
        List<Object> result = new ArrayList<>();
        for (Object item : list) result.add(item);
        return result;
    }

    @Test
    public void addsEachItemOnceByIdentity() {
        WeakArrayList<Object> list = new WeakArrayList<>();
        // new String gives two equal but distinct objects, so a and b differ only by identity.
        String a = new String("x");
        String b = new String("x");
        list.addUnique(a);
        list.addUnique(a);
        list.addUnique(b);
        assertEquals(2, list.size());

        assertTrue(list.remove(a));
        assertFalse(list.contains(a));
        assertTrue(list.contains(b));
    }

    @Test
    public void iterationSkipsCollectedItems() throws Exception {
        WeakArrayList<Object> list = new WeakArrayList<>();
        Object first = new Object();
        Object last = new Object();
        list.addUnique(first);
        Object gone = new Object();
        // The weak reference only observes when gone is collected; it keeps nothing alive.
        WeakReference<Object> goneRef = new WeakReference<>(gone);
        list.addUnique(gone);
        list.addUnique(last);
        gone = null;
        // Collection is only requested, so the loop retries up to 50 times, 10 ms apart, until the
        // weak reference clears.
        for (int i = 0; i < 50 && goneRef.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }

        // The surviving items come back in insertion order.
        assertEquals(List.of(first, last), items(list));
        assertEquals(2, list.size());
    }
}
