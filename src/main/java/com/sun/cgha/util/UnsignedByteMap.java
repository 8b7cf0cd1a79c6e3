/*
 * Restricts a HashMap to String keys and UnsignedByte values: each Object-typed overload checks
 * its argument types, throws IllegalArgumentException on a mismatch, and forwards to a typed
 * overload that calls the HashMap method and casts its result.
 */
package com.sun.cgha.util;

import java.util.HashMap;

/**
 * A strongly-typed associative array ("map," in Java Collections
 * terms) mapping Strings to UnsignedBytes.
 */

public class UnsignedByteMap extends HashMap  {

    static Class unsignedByteClass;

    /**
     * The first call resolves the UnsignedByte class by name and keeps it in the field; later
     * calls return the cached Class.
     */
    public static Class getComponentType() {
        return
            (unsignedByteClass == null ?
                (unsignedByteClass = classForName
                    ("com.sun.cgha.util.UnsignedByte")) :
                unsignedByteClass);
    }


    public UnsignedByteMap() {
        super();
    }

    public UnsignedByteMap(int initialCapacity) {
        super(initialCapacity);
    }

    public UnsignedByte get(String s) {
        return (UnsignedByte) super.get(s);
    }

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

    public boolean containsValue(UnsignedByte ui) {
        return super.containsValue(ui);
    }

    /**
     * Only UnsignedByte values are searched; any other argument, null included, throws instead of
     * returning false.
     */
    public boolean containsValue(Object o) {
        if (o instanceof UnsignedByte)
            return containsValue((UnsignedByte) o);
        else
            throw new IllegalArgumentException();
    }


    public UnsignedByte put(String key, UnsignedByte ui) {
        return (UnsignedByte) super.put(key, ui);
    }

    /**
     * An UnsignedShort value that is not an UnsignedByte fails this check and throws, even though
     * UnsignedByte derives from UnsignedShort.
     */
    public Object put(Object key, Object ui) {
        if ((key instanceof String) && (ui instanceof UnsignedByte))
            return put((String) key, (UnsignedByte) ui);
        else
            throw new IllegalArgumentException();
    }

    public UnsignedByte remove(String s) {
        return (UnsignedByte) super.remove(s);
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
