package com.sun.cgha.util;

import java.util.HashMap;

/**
 * HashMap restricted to String keys and Short values; the Object overloads reject anything else.
 */
public class ShortMap extends HashMap {

  public static Class getComponentType() {
    return (shortClass == null)
       ? (shortClass = loadClass("java.lang.Short")) : shortClass;
  }

  public ShortMap() {super();}

  public ShortMap(int initialSize) {super(initialSize);}

// strongly typed methods from type HashMap.

   public Short get(String key) {return (Short) super.get(key);}

   public boolean containsKey(String key) {return super.containsKey(key);}

   public boolean containsValue(Short val) {return super.containsValue(val);}

   public Short put(String key, Short val) {
      return (Short) super.put(key, val);}

   public Short remove(String key) {
      return (Short) super.remove(key);}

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

   /**
    * A null value throws, since null is not an instance of Short.
    */
   public boolean containsValue(Object val) {
     if(val instanceof Short) {
       return containsValue((Short) val);
     }
     throw new IllegalArgumentException();
   }

   /**
    * Both key and value must have the right type, so null keys and values are rejected here.
    */
   public Object put(Object key, Object val) {
     if(key instanceof String && val instanceof Short) {
       return put((String) key, (Short) val);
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
    * A missing class is turned into an error rather than a checked exception.
    */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     } catch(final ClassNotFoundException cnfe) {
       throw new NoClassDefFoundError(cnfe.getMessage());
     }
   }
   static Class shortClass;
}
// end of ShortMap
