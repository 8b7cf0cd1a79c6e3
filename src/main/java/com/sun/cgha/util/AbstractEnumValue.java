/*
 * Base for enumeration values that serialize only their int code. On reading, readResolve swaps
 * the read copy for the instance that its Enum holds under that code, so the name never travels in
 * the stream.
 */
package com.sun.cgha.util;

import java.io.Serializable;

public abstract class AbstractEnumValue implements EnumValue, Serializable {

  protected AbstractEnumValue(String name, int code) {
    if(name == null) {throw new IllegalArgumentException("null name");}
    this.name = name;
    this.code = code;
  }

  public int getCode() {return code;}

  public String getName() {return name;}

  public String toString() {
    return new StringBuffer().append(name).append("(")
                             .append(code).append(")").toString();
  }

  private void writeObject(final java.io.ObjectOutputStream out)
                                               throws java.io.IOException {
    out.writeInt(code);
  }

  private void readObject(final java.io.ObjectInputStream in)
                                    throws java.io.IOException {
    code = in.readInt();
  }

  /**
   * The lookup goes through getEnum().forCode, so a code in the stream that the Enum does not know
   * makes forCode throw IllegalArgumentException.
   */
  public Object readResolve() throws java.io.ObjectStreamException {
    return getEnum().forCode(code);
  }

  private transient String name;
  private transient int code;
}
// end of AbstractEnumValue
