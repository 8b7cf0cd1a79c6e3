/*
 * Tests UnsignedIntMap and OrderedMap. The first test goes through the raw Map view with keys and
 * values of the wrong type and expects each to be refused. The second test checks that OrderedMap
 * keeps insertion order, inserts at a given index, and keeps both keys and values unique. It also
 * races four threads that put the same key at once and expects exactly one of them to win.
 */
package com.sun.cgha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import org.junit.Test;

public class MapsTest {

    @Test
    public void typedMapsRefuseOtherTypes() {
        UnsignedIntMap ints = new UnsignedIntMap();
        ints.put("one", UnsignedInt.make(1));
        assertEquals(UnsignedInt.make(1), ints.get("one"));
        // Through the raw Map interface the compiler no longer checks types, so the map itself
        // must refuse a wider UnsignedLong, a non-String key and a null value.
        Map map = ints;
        Object[][] refused = {
            { "long", UnsignedLong.MAX_VALUE }, { new Integer(1), UnsignedInt.make(1) },
            { "null", null },
        };
        for (int i = 0; i < refused.length; i++) {
            try {
                map.put(refused[i][0], refused[i][1]);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            // A lookup with a wrongly typed key throws rather than returning null.
            map.get(new Integer(1));
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals(1, map.size());
    }

    @Test
    public void orderedMapKeepsOrderAndUniqueKeysAndValues() throws Exception {
        OrderedMap map = new OrderedMap();
        map.put("b", "2");
        map.put("a", "1");
        // Putting at index 0 places "c" ahead of "b" and "a", so the values read 3, 2, 1.
        map.put(0, "c", "3");
        assertEquals(Arrays.asList("3", "2", "1"), new ArrayList(map.values()));
        assertEquals(1, map.indexOfKey("b"));
        assertEquals(2, map.indexOfValue("1"));
        // Refused rows: "a" is already a key, "1" is already a value, and the key is null.
        Object[][] refused = { { "a", "9" }, { "d", "1" }, { null, "8" } };
        for (int i = 0; i < refused.length; i++) {
            try {
                map.put(refused[i][0], refused[i][1]);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
        assertEquals("2", map.remove("b"));
        assertEquals(Arrays.asList("3", "1"), new ArrayList(map.values()));

        // threads putting the same key: one wins, the others are refused
        for (int round = 0; round < 500; round++) {
            OrderedMap shared = new OrderedMap();
            // The barrier releases all four threads together so that their puts overlap.
            // Exceptions from the refused puts are swallowed, and 500 rounds make a race more
            // likely to show up as a size other than 1.
            CyclicBarrier start = new CyclicBarrier(4);
            Thread[] threads = new Thread[4];
            for (int i = 0; i < threads.length; i++) {
                String value = "v" + i;
                threads[i] = new Thread(() -> {
                    try {
                        start.await();
                        shared.put("k", value);
                    } catch (Exception e) {
                    }
                });
                threads[i].start();
            }
            for (int i = 0; i < threads.length; i++)
                threads[i].join();
            assertEquals(1, shared.size());
        }
    }
}
