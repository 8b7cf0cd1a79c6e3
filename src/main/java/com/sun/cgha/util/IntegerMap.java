/*
 * HashMap that accepts only String keys and Integer values. The typed get, put, remove and
 * contains methods forward to HashMap. The Object overloads from Map check the argument types,
 * call the typed methods, and throw IllegalArgumentException for any other type. getComponentType
 * reports the value class, resolved by name once and cached for later calls.
 */
package com.sun.cgha.util;

import java.util.HashMap;

public class IntegerMap extends HashMap {

  /**
   * On the first call integerClass is null, so loadClass fills it; every later call returns the
   * cached Class.
   */
  public static Class getComponentType() {
    return (integerClass == null)
       ? (integerClass = loadClass("java.lang.Integer")) : integerClass;
  }

  public IntegerMap() {super();}

  public IntegerMap(int initialSize) {super(initialSize);}

// strongly typed methods from type HashMap.

   public Integer get(String key) {return (Integer) super.get(key);}

   public boolean containsKey(String key) {return super.containsKey(key);}

   public boolean containsValue(Integer val) {return super.containsValue(val);}

   public Integer put(String key, Integer val) {
      return (Integer) super.put(key, val);}

   public Integer remove(String key) {
      return (Integer) super.remove(key);}

// weakly typed methods from interface Map

   public Object get(Object key) {
     if(key instanceof String) {
       return get((String) key);
     }
     throw new IllegalArgumentException();
   }

   public boolean containsKey(Object key) {
     if(key instanceof String) {
       return containsKey((String) key);
     }
     throw new IllegalArgumentException();
   }

   public boolean containsValue(Object val) {
     if(val instanceof Integer) {
       return containsValue((Integer) val);
     }
     throw new IllegalArgumentException();
   }

   public Object put(Object key, Object val) {
     // A null key or null value fails instanceof here, so both are rejected through this overload.
     if(key instanceof String && val instanceof Integer) {
       return put((String) key, (Integer) val);
     }
     throw new IllegalArgumentException();
   }

   public Object remove(Object key) {
     if(key instanceof String) {
       return remove((String) key);
     }
     throw new IllegalArgumentException();
   }

   /**
    * Wraps Class.forName so that its checked ClassNotFoundException surfaces as an unchecked
    * NoClassDefFoundError.
    */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     } catch(final ClassNotFoundException cnfe) {
       throw new NoClassDefFoundError(cnfe.getMessage());
     }
   }
   static Class integerClass;
}
// end of IntegerMap
