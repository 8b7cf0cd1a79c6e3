package com.sun.cgha.util;

/**
 * Common base class of the unsigned integer types.
 */

public abstract class Unsigned
                extends Number
                implements Comparable {

    // NO IMPLEMENTATION


    // Note: there is no standard way to implement unsigned operations.
    // Different arithmetic algorithms give rise to semantically
    // different methods.  Java insists on sign-extending when
    // widening integral types.  The important thing is that we be
    // consistent that all operators work internally on the unsigned
    // long value, and convert back to the type only when the caller
    // takes the value out of the object.
}
