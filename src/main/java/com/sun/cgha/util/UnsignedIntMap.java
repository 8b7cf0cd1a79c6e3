/*
 * Restricts a HashMap to String keys and UnsignedInt values: each Object-typed overload checks its
 * argument types, throws IllegalArgumentException on a mismatch, and forwards to a typed overload
 * that calls the HashMap method and casts its result.
 */
package com.sun.cgha.util;

import java.util.HashMap;

/**
 * A strongly-typed associative array ("map," in Java Collections
 * terms) mapping Strings to UnsignedInts.
 */

public class UnsignedIntMap extends HashMap  {

    static Class unsignedIntClass;

    /**
     * The first call resolves the UnsignedInt class by name and keeps it in the field; later calls
     * return the cached Class.
     */
    public static Class getComponentType() {
        return
            (unsignedIntClass == null ?
                (unsignedIntClass = classForName
                    ("com.sun.cgha.util.UnsignedInt")) :
                unsignedIntClass);
    }


    public UnsignedIntMap() {
        super();
    }

    public UnsignedIntMap(int initialCapacity) {
        super(initialCapacity);
    }

    public UnsignedInt get(String s) {
        return (UnsignedInt) super.get(s);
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

    public boolean containsValue(UnsignedInt ui) {
        return super.containsValue(ui);
    }

    /**
     * Only UnsignedInt values are searched; any other argument, null included, throws instead of
     * returning false.
     */
    public boolean containsValue(Object o) {
        if (o instanceof UnsignedInt)
            return containsValue((UnsignedInt) o);
        else
            throw new IllegalArgumentException();
    }


    public UnsignedInt put(String key, UnsignedInt ui) {
        return (UnsignedInt) super.put(key, ui);
    }

    /**
     * UnsignedInt derives from UnsignedLong, so an UnsignedLong value that is not an UnsignedInt
     * fails this check and throws.
     */
    public Object put(Object key, Object ui) {
        if ((key instanceof String) && (ui instanceof UnsignedInt))
            return put((String) key, (UnsignedInt) ui);
        else
            throw new IllegalArgumentException();
    }

    public UnsignedInt remove(String s) {
        return (UnsignedInt) super.remove(s);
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
