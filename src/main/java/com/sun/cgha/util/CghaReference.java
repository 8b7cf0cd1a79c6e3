/*
 * Serializable holder of one public string dn; toString gives {"value"}, or {"null"} when dn is
 * null.
 */
package com.sun.cgha.util;

import java.io.Serializable;

public class CghaReference implements Serializable {
  public String dn;
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{\"").append(dn).append("\"}");
    return sb.toString();
  }
}
