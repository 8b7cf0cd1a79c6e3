/*
 * Restricts a HashMap to String keys and String values: each Object-typed lookup, insert and
 * removal checks its argument types, throws IllegalArgumentException on a mismatch, and otherwise
 * forwards to a String-typed overload that calls the HashMap method and casts the result.
 * getComponentType reports the value class, looked up by name once and then cached in a static
 * field.
 */
package com.sun.cgha.util;

import java.util.HashMap;

/**
 * A strongly-typed associative array ("map," in Java Collections
 * terms) mapping Strings to Strings.
 */

public class StringMap extends HashMap {

    // _ Should StringMap inherit from UnsignedIntMap and talk about
    // _ strongly-typed map hierarchy; also hold off on Class vars
    // _ until look at how they would be used.

    static Class stringClass;

    /**
     * The first call resolves the class by name and stores it in the field; later calls return the
     * stored Class without another lookup.
     */
    public static Class getComponentType() {
        return
            (stringClass == null ?
                (stringClass = classForName("java.lang.String")) :
                stringClass);
    }


    public StringMap() {
        super();
    }

    public StringMap(int initialCapacity) {
        super(initialCapacity);
    }

    public String get(String s) {
        return (String) super.get(s); // should be reimplemented?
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

    public boolean containsValue(String s) {
        return super.containsValue(s);
    }

    public boolean containsValue(Object o) {
        if (o instanceof String)
            return containsValue((String) o);
        else
            throw new IllegalArgumentException();
    }

    public String put(String key, String value) {
        return (String) super.put(key, value);
    }

    /**
     * Both key and value must be Strings; a null value fails the instanceof test, so a null cannot
     * be stored through this method.
     */
    public Object put(Object key, Object value) {
        if ((key instanceof String) && (value instanceof String))
            return put((String) key, (String) value);
        else
            throw new IllegalArgumentException();
    }

    public String remove(String s) {
        return (String) super.remove(s);
    }

    public Object remove(Object o) {
        if (o instanceof String)
            return remove((String) o);
        else
            throw new IllegalArgumentException();
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
