/*
 * A Set of enumeration values, with lookups by name and by int code that each declare
 * IllegalArgumentException.
 */
package com.sun.cgha.util;

import java.io.Serializable;
import java.util.Set;

public interface Enum extends Set, Serializable {
  EnumValue forName(String name) throws IllegalArgumentException;

  EnumValue forCode(int code) throws IllegalArgumentException;
}
// end of Enum
