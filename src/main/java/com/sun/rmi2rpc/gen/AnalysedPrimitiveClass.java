/*
 * Describes Java primitive types (including void), String and their wrapper classes for code
 * generation, with one shared instance per type built in the static block and indexed by its
 * position in parallel tables. The Factory maps a Class to that instance. Each instance emits RPC
 * language text (type names, the cstring typedef, constant definitions with C literal escaping)
 * and Java source fragments that read and write the value on an XDR stream. Wrapper instances
 * reuse their primitive's index: they unbox before delegating a write, and wrap the value read
 * back in a constructor call. Byte and boolean arrays are packed into a single byte array, and
 * other arrays fall back to the superclass.
 */
package com.sun.rmi2rpc.gen;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class AnalysedPrimitiveClass extends AnalysedClass {

  /**
   * PRIMITIVES, WRAPPED, RPC_NAMES and the index constants below are parallel, so position i in
   * each describes the same type, and reordering one table alone mismatches names; void and String
   * have no wrapper, hence the nulls in WRAPPED.
   */
  private static final Class[] PRIMITIVES = {
    void.class, int.class, String.class, boolean.class, byte.class, short.class,
    float.class, double.class, long.class, char.class };
  
  private static final Class[] WRAPPED = {
    null, Integer.class, null, Boolean.class, Byte.class, Short.class,
    Float.class, Double.class, Long.class, Character.class  };
  
  /**
   * byte maps to the RPC "char", long to "hyper", and String to the "cstring" typedef emitted by
   * rpcDefineString.
   */
  private static final String[] RPC_NAMES =
    { "void", "int", "cstring", "bool", "char", "short",
      "float", "double", "hyper", "char" };
  
  /* Includes void and String */
  private static final int VOID = 0;
  private static final int INT = 1;
  private static final int STRING = 2;
  private static final int BOOLEAN = 3;
  private static final int BYTE = 4;
  private static final int SHORT = 5;
  private static final int FLOAT = 6;
  private static final int DOUBLE = 7;
  private static final int LONG = 8;
  private static final int CHAR = 9;

  /**
   * Must equal the length of every parallel table, but the static block only asserts it against
   * PRIMITIVES.
   */
  private static final int N_PRIMITIVES = 10;
  private static final AnalysedPrimitiveClass[] classes = 
    new AnalysedPrimitiveClass[N_PRIMITIVES];
  private static final AnalysedPrimitiveClass[] wrappedClasses =
    new AnalysedPrimitiveClass[N_PRIMITIVES];
  private static final String[] capitalisedTypes = new String[N_PRIMITIVES];
  /**
   * Holds every non-null WRAPPED entry so that isPrimitive can recognise wrappers with one lookup.
   */
  private static final Set wrappedSet = new HashSet();

  static AnalysedClassFactory factory = new Factory();
  
  private int index;
  /**
   * For wrapper instances this holds the wrapper class, e.g. Integer.class, not the primitive.
   */
  private Class primitive;
  /**
   * Non-null only on wrapper instances, where it points to the matching primitive instance; the
   * code also uses it as the "is a wrapper" flag.
   */
  private AnalysedPrimitiveClass wrapped;
  
  static {
    Global.assert_(N_PRIMITIVES == PRIMITIVES.length);
    for(int i = 0; i < N_PRIMITIVES; i++) {
      classes[i] = new AnalysedPrimitiveClass(i, PRIMITIVES[i], null);
      if (WRAPPED[i] != null) {
        // The wrapper gets the same index as its primitive, so every index switch treats Integer
        // like int.
        wrappedClasses[i] = new AnalysedPrimitiveClass(i, WRAPPED[i],
                                                       classes[i]);
        wrappedSet.add(WRAPPED[i]);
      }
      // Capitalises the class name, e.g. "int" gives "Int", to form method names such as writeInt
      // and readInt; String's name "java.lang.String" would give "Java.lang.String", hence the
      // override after the loop.
      String s = PRIMITIVES[i].getName();
      capitalisedTypes[i] = 
        (new StringBuffer())
        .append(Character.toUpperCase(s.charAt(0)))
        .append(s.substring(1))
        .toString();
    }
    capitalisedTypes[STRING] = "String";
  }
  
  private AnalysedPrimitiveClass(int i, Class primitive, 
				 AnalysedPrimitiveClass w) {
    index = i;
    this.primitive = primitive;
    this.wrapped = w;
  }
  
  /**
   * True for any Java primitive class (void included), for String, and for the eight wrappers
   * listed in WRAPPED.
   */
  static boolean isPrimitive(Class c) {
    return c.isPrimitive() || c.equals(String.class) ||
        wrappedSet.contains(c);
  }
  
  //---------- RPC output ----------

  public String rpcDefineString() {
    // Only String needs a typedef, which declares cstring as an unbounded RPC string.
    if (index == STRING)
      return "typedef string cstring<>;\n";
    else
      return null;    // no typedef needed
  }
  
  public String rpcTypeString() { return RPC_NAMES[index];  }
  
  public Set rpcReferencedClassSet() {
    return Collections.EMPTY_SET;
  }
  
  //---------- Java output ----------
  
  public String javaTypeString() {
    // For String and the wrappers getName gives e.g. "java.lang.Integer", which becomes "Integer";
    // primitive names like "int" are kept unchanged.
    String s = primitive.getName();
    if (s.startsWith("java.lang.")) {
      s = s.substring("java.lang.".length());
    }
    return s;
  }
  
  public String toString() {return javaTypeString(); }
  
  public String rpcTypeStringAsArrayElement() {
    // Boolean and byte arrays are sent as opaque bytes, which matches the byte packing done in
    // xdrWriteArrayString.
    switch(index) {
    case BOOLEAN:
    case BYTE:
      return "opaque";
    default:
      return rpcTypeString();
    }
  }

  /**
   * Uses the Java name, so int arrays and Integer arrays get different names ("int" and
   * "Integer").
   */
  public String rpcTypeStringInArrayName() { return javaTypeString(); }
  
  public String rpcConstantString(String name, Object value) {
    // Only int, byte and short are written directly as an RPC const; every other type goes to the
    // superclass.
    switch(index) {
    case INT:
    case BYTE:
    case SHORT:
      return "const " + name + " = " + value + ";";
    default:
      return super.rpcConstantString(name, value);
    }
  }

  /**
   * Gives a C literal for value, which must be of this type's wrapper class (or a String). For
   * example, float 1.5 gives "1.5F", long 3 gives "3LL" and boolean true gives "TRUE". It returns
   * null when a char or string cannot be encoded, and void throws.
   */
  public String rpcDefineConstantString(Object value) {
    switch(index) {

    case INT:
    case DOUBLE:
    case BYTE:
    case SHORT:
      return value.toString();

    case BOOLEAN:
      return value.toString().toUpperCase();

    case FLOAT:
      return value.toString() + "F";

    case LONG:
      return value.toString() + "LL";

    case STRING:
      return cString((String) value);

    case CHAR: {
      char ch = ((Character) value).charValue();
      // The single quote is printable, so cChar would return it bare; inside a char literal it
      // must be escaped.
      if (ch == '\'') return "'\\''";
      String s = cChar(ch);
      return (s == null) ? null : "'" + s + "'";
    }
    
    default:
      throw new Error(Integer.toString(index));
    }
  }
  
  /**
   * Pairs of a character and the letter that follows the backslash in its escape.
   */
  private static final char[] ESCAPES = {
    '\n', 'n', '\r', 'r', '\t', 't', '\\', '\\'
  } ;

  /**
   * Printable ASCII (32..126) other than the backslash is returned as is and cached. \n, \r, \t
   * and the backslash become escapes. Other codes below 256 become three-digit octal; for example
   * char 1 gives "\001". Codes 256 and above give null.
   */
  private static String cChar(char ch) {
    // 0177 is octal for 127, so this range is 32..126.
    if ((ch >= ' ') && (ch < 0177) && (ch != '\\')) {
      if (oneCharStrings[ch] == null) 
        oneCharStrings[ch] = String.valueOf(ch);
      return oneCharStrings[ch];
    }

    if (ch >= 256) return null;
    
    /* Handle escapes */
    for(int i = 0; i < ESCAPES.length; i+= 2) {
      if (ESCAPES[i] == ch) return "\\" + ESCAPES[i + 1];
    }

    /* Must be octal escape */
    String s = Integer.toOctalString(ch);
    while (s.length() < 3) s = "0" + s;
    return "\\" + s;
  }
  
  /**
   * Indexed by char code; only entries 32..126 are ever filled.
   */
  private static final String[] oneCharStrings = new String[128];
  
  /**
   * Wraps the text in double quotes, escapes " and passes every other char through cChar; null
   * when cChar cannot encode a char.
   */
  private static String cString(String s) {
    int l = s.length();
    StringBuffer sb = new StringBuffer("\"");

    for(int i = 0; i < l; i++) {
      char ch = s.charAt(i);
      String c = cChar(ch);

      // The quote is tested before the null check because cChar returns '"' bare, as it is
      // printable; for example a"b becomes "a\"b".
      if (ch == '"')
        sb.append("\\\"");
      else if (c == null)
        return null;
      else
        sb.append(c);
    }
    sb.append("\"");
    return sb.toString();
  }
  
  /**
   * A wrapper unboxes through its primitive. For Integer and item x this yields
   * "s.writeInt(x.intValue());\n".
   */
  public String xdrWriteString(String streamVar, String itemVar) {
    Global.assert_(!isVoid());

    if (wrapped != null) {
      String valueFn = itemVar + "." + wrapped.javaTypeString() + "Value()";
      return wrapped.xdrWriteString(streamVar, valueFn);
    }

    switch(index) {
    case STRING:
      // Strings use writeBytes; other types use write plus the capitalised name, e.g. writeDouble.
      return streamVar + ".writeBytes(" + itemVar + ");\n";
    default:
      return streamVar + ".write" + capitalisedTypes[index] +
             "(" + itemVar + ");\n";
    }
  }
  
  public String xdrWriteArrayString(String streamVar, String arrayVar) {
    if ((index != BYTE) && (index != BOOLEAN))
      return super.xdrWriteArrayString(streamVar, arrayVar);

    // A primitive byte[] is written in one call; Byte[] and both boolean array kinds are first
    // copied into a byte array.
    if ((index == BYTE) && (wrapped == null)) {
      return streamVar + ".write(" + arrayVar + ");\n";
    }

    String s = arrayVar + "[i]";

    if (wrapped != null) {
      s += "." + wrapped.javaTypeString() + "Value()";
    }

    // For a Boolean[] named a, the element becomes "(byte) (a[i].booleanValue() ? 1 : 0)".
    if (index == BOOLEAN)	// boolean written as 1 or 0
      s += " ? 1 : 0" ;

    return 
        "{\n" +
          "int len = " + arrayVar + ".length;\n" +
          "byte[] b = new byte[len];\n" +
          "for (int i = 0; i < len; i++)\n" +
            "b[i] = (byte) (" + s + ");\n" +
          streamVar + ".write(b);\n" +
        "}\n" ;
  }
  
  public String xdrReadString(String streamVar, String itemVar, String rpcStubFactoryVar) {
    Global.assert_(!isVoid());
    
    // For Integer this yields "x = new java.lang.Integer(s.readInt());\n", because the wrapper
    // shares its primitive's capitalised name.
    String s = streamVar + ".read" + capitalisedTypes[index] + "()";
    if (wrapped != null) {
      s = "new " +  primitive.getName() + "(" + s + ")";
    }
    return itemVar + " = " + s + ";\n";
  }
  
  public String xdrReadArrayString(String streamVar, String arrayVar, String rpcStubFactoryVar) {
    if ((index != BYTE) && (index != BOOLEAN))
      return super.xdrReadArrayString(streamVar, arrayVar, rpcStubFactoryVar);
    
    if ((index == BYTE) && (wrapped == null)) {
      return arrayVar + " = " + streamVar + ".readByteArray();\n";
    }
    
    String v = "b[i]";
    
    switch(index) {
    case BOOLEAN:
      // For Boolean, the string concatenation gives "new java.lang.Boolean(b[i] != 0)".
      v = "(" + v + " != 0)";
      if (wrapped != null) v = "new " +  primitive.getName() + v;
      break;
    case BYTE:
      // BYTE only gets here as a wrapper, since primitive byte returned above.
      Global.assert_(wrapped != null);
      v = "new " +  primitive.getName() + "(" + v + ")";
      break;
    default:
      Global.assert_(false);
      break;
    }
    
    return 
      "{\n" 
      + "byte[] b = " + streamVar + ".readByteArray();\n"
      + arrayVar + " = new " +  primitive.getName() + "[b.length];\n"
      + "for (int i = 0; i < b.length; i++)\n"
      + arrayVar + "[i] = " + v + ";\n"
      + "}\n";
  }
  
  //---------- TYPE MANAGEMENT ----------
  
  public void addToHash(Hasher h) {
    // The trailing 'W' keeps int and Integer, which share an index, from hashing the same.
    h.add('*');
    h.add((byte) index);
    if (wrapped != null) h.add('W');
  }
  
  public boolean isVoid() { return (index == VOID); }

  public String javaXdrString() {
    // void has nothing to read or write, so it gets no XDR class.
    return (isVoid() ? null : super.javaXdrString());
  }
  
  /**
   * Only wrapper instances report true; String and the primitives report false.
   */
  public boolean javaTypeCanBeNull() {
    return (wrapped != null);
  }

  //---------- ANALYSER CLASS FACTORY ----------
  
  private static class Factory extends AnalysedClassFactory {
    public String classKind() { return "a primitive type"; }
    public String whyNot(Class c) {
      // Any non-null result rejects the class; the empty string gives no reason text.
      return isPrimitive(c) ? null : "";
    }
    public AnalysedClass analyse(Class c) {
      // Primitives and String are searched first, then wrappers; null WRAPPED entries never match.
      // Every class that whyNot accepts is in one of the two tables, so the Error is reached only
      // for classes that whyNot rejects.
      for(int i = 0; i < N_PRIMITIVES; i++)
        if (PRIMITIVES[i] == c) return classes[i];
      for(int i = 0; i < N_PRIMITIVES; i++)    
        if (WRAPPED[i] == c) return wrappedClasses[i];
      throw new Error(c.toString());
    }
  }
}
