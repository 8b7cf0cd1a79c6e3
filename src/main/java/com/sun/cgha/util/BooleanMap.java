/*
 * HashMap limited to String keys and Boolean values. The typed get, put, remove and contains
 * overloads call HashMap directly. The Object overloads from Map check the argument types, hand
 * off to the typed ones, and throw IllegalArgumentException for any other type. getComponentType
 * reports the value class, found by name once and then cached.
 */
package com.sun.cgha.util;

import java.util.HashMap;

public class BooleanMap extends HashMap {

  /**
   * booleanClass starts null, so the first call loads the class through loadClass and later calls
   * return the stored Class.
   */
  public static Class getComponentType() {
    return (booleanClass == null)
       ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass;
  }

  public BooleanMap() {super();}

  public BooleanMap(int initialSize) {super(initialSize);}

// strongly typed methods from type HashMap.

   public Boolean get(String key) {return (Boolean) super.get(key);}

   public boolean containsKey(String key) {return super.containsKey(key);}

   public boolean containsValue(Boolean val) {return super.containsValue(val);}

   public Boolean put(String key, Boolean val) {
      return (Boolean) super.put(key, val);}

   public Boolean remove(String key) {
      return (Boolean) super.remove(key);}

// weakly typed methods from interface Map

   public Object get(Object key) {
     // A null key fails instanceof and is rejected just like a key of the wrong type.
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
     if(val instanceof Boolean) {
       return containsValue((Boolean) val);
     }
     throw new IllegalArgumentException();
   }

   public Object put(Object key, Object val) {
     if(key instanceof String && val instanceof Boolean) {
       return put((String) key, (Boolean) val);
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
    * Class.forName's checked ClassNotFoundException is rethrown as an unchecked
    * NoClassDefFoundError, so getComponentType needs no throws clause.
    */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     } catch(final ClassNotFoundException cnfe) {
       throw new NoClassDefFoundError(cnfe.getMessage());
     }
   }
   static Class booleanClass;
}
// end of BooleanMap
