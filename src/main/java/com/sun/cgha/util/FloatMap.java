/*
 * Holds String keys mapped to Float values in a HashMap. The typed overloads go straight to
 * HashMap. The Object overloads from Map check each argument's type, delegate to the typed
 * methods, and throw IllegalArgumentException on a mismatch or null key. getComponentType returns
 * the Float class, loaded by name on first call and cached.
 */
package com.sun.cgha.util;

import java.util.HashMap;

public class FloatMap extends HashMap {

  /**
   * floatClass starts null; the first call stores the result of loadClass there and later calls
   * return it.
   */
  public static Class getComponentType() {
    return (floatClass == null)
       ? (floatClass = loadClass("java.lang.Float")) : floatClass;
  }

  public FloatMap() {super();}

  public FloatMap(int initialSize) {super(initialSize);}

// strongly typed methods from type HashMap.

   public Float get(String key) {return (Float) super.get(key);}

   public boolean containsKey(String key) {return super.containsKey(key);}

   public boolean containsValue(Float val) {return super.containsValue(val);}

   public Float put(String key, Float val) {
      return (Float) super.put(key, val);}

   public Float remove(String key) {
      return (Float) super.remove(key);}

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
     // Values are matched with equals, and Float.equals counts NaN as equal to NaN and 0.0f as
     // unequal to -0.0f.
     if(val instanceof Float) {
       return containsValue((Float) val);
     }
     throw new IllegalArgumentException();
   }

   public Object put(Object key, Object val) {
     if(key instanceof String && val instanceof Float) {
       return put((String) key, (Float) val);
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
    * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError.
    */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     } catch(final ClassNotFoundException cnfe) {
       throw new NoClassDefFoundError(cnfe.getMessage());
     }
   }
   static Class floatClass;
}
// end of FloatMap
