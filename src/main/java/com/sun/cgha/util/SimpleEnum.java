/*
 * Set of EnumValue instances backed by a fixed array, filled from an array, from a Set, or by
 * reflection from a class's own static final fields. Each constructor ends in checkConsistency,
 * which rejects null entries, values bound to another Enum, and repeated names or codes. forName
 * and forCode scan the array in order and throw IllegalArgumentException when nothing matches. The
 * iterator is read-only.
 */
package com.sun.cgha.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SimpleEnum extends AbstractSet implements Enum {

  public SimpleEnum(EnumValue[] vals) throws IllegalArgumentException {
    // Cloning means later writes to the caller's array do not change this enum.
    values = vals.clone();
    checkConsistency();
  }

  public SimpleEnum(Set vals) throws IllegalArgumentException {
    values = new EnumValue[vals.size()];
    try {
      // Writing into an EnumValue array sized to the set makes toArray throw ArrayStoreException
      // for any other element type, and that is reported as IllegalArgumentException.
      vals.toArray(values);
    } catch(ArrayStoreException ae) {
      throw new IllegalArgumentException("Set contains non-EnumValue");
    }
    checkConsistency();
  }

  // builds the enum from the static final fields of the given class that have its own type
  public SimpleEnum(Class defClass) throws IllegalArgumentException {

    // The EnumValue Class is loaded once and cached in enumValueClass.
    Class evClass =  (enumValueClass == null)
       ? (enumValueClass = loadClass("com.sun.cgha.util.EnumValue")) : enumValueClass;

    // defClass itself must implement EnumValue, because only fields of exactly that type are
    // collected below.
    if(!evClass.isAssignableFrom(defClass)) {
      throw new IllegalArgumentException("Class does not implement " +
        evClass + ": " + defClass);
    }
    Field[] fields;
    try {
      fields = defClass.getDeclaredFields();
    } catch(Exception e) {
      throw new IllegalArgumentException("Unable to get fields from " + defClass);
    }
    List list = new ArrayList(); 
    for(int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      // A field counts only if its declared type equals defClass and it carries both static and
      // final, so a field typed as a subclass is skipped.
      if(field.getType().equals(defClass) &&
        ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) ==
        (Modifier.STATIC | Modifier.FINAL))) {
        try {
          // A null receiver works for static fields. A field that cannot be accessed is skipped
          // without error.
          list.add(field.get(null));
        } catch(IllegalAccessException ae) {
          continue;
        }
      }
    }
    this.values = new EnumValue[list.size()];
    list.toArray(values);
    checkConsistency();
  }

  public EnumValue forName(String name) throws IllegalArgumentException {
    for(int i = 0; i < values.length; i++) {
      if(values[i].getName().equals(name)) {
        return values[i];
      }
    }
    throw new IllegalArgumentException("No enumeration value with name " +
           name);
  }

  public EnumValue forCode(int code) throws IllegalArgumentException {
    for(int i = 0; i < values.length; i++) {
      if(values[i].getCode() == code) {
        return values[i];
      }
    }
    throw new IllegalArgumentException("No enumeration value with code " +
           code);
  }

  public int size() {return values.length;}

  public java.util.Iterator iterator() {
    return new java.util.Iterator() { 
      public boolean hasNext() {
        return next < values.length;
      }
      public Object next() {
        if(next >= values.length) {throw new java.util.NoSuchElementException();}
        return values[next++];
      }
      public void remove() {
        throw new UnsupportedOperationException();
      }
      private int next = 0;
    };
  }

  private void checkConsistency() {
    int size = values.length;
    for(int i=0; i<size; i++) {
      EnumValue ev = values[i];
      if(ev == null) {
        throw new IllegalArgumentException("Null value in Enum");
      }
      // A value whose getEnum() returns null is accepted; a value bound to any other Enum is
      // rejected.
      if(ev.getEnum() != this && ev.getEnum() != null) {
        throw new IllegalArgumentException("Value belongs to another Enum: " +
                ev);
      }
      String name = ev.getName();
      int code = values[i].getCode();
      // Compares with the values before it, which have passed these checks.
      for(int j=0; j<i; j++) {
        if(values[j].getName().equals(name)) {
          throw new IllegalArgumentException("Duplicate EnumValue name " +
            name);
        }
        // The pairwise scan costs quadratic time. For codes 1, 2, 1, the pass with i=2 meets
        // values[0] and throws "Duplicate EnumValue code 1".
        if(values[j].getCode() == code) {
          throw new IllegalArgumentException("Duplicate EnumValue code " +
            code);
        }
      }
    }
  }

  private final EnumValue[] values;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch(final ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  static Class enumValueClass;
}
// end of SimpleEnum
