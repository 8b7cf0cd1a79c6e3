package com.sun.cgha.util;

/**
 * An unsigned integer type derived from the Java <code>byte</code>
 * primitive type.
 */

public class UnsignedByte extends UnsignedShort {

    public static final UnsignedByte MAX_VALUE = 
						new UnsignedByte((byte) -1);

    public UnsignedByte(byte value) {
	// Masking with 0xFF keeps the low eight bits unsigned, e.g. byte -1 becomes 255.
	super((short) (0xFF & value));
    }

    public static UnsignedByte make(byte value) {

	// _ never want to call constructor for this class directly

	return (UnsignedByte) UnsignedLong.make(0xFF & value);
    }
}
