/*
 * Keeps Long values under String keys on top of HashMap. Typed overloads delegate straight to
 * HashMap. The Object overloads from Map test the argument types, pass to the typed versions, and
 * throw IllegalArgumentException when the types differ or the key is null. getComponentType
 * returns the Long class, looked up by name once and then cached.
 */
package com.sun.cgha.util;

import java.util.HashMap;

public class LongMap extends HashMap {

  /**
   * longClass is loaded through loadClass on first use and reused from then on.
   */
  public static Class getComponentType() {
    return (longClass == null)
       ? (longClass = loadClass("java.lang.Long")) : longClass;
  }

  public LongMap() {super();}

  public LongMap(int initialSize) {super(initialSize);}

// strongly typed methods from type HashMap.

   public Long get(String key) {return (Long) super.get(key);}

   public boolean containsKey(String key) {return super.containsKey(key);}

   public boolean containsValue(Long val) {return super.containsValue(val);}

   public Long put(String key, Long val) {
      return (Long) super.put(key, val);}

   public Long remove(String key) {
      return (Long) super.remove(key);}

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
     if(val instanceof Long) {
       return containsValue((Long) val);
     }
     throw new IllegalArgumentException();
   }

   public Object put(Object key, Object val) {
     // Each argument is type-checked before the typed put runs, so an Integer value such as 5 is
     // refused even though it could be widened to a long.
     if(key instanceof String && val instanceof Long) {
       return put((String) key, (Long) val);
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
    * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
    */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     } catch(final ClassNotFoundException cnfe) {
       throw new NoClassDefFoundError(cnfe.getMessage());
     }
   }
   static Class longClass;
}
// end of LongMap
