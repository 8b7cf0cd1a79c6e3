/*
 * Maps String keys to Byte values on top of HashMap. The typed overloads pass straight through to
 * HashMap. The Object overloads from Map test their arguments, delegate to the typed versions, and
 * throw IllegalArgumentException when a key is not a String or a value is not a Byte.
 * getComponentType returns the Byte class, looked up by name on first use and cached.
 */
package com.sun.cgha.util;

import java.util.HashMap;

public class ByteMap extends HashMap {

  /**
   * byteClass is null until the first call fills it through loadClass; every later call reuses it.
   */
  public static Class getComponentType() {
    return (byteClass == null)
       ? (byteClass = loadClass("java.lang.Byte")) : byteClass;
  }

  public ByteMap() {super();}

  public ByteMap(int initialSize) {super(initialSize);}

// strongly typed methods from type HashMap.

   public Byte get(String key) {return (Byte) super.get(key);}

   public boolean containsKey(String key) {return super.containsKey(key);}

   public boolean containsValue(Byte val) {return super.containsValue(val);}

   public Byte put(String key, Byte val) {
      return (Byte) super.put(key, val);}

   public Byte remove(String key) {
      return (Byte) super.remove(key);}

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
     if(val instanceof Byte) {
       return containsValue((Byte) val);
     }
     throw new IllegalArgumentException();
   }

   public Object put(Object key, Object val) {
     // Both checks must pass, and a null value fails instanceof, so this overload refuses null
     // values.
     if(key instanceof String && val instanceof Byte) {
       return put((String) key, (Byte) val);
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
    * Converts the checked ClassNotFoundException from Class.forName into NoClassDefFoundError, an
    * unchecked error.
    */
   static Class loadClass(String name) {
     try {
       return Class.forName(name);
     } catch(final ClassNotFoundException cnfe) {
       throw new NoClassDefFoundError(cnfe.getMessage());
     }
   }
   static Class byteClass;
}
// end of ByteMap
