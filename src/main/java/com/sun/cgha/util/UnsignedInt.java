package com.sun.cgha.util;

/**
 * An unsigned integer type derived from the Java <code>int</code>
 * primitive type.
 */

public class UnsignedInt extends UnsignedLong {

    // _ NOTE: should maybe have "UnsignedXXXable" interface so code can be
    // _ smarter about Set intersections to make them re-usable.
    // _ Note: Careful with equals semantics.

    public static final UnsignedInt MAX_VALUE = new UnsignedInt(-1);

    UnsignedInt(int value) {
	// The mask keeps the 32 bits unsigned in the long, e.g. int -1 becomes 4294967295.
	super((0xFFFFFFFFL & value));
    }

    public static UnsignedInt make(int value) {

	// _ never want to call constructor for this class directly

	return (UnsignedInt) UnsignedLong.make(0xFFFFFFFFL & value);
    }

    // returns this object when the result equals the current value
    UnsignedInt makeIfDifferent(int value) {
	// Compares only the low 32 bits, matching the int argument.
	if ((int) this.value == value) {
	    return this;
	} else {
	    return make(value);
	}
    }

    // _ should consider throwing unchecked exceptions

    public UnsignedInt add(UnsignedInt i) {
	// The long result is truncated to 32 bits, so sums wrap modulo 2^32, e.g. MAX_VALUE plus one
	// gives zero.
	return makeIfDifferent((int) (this.value + i.value));
    }

    public UnsignedInt subtract(UnsignedInt i) {
	return makeIfDifferent((int) (this.value - i.value));
    }

    public UnsignedInt multiply(UnsignedInt i) {
	return makeIfDifferent((int) (this.value * i.value));
    }

    public UnsignedInt divide(UnsignedInt i) throws ArithmeticException {
	// A zero divisor throws ArithmeticException from long division; operands are nonnegative
	// longs, so the quotient is unsigned.
	return makeIfDifferent((int) (this.value / i.value));
    }

    public UnsignedInt mod(UnsignedInt i) throws ArithmeticException {
	return makeIfDifferent((int) (this.value % i.value));
    }

    public UnsignedInt and(UnsignedInt i) {
	return makeIfDifferent((int) (this.value & i.value));
    }

    public UnsignedInt or(UnsignedInt i) {
	return makeIfDifferent((int) (this.value | i.value));
    }

    public UnsignedInt xor(UnsignedInt i) {
	return makeIfDifferent((int) (this.value ^ i.value));
    }

    public UnsignedInt min(UnsignedInt i) {
	// When the values are equal the argument is returned, not this.
	if (unsignedCompare(this.value, i.value) < 0) {
	    return this;
	} else {
	    return i;
	}
    }

    public UnsignedInt max(UnsignedInt i) {
	if (unsignedCompare(this.value, i.value) > 0) {
	    return this;
	} else {
	    return i;
	}
    }
}
