/*
 * Tests the unsigned types: make over the whole byte and short ranges and at each maximum,
 * conversions to floating point around 2^63, wrapping arithmetic and unsigned ordering for
 * UnsignedInt, and an UnsignedLongMap that accepts any unsigned value.
 */
package com.sun.cgha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UnsignedTest {

    @Test
    public void makeGivesEachTypeForItsWholeRange() {
        for (int i = 0; i < 0x100; i++)
            assertEquals(i, UnsignedByte.make((byte) i).intValue());
        for (int i = 0; i < 0x10000; i++)
            assertEquals(i, UnsignedShort.make((short) i).intValue());
        // Casting -1 gives the all-ones pattern, that is 255 and 65535, which must equal
        // MAX_VALUE.
        assertEquals(UnsignedByte.MAX_VALUE, UnsignedByte.make((byte) -1));
        assertEquals(UnsignedShort.MAX_VALUE, UnsignedShort.make((short) -1));
        assertSame(UnsignedInt.class, UnsignedInt.make(-1).getClass());
        assertEquals("4294967295", UnsignedInt.make(-1).toString());
        // make picks the narrowest type that holds the value, and a value with all 64 bits set
        // fits only UnsignedLong.
        assertSame(UnsignedLong.class, UnsignedLong.make(-1L).getClass());
        assertEquals("18446744073709551615", UnsignedLong.MAX_VALUE.toString());
        // For -1, doubleValue halves the value and keeps the low bit, giving 2^63-1; that rounds
        // to 2^63 as a double, and doubling it gives 2^64, the nearest double to
        // 18446744073709551615.
        assertEquals(18446744073709551615.0, UnsignedLong.MAX_VALUE.doubleValue(), 0);
        // rounded once to the nearest float, below and above 2^63
        long below = (1L << 54) + (1L << 30) + 1;
        assertEquals((float) below, UnsignedLong.make(below).floatValue(), 0);
        // The value is 2^63+2^39+1. Halving with the low bit kept gives 2^62+2^38+1, just above
        // the midpoint, so it rounds up to 2^62+2^39 and doubles to 2^63+2^40. Without the kept
        // low bit, the halved value 2^62+2^38 would sit exactly on the midpoint and round to even,
        // giving 2^63.
        assertEquals(9.223373E18f, UnsignedLong.make(Long.MIN_VALUE + (1L << 39) + 1).floatValue(), 0);
    }

    @Test
    public void unsignedIntArithmeticWrapsAndOrdersAbove2To31() {
        UnsignedInt one = UnsignedInt.make(1);
        // MAX_VALUE plus one wraps to 0, and 0 minus one wraps back to MAX_VALUE.
        assertEquals(UnsignedInt.make(0), UnsignedInt.MAX_VALUE.add(one));
        assertEquals(UnsignedInt.MAX_VALUE, UnsignedInt.make(0).subtract(one));
        // 0x80000000 is negative as an int but 2147483648 unsigned, so max, min and compareTo must
        // all rank it above 1.
        UnsignedInt big = UnsignedInt.make(0x80000000);
        assertEquals(2147483648L, big.longValue());
        assertSame(big, big.max(one));
        assertSame(one, big.min(one));
        assertTrue(big.compareTo(one) > 0);
        assertTrue(UnsignedLong.MAX_VALUE.compareTo(big) > 0);
    }

    @Test
    public void unsignedLongMapTakesUnsignedValues() {
        UnsignedLongMap map = new UnsignedLongMap();
        map.put("max", UnsignedLong.MAX_VALUE);
        // The cast selects put(Object, Object). UnsignedLong.make(7) itself yields an
        // UnsignedByte, so the stored byte value compares equal to it.
        map.put((Object) "byte", UnsignedByte.make((byte) 7));
        assertEquals(UnsignedLong.make(7), map.get("byte"));
        assertTrue(map.containsValue((Object) UnsignedLong.MAX_VALUE));
        try {
            // A java.lang.Long is not one of the unsigned types and is refused.
            map.put((Object) "long", new Long(7));
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
