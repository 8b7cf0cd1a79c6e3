/*
 * Restricts a HashMap to String keys and UnsignedLong values: each Object-typed overload checks
 * its argument types, throws IllegalArgumentException on a mismatch, and forwards to a typed
 * overload that calls the HashMap method and casts its result.
 */
package com.sun.cgha.util;

import java.util.HashMap;

/**
 * A strongly-typed associative array ("map," in Java Collections
 * terms) mapping Strings to UnsignedLongs.
 */

public class UnsignedLongMap extends HashMap {

    static Class unsignedLongClass;

    /**
     * The first call resolves the UnsignedLong class by name and keeps it in the field; later
     * calls return the cached Class.
     */
    public static Class getComponentType() {
        return
            (unsignedLongClass == null ?
		(unsignedLongClass = classForName
			("com.sun.cgha.util.UnsignedLong")) :
		unsignedLongClass);
    }


    public UnsignedLongMap() {
	super();
    }

    public UnsignedLongMap(int initialCapacity) {
	super(initialCapacity);
    }

    public UnsignedLong get(String s) {
	return (UnsignedLong) super.get(s); // should be reimplemented?
    }

    /**
     * A null or non-String key passed as an Object throws here instead of returning null.
     */
    public Object get(Object o) {
	if (o instanceof String)
	    return get((String) o);
	else
	    throw new IllegalArgumentException();
    }

    public boolean containsKey(String s) {
	return super.containsKey(s);
    }

    public boolean containsKey(Object o) {
	if (o instanceof String)
	    return containsKey((String) o);
	else
	    throw new IllegalArgumentException();
    }


    public boolean containsValue(UnsignedLong ul) {
	return super.containsValue(ul);
    }

    public boolean containsValue(Object o) {
	if (o instanceof UnsignedLong)
	    return containsValue((UnsignedLong) o);
	else
	    throw new IllegalArgumentException();
    }


    public UnsignedLong put(String key, UnsignedLong ul) {
	return (UnsignedLong) super.put(key, ul);
    }

    /**
     * Any UnsignedLong is accepted, which includes UnsignedInt values because UnsignedInt derives
     * from UnsignedLong.
     */
    public Object put(Object key, Object ul) {
	if ((key instanceof String) && (ul instanceof UnsignedLong))
	    return put((String) key, (UnsignedLong) ul);
	else
	    throw new IllegalArgumentException();
    }

    public UnsignedLong remove(String s) {
	return (UnsignedLong) super.remove(s);
    }

    public Object remove(Object o) {
	if (o instanceof String)
	    return remove((String) o);
	else
	    throw new IllegalArgumentException();
    }

    /**
     * Turns the checked ClassNotFoundException into an error, so getComponentType need not declare
     * it.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
