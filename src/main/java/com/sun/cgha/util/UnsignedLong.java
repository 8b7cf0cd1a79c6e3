package com.sun.cgha.util;

/**
 * An unsigned integer type derived from the Java <code>long</code>
 * primitive type.
 */

public class UnsignedLong extends Unsigned {

    /**
     * All 64 bits set, which read unsigned as 2^64 - 1, that is 18446744073709551615.
     */
    public static final UnsignedLong MAX_VALUE = new UnsignedLong(-1L);

    // the unsigned value; the narrower subclasses keep it within their range
    long value;

    UnsignedLong(long value) {
	this.value = value;
    }

    /**
     * Returns a shared copy Object of appropriate length for specified value:
     * the narrowest of UnsignedByte, UnsignedShort, UnsignedInt and
     * UnsignedLong that holds it.
     */
    public static UnsignedLong make(long value) {
	// Compared unsigned, so a long with the top bit set, such as -1L, falls through to
	// UnsignedLong rather than UnsignedByte.
	if (unsignedCompare(value, 0xFFL) <= 0) {
	    return new UnsignedByte((byte) value);
	} else if (unsignedCompare(value, 0xFFFFL) <= 0) {
	    return new UnsignedShort((short) value);
	} else if (unsignedCompare(value, 0xFFFFFFFFL) <= 0) {
	    return new UnsignedInt((int) value);
	} else {
	    return new UnsignedLong(value);
	}
    }

    /**
     * Compares two longs as unsigned 64-bit values.
     */
    public static int unsignedCompare(long a, long b) {
	return Long.compareUnsigned(a, b);
    }

    public int intValue() {
	// Keeps the low 32 bits only, so values of 2^31 or more come out negative.
	return (int) value;
    }

    public long longValue() {
	return value;
    }

    public float floatValue() {
	// Rounded once, the way doubleValue is.
	if (value >= 0) {
	    return value;
	}
	// OR-ing the dropped bit back in keeps a value just above a halfway point from looking like a
	// tie and rounding to even. The doubling is then exact.
	return ((float) ((value >>> 1) | (value & 1))) * 2.0f;
    }

    public double doubleValue() {
	// A value of 2^63 or more is negative as a long; halve it, keeping the low bit.
	if (value >= 0) {
	    return value;
	}
	return ((double) ((value >>> 1) | (value & 1))) * 2.0;
    }

    public int compareTo(Object o) {
	return unsignedCompare(value, ((UnsignedLong) o).value);
    }

    public boolean equals(Object o) {
	// Any UnsignedLong subclass holding the same value is equal here, whatever its width.
	return (o instanceof UnsignedLong) && ((UnsignedLong) o).value == value;
    }

    public int hashCode() {
	return (int) (value ^ (value >>> 32));
    }

    public String toString() {
	return Long.toUnsignedString(value);
    }
}
