/*
 * Serializable holder of two public strings, objectDn and mibDn; toString prints them quoted, as
 * {"a", "b"}, with null shown as null.
 */
package com.sun.cgha.util;

import java.io.Serializable;

public class CghaObjectReference implements Serializable {
  public String objectDn;
  public String mibDn;
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{\"").append(objectDn).append("\", ").append("\"").append(mibDn).append("\"}");
    return sb.toString();
  }
}
