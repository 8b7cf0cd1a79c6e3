package com.sun.cgha.util;

public class UnsignedShort extends UnsignedInt 
{
    public static final UnsignedShort MAX_VALUE = 
        new UnsignedShort((short) 0xffff);

    UnsignedShort(short value) {
        // Masking with 0xffff keeps the bit pattern unsigned, so (short) -1 is stored as 65535
        // rather than sign-extended to -1.
        super( value & 0xffff );
    }

    /* ----------------------------------------------------------------
    // Create UnsignedShort
    // ---------------------------------------------------------------- */
    /**
	 * Returns a shared copy Object of appropriate length for specified value.
	 */
    public static UnsignedShort make( short v) {
        // The same mask is applied before delegating to UnsignedLong.make, which picks the shared
        // instance; the cast assumes it returns an UnsignedShort for values up to 65535.
        return (UnsignedShort) UnsignedLong.make(v & 0xffff);
    }
}
