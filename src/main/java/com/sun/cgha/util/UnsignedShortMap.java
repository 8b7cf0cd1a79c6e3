package com.sun.cgha.util;

import java.util.HashMap;

public class UnsignedShortMap extends HashMap
{
  /**
   * Cached lazily on first call to getComponentType; a missing class surfaces as
   * NoClassDefFoundError.
   */
  static private Class unsignedShortClass;
  static public Class getComponentType() { 
      return unsignedShortClass == null ? (unsignedShortClass= classForName("com.sun.cgha.util.UnsignedShort")) : unsignedShortClass; 
  }
  
  public UnsignedShortMap() {
    super();
  }

  public UnsignedShortMap(int initialCapacity) {
      super(initialCapacity);
  }
    
  /** Returns the value to which the specified key is mapped in this list.  **/
  public UnsignedShort get(String key) {
    return (UnsignedShort) super.get(key);
  }

  /** Only String keys are accepted; any other key is rejected. **/
  public Object get(Object key) {
    if (key instanceof String) {
      return get((String) key);
    }
    throw new IllegalArgumentException();
  }

  /** return true if exist 
    **/
  public boolean containsKey(String key)
  {
    return super.containsKey(key);
  }

  /** Only String keys are accepted; any other key is rejected. **/
  public boolean containsKey(Object key)
  {
    if (key instanceof String) {
      return containsKey((String) key);
    }
    throw new IllegalArgumentException();
  }

  /** return true if exist 
    **/
  public boolean containsValue(UnsignedShort value)
  {
    return super.containsValue(value);
  }

  /** Only UnsignedShort values are accepted; any other value is rejected. **/
  public boolean containsValue(Object value)
  {
    if (value instanceof UnsignedShort) {
      return containsValue((UnsignedShort) value);
    }
    throw new IllegalArgumentException();
  }
 
  
  /** Map the specified key to the specified value in this hashtable.  **/
  public UnsignedShort put(String key, UnsignedShort value) {
   return (UnsignedShort) super.put(key, value);
  }

  /** Only String keys with UnsignedShort values are accepted. **/
  public Object put(Object key, Object value) {
    if (key instanceof String && value instanceof UnsignedShort) {
      return put((String) key, (UnsignedShort) value);
    }
    throw new IllegalArgumentException();
  }

 
  /** Remove the specified key and its associated value from this list.
  **/
  public UnsignedShort remove(String key) {
    return (UnsignedShort) super.remove(key);
  }

  /** Only String keys are accepted; any other key is rejected. **/
  public Object remove(Object key) {
    if (key instanceof String) {
      return remove((String) key);
    }
    throw new IllegalArgumentException();
  }

  static private Class classForName(String name) {
      try {
          return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
          // A missing class is a broken installation, so it is raised as an Error rather than a
          // checked exception.
          throw new NoClassDefFoundError(cnfe.getMessage());
      }
  }

}
