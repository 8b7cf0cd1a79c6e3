/*
 * One enumeration member: its int code, its name, and its Enum.
 */
package com.sun.cgha.util;

import java.io.Serializable;

public interface EnumValue extends Serializable {
  int getCode();

  String getName();

  Enum getEnum();
}
// end of EnumValue
