/*
 * HashMap restricted to String keys and Double values. Typed overloads forward to HashMap
 * unchanged. The Object overloads inherited from Map verify the argument types, call the typed
 * versions, and throw IllegalArgumentException for anything else, including null keys.
 * getComponentType gives the Double class, loaded by name once and then kept.
 */
package com.sun.cgha.util;

import java.util.HashMap;

public class DoubleMap extends HashMap {

  /**
   * doubleClass is filled through loadClass on the first call and returned as stored afterwards.
   */
  public static Class getComponentType() {
    return (doubleClass == null)
       ? (doubleClass = loadClass("java.lang.Double")) : doubleClass;
  }

  public DoubleMap() {super();}

  public DoubleMap(int initialSize) {super(initialSize);}

// strongly typed methods from type HashMap.

   public Double get(String key) {return (Double) super.get(key);}

   public boolean containsKey(String key) {return super.containsKey(key);}

   public boolean containsValue(Double val) {return super.containsValue(val);}

   public Double put(String key, Double val) {
      return (Double) super.put(key, val);}

   public Double remove(String key) {
      return (Double) super.remove(key);}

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
     // HashMap compares values with equals, and Double.equals treats NaN as equal to NaN and 0.0
     // as different from -0.0.
     if(val instanceof Double) {
       return containsValue((Double) val);
     }
     throw new IllegalArgumentException();
   }

   public Object put(Object key, Object val) {
     if(key instanceof String && val instanceof Double) {
       return put((String) key, (Double) val);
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
    * ClassNotFoundException from Class.forName is turned into an unchecked NoClassDefFoundError.
    */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     } catch(final ClassNotFoundException cnfe) {
       throw new NoClassDefFoundError(cnfe.getMessage());
     }
   }
   static Class doubleClass;
}
// end of DoubleMap
