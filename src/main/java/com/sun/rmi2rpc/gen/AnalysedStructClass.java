/*
 * Maps a Serializable Java class onto an RPC struct, producing its struct definition, constant
 * initialisers, a type hash and Java source that writes and reads instances through XDR streams.
 * The constructor resolves the nearest ancestor with transmissible fields as a parent struct and
 * checks that each field type can be analysed. analyse phase 1 then builds the field list, and
 * phase 2 detects recursion through field types. The generator methods read the field list from
 * phase 1, and the read and write generators depend on the helper flag set in phase 2. The
 * parent's data comes first, then the class's own fields in the order getDeclaredFields returns
 * them, while the nested Factory decides which classes qualify.
 */
package com.sun.rmi2rpc.gen;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

class AnalysedStructClass extends AnalysedClass
  implements Comparable
{
  /**
   * Shared factory: its whyNot screens a class, and its analyse builds one with
   * nonPrivateTransmissibleFilter.
   */
  static AnalysedClassFactory factory = new AnalysedStructClass.Factory();

  private String name;
  private String javaName;
  /**
   * Nearest superclass with at least one field accepted by the filter, analysed as a struct of its
   * own; it is null when no ancestor has such a field, so empty intermediate superclasses are
   * skipped.
   */
  private AnalysedStructClass parent;
  private Class javaClass;
  private boolean isAbstract;
  private Constructor noArgConstructor;
  /**
   * Null until analyse phase 1 runs, and most methods below dereference it.
   */
  private AnalysedField[] fields;
  private FieldFilter filter;
  /**
   * Set in phase 2 when a field's type may contain this struct again; generated code then calls
   * named static helpers instead of inlining, because inlining a recursive struct would expand
   * back into itself without end.
   */
  private boolean requiresHelperMethods;

  /**
   * The later declarations of objectClass and throwableClass have no initialisers, so the values
   * assigned here during static initialisation are kept and reused.
   */
  private static final Class[] CAN_HAVE_PRIVATE_FIELDS = {
    AnalysedStructClass.objectClass != null? AnalysedStructClass.objectClass : (objectClass = classForName("java.lang.Object")),
    AnalysedStructClass.throwableClass != null? AnalysedStructClass.throwableClass : (throwableClass = classForName("java.lang.Throwable"))
  };

  /**
   * Classes whose own private fields do not disqualify them in Factory.whyNot; such fields are
   * still left out of the struct by nonPrivateTransmissibleFilter.
   */
  private static final Set canHavePrivateFields = new HashSet();
  static {
    for (int i = 0; i < CAN_HAVE_PRIVATE_FIELDS.length; i++) {
      canHavePrivateFields.add(CAN_HAVE_PRIVATE_FIELDS[i]);
    }
  }

  /**
   * A field passes only if neither the STATIC nor the TRANSIENT bit is set; for a transient int
   * field the masked value is nonzero, so it is rejected.
   */
  static FieldFilter transmissibleFilter = new FieldFilter() {
    final static int nontransmissible = Modifier.STATIC | Modifier.TRANSIENT;
    public boolean accept(Field f) {
      int mods = f.getModifiers();
      return (mods & nontransmissible) == 0;
    }
  };

  /**
   * Used when building a struct, so private fields are left out here even where whyNot allowed
   * them.
   */
  static FieldFilter nonPrivateTransmissibleFilter = new FieldFilter() {
    public boolean accept(Field f) {
      int mods = f.getModifiers();
      return transmissibleFilter.accept(f) && !Modifier.isPrivate(mods);
    }
  };

  /**
   * Throws Bad, tagged with this class, if any field type cannot be analysed; the cast assumes
   * Main returns a struct-like analysis for the parent.
   */
  AnalysedStructClass(Class c, FieldFilter filter) throws Bad {
    javaClass = c;
    javaName = Global.uninner(c.getName());
    name = Global.unpackage(javaName);
    this.filter = filter;

    Class parent_ = nonEmptyParent();
    if (parent_ != null) {
      parent = (AnalysedStructClass)Main.analyseClass(parent_);
    }

    Field[] fields = filteredFields(c, filter);
    for (int i = 0; i < fields.length; i++) {
      try {
        // Checking here lets analyse phase 1 treat a Bad from the same lookup as impossible.
        Main.analyseClass(fields[i].getType()); // just a check
      } catch (Bad e) {
        throw new Bad("in struct-like "+c+": "+e.getMessage());
      }
    }
    isAbstract = Modifier.isAbstract(c.getModifiers());
    try {
      // Left null when there is no zero-argument constructor; whyNotConstructible reports that
      // case.
      noArgConstructor = c.getDeclaredConstructor();
    } catch (NoSuchMethodException e) {}

  }

  /**
   * Phase 1 builds the field list and returns true; phase 2, like any other number, returns false.
   */
  public boolean analyse(int number, boolean verbose, boolean ar) throws Bad {
    switch (number) {
      case 1:
        Field[] fields = filteredFields(javaClass, filter);
        this.fields = new AnalysedField[fields.length];
        for (int i = 0; i < fields.length; i++) {
          Field f = fields[i];
          AnalysedClass ac;
          try {
            ac = Main.analyseClass(f.getType());
          } catch (Bad e) {
            // we checked before
            Global.assert_(false);
            return false /*NOTREACHED*/;
          }
          // A volatile field becomes a pointer type, which is accepted only when the field's Java
          // type can hold null.
          if (Modifier.isVolatile(f.getModifiers())) {
            if (!ac.javaTypeCanBeNull()) {
              throw new Bad("Field "+f.getName()+" is volatile "+
                            "(interpreted as meaning it is an RPC pointer), but its Java "+
                            "type ("+ac.javaTypeString()+") does not allow null values");
            }
            ac = new AnalysedPointerClass(ac);
          }
          this.fields[i] = AnalysedField.make(f, ac);
        }
        return true;

      case 2:
        for (int i = 0; i < this.fields.length; i++) {
          AnalysedClass fieldClass = this.fields[i].getType();
          Set includes = fieldClass.xdrMustIncludeTransitiveSet();
          // Containing itself by value would make the struct endlessly large, so that is an error;
          // a struct that may only possibly contain itself just switches on helper methods.
          if (includes.contains(this)) throw new Bad("struct-like class includes itself");
          if (fieldClass.xdrMayIncludeTransitiveSet().contains(this)) {
            requiresHelperMethods = true;
          }
        }
        return false;

      default:
        return false;
    }
  }

  /**
   * Returns the input array itself when every field is accepted, otherwise a new array of the
   * accepted fields in the same order.
   */
  private static Field[] filteredFields(Class c, FieldFilter filter) {
    Field[] allFields = c.getDeclaredFields();
    List filteredFields = new Vector();
    for (int i = 0; i < allFields.length; i++) {
      if (filter.accept(allFields[i])) filteredFields.add(allFields[i]);
    }
    int size = filteredFields.size();
    if (size >= allFields.length) return allFields;
    Field[] result = new Field[size];
    filteredFields.toArray(result);
    return result;
  }

  /**
   * Walks up the superclasses and returns the first with an accepted field; for C extends B
   * extends A, where B has none and A has one, it returns A. When none qualifies, the loop ends
   * with parent null.
   */
  private Class nonEmptyParent() {
    Class parent = javaClass;
    while ((parent=parent.getSuperclass()) != null) {
      Field[] fields = filteredFields(parent, filter);
      if (fields.length <= 0) continue;
      return parent;
    }
    return parent;
  }

  boolean isSuperClassOf(AnalysedStructClass other) {
    return javaClass.isAssignableFrom(other.javaClass);
  }

  /**
   * A superclass compares greater than its subclass, so subclasses sort first; unrelated classes
   * fall back to Java names. The identity test comes first because isAssignableFrom is true for a
   * class and itself.
   */
  public int compareTo(Object o) {
    AnalysedStructClass that = (AnalysedStructClass)o;
    if (this == that) return 0;
    if (this.isSuperClassOf(that)) return 1;
    if (that.isSuperClassOf(this)) return -1;
    return this.javaName.compareTo(that.javaName);
  }

  /**
   * Identity equality; hashCode is inherited, so the two agree.
   */
  public boolean equals(Object that) {
    return this == that;
  }

  /**
   * Returns null when generated code can build an instance, otherwise a phrase explaining why not.
   */
  public String whyNotConstructible() {
    if (noArgConstructor == null) {
      return "does not have a zero-argument constructor";
    } else if (Modifier.isPrivate(noArgConstructor.getModifiers())) {
      return "zero-argument constructor is private";
    } else {
      return whyNotConstructibleApartFromConstructor();
    }
  }

  String whyNotConstructibleApartFromConstructor() {
    if (isAbstract) return "is an abstract class";
    return whyNotFieldsConstructible();
  }

  /**
   * Only the class itself is instantiated, so a parent is checked for its fields alone, whether
   * it is abstract or has a zero-argument constructor or not.
   */
  private String whyNotFieldsConstructible() {
    if (parent != null) {
      String why = parent.whyNotFieldsConstructible();
      if (why != null) return "parent class "+parent+" "+why;
    }
    for (int i = 0; i < fields.length; i++) {
      AnalysedField f = fields[i];
      AnalysedClass fieldClass = f.getType();
      // Fields whose type may include this struct are skipped, since checking them would lead back
      // here and recurse without end.
      if (!fieldClass.xdrMayIncludeTransitiveSet().contains(this)) {
         String why = fieldClass.whyNotConstructible();
         if (why != null) return "field `"+f+"' "+why;
      }
    }
    return null;
  }

  /**
   * Empty only when the class and its whole parent chain contribute no fields.
   */
  boolean isEmpty() {
    if (parent != null && !parent.isEmpty()) return false;
    return fields.length == 0;
  }

  /**
   * Holds the names of this class's own fields only, not the parent's.
   */
  List getFieldNames() {
    List result = new Vector(fields.length);
    for (int i = 0; i < fields.length; i++) result.add(fields[i].getName());
    return result;
  }

  public String rpcDefineString() {
    return rpcDefineStringHeader()+rpcDefineStringBody();
  }

  String rpcDefineStringHeader() { return "struct "+name+" {\n"; }

  /**
   * With parent struct A and one field, the body is "A super;", then the field line, then "};", so
   * the parent comes first, matching the write and read order.
   */
  String rpcDefineStringBody() {
    StringBuffer result = new StringBuffer();
    if (!isEmpty()) {
      if (parent != null) {
        AnalysedClass parentClass = parent;
        AnalysedField f = AnalysedField.make("super", parentClass);
        result.append(f).append(";\n");
      }
      for (int i = 0; i < fields.length; i++) {
        result.append(fields[i]).append(";\n");
      }
    } else {
      // Empty structs are illegal in RPC and C;
      // emit a single filler field instead.
      result.append("char _unused; /* RPC and C forbid empty struct */\n");
    }
    result.append("};\n");
    return result.toString();
  }

  public String rpcTypeString() { return name; }

  /**
   * Collects the parent and each field type; repeated types collapse into one set entry.
   */
  public Set rpcReferencedClassSet() {
    Set result = new HashSet();
    if (parent != null) result.add(parent);
    for (int i = 0; i < fields.length; i++) {
      AnalysedField f = fields[i];
      result.add(f.getType());
    }
    return Collections.unmodifiableSet(result);
  }

  /**
   * Builds a brace initialiser in the same member order as the struct body, with the parent's
   * initialiser nested first; a parent giving "{1}" and a field giving "2" yield "{{1}, 2}". A
   * field that cannot be rendered, or any exception, makes the whole result null.
   */
  public String rpcDefineConstantString(Object object) {
    StringBuffer result = new StringBuffer();
    result.append("{");
    boolean first = true;
    if (parent != null) {
      result.append(parent.rpcDefineConstantString(object));
      first = false;
    }
    Class c = object.getClass();
    for (int i = 0; i < fields.length; i++) {
      AnalysedField f = fields[i];
      if (first) {
        first = false;
      } else {
        result.append(", ");
      }
      try {
        Object fieldObject = f.getField().get(object);
        String fieldDef = f.getType().rpcDefineConstantString(fieldObject);
        if (fieldDef == null) return null;
        result.append(fieldDef);
      }
      catch (Exception e) {
        return null;
      }
    }
    result.append("}");
    return result.toString();
  }

  public String javaTypeString() { return javaName; }

  public String toString() { return javaClass.toString(); }

  /**
   * x names the XDR output stream in the generated code, and y is the expression for the value
   * being written.
   */
  public String xdrWriteString(String x, String y) {
    if (requiresHelperMethods) {
      // emit call to helper fn
      return xdrWriteHelperName()+"("+x+", "+y+");\n";
    } else {
      // inline
      return xdrWriteStringBody(x, y);
    }
  }

  private String xdrWriteStringBody(String x, String y) {
    // An empty struct is sent as the filler field that rpcDefineStringBody declares.
    if (isEmpty()) return x+".writeInt(0);\n";
    StringBuffer result = new StringBuffer();
    if (parent != null) {
      // The static counter gives each fresh local a distinct name, and the surrounding braces
      // scope it; with nextX at 0 and y "v", this emits a block declaring "A x0 = v;" that writes
      // the parent through x0.
      String fresh = "x"+AnalysedStructClass.nextX++;
      result.append("{\n").append(parent.javaTypeString())
            .append(" ").append(fresh).append(" = ").append(y).append(";\n")
            .append(parent.xdrWriteString(x, fresh))
            .append("}\n");
    }
    // Each field is written as y plus its member name, for example "v.count".
    for (int i = 0; i < fields.length; i++) {
      result.append(fields[i].xdrWriteString(x, y));
    }
    return result.toString();
  }

  private String xdrWriteHelperName() {
    return "$xdrWrite"+rpcTypeString();
  }

  /**
   * Emits text only for recursive structs; the helper body is the same inline writer, with the
   * stream named xout and the value named x.
   */
  public String xdrWriteHelperString(String x) {
    if (!requiresHelperMethods) return "";
    return
      "private static void "+xdrWriteHelperName()+"(XdrOutputStream xout, "+javaTypeString()+" x)"+
          " throws IOException {\n"+
        xdrWriteStringBody("xout", "x")+
      "}\n";
  }

  /**
   * x names the input stream, y the variable that receives the object, and z the connection
   * expression handed on to field readers.
   */
  public String xdrReadString(String x, String y, String z) {
    if (requiresHelperMethods) {
      return y+" = "+xdrReadHelperName()+"("+x+", "+z+");\n";
    } else {
      return xdrReadStringBody(x, y, z);
    }
  }

  /**
   * Creates the object through its zero-argument constructor, which whyNotConstructible checks
   * for.
   */
  private String xdrReadStringBody(String x, String y, String z) {
    return
      y+" = new "+javaTypeString()+"();\n"+
      xdrReadStringAfterNew(x, y, z);
  }

  /**
   * Shared by all instances and never reset, so each fresh local made during one run gets a
   * distinct number.
   */
  private static int nextX;

  /**
   * Fills an object that already exists; the parent level reuses it through a parent-typed alias
   * instead of building a parent instance. An empty struct reads and discards the filler int.
   */
  public String xdrReadStringAfterNew(String x, String y, String z) {
    if (isEmpty()) return x+".readInt();\n";
    StringBuffer result = new StringBuffer();
    if (parent != null) {
      String fresh = "x"+AnalysedStructClass.nextX++;
      result.append("{\n").append(parent.javaTypeString())
            .append(" ").append(fresh).append(" = ").append(y).append(";\n")
            .append(parent.xdrReadStringAfterNew(x, fresh, z))
            .append("}\n");
    }
    for (int i = 0; i < fields.length; i++) {
      result.append(fields[i].xdrReadString(x, y, z));
    }
    return result.toString();
  }

  private String xdrReadHelperName() {
    return "$xdrRead"+rpcTypeString();
  }

  /**
   * The generated helper declares result, builds it with the inline reader and returns it,
   * breaking the recursion through a method call.
   */
  public String xdrReadHelperString(String x) {
    if (!requiresHelperMethods) return "";
    return
      "private static "+javaTypeString()+" "+xdrReadHelperName()+"(XdrInputStream xin, RpcConnection conn)"+
          " throws IOException {\n"+
        javaTypeString()+" result;\n"+
        xdrReadStringBody("xin", "result", "conn")+
        "return result;\n"+
      "}\n";
  }

  /**
   * Holds only the types of this struct's own fields; the parent is not added.
   */
  public Set xdrMustIncludeSet() {
    Set result = new HashSet();
    for (int i = 0; i < fields.length; i++) {
      AnalysedField f = fields[i];
      result.add(f.getType());
    }
    return Collections.unmodifiableSet(result);
  }


  /**
   * Guards addToHash against cycles; it is true only while this struct's own hash is being added.
   */
  private boolean hashing;

  /**
   * Adds 'S', then each field type in field order, then '<' and the parent; a struct met again
   * during its own hashing adds '*' instead, so a self-referencing struct still gives a finite
   * hash. Reordering fields changes the hash.
   */
  public void addToHash(Hasher hasher) {
    if (hashing) {
      hasher.add('*');
    } else {
      hashing = true;

      hasher.add('S');

      for (int i = 0; i < fields.length; i++) {
        // field names are not hashed, only field types
        fields[i].addToHash(hasher);
      }
      if (parent != null) {
        hasher.add('<');
        parent.addToHash(hasher);
      }

      hashing = false;
    }
  }


  /**
   * Pairs a member name with its analysed type; the reflected Field is null for the synthetic
   * super member built in rpcDefineStringBody.
   */
  private static class AnalysedField {
    private Field field;
    private String name;
    private AnalysedClass type;

    private AnalysedField(Field f, AnalysedClass t) {
      field = f; name = f.getName(); type = t;
    }

    private AnalysedField(String n, AnalysedClass t) {
      name = n; type = t;
    }

    Field getField() { return field; }

    String getName() { return name; }

    AnalysedClass getType() { return type; }

    static AnalysedField make(String n, AnalysedClass t) {
      return new AnalysedField(n, t);
    }

    static AnalysedField make(Field f, AnalysedClass t) {
      return new AnalysedField(f, t);
    }

    /**
     * Appends the member name to the value expression, so the type's writer receives, for example,
     * "v.count".
     */
    String xdrWriteString(String x, String y) {
      return type.xdrWriteString(x, y+"."+getName());
    }

    String xdrReadString(String x, String y, String z) {
      return type.xdrReadString(x, y+"."+getName(), z);
    }

    /**
     * Renders a member declaration such as "A super" for the struct body.
     */
    public String toString() {
      return type.rpcTypeString()+" "+getName();
    }

    void addToHash(Hasher hasher) {
      type.addToHash(hasher);
    }
  }


  interface FieldFilter {
    boolean accept(Field f);
  }


  private static class Factory extends AnalysedClassFactory {
    public String classKind() { return "a struct-like class"; }

    /**
     * Returns null when c can be mapped, otherwise the first failing reason, checking from
     * Serializable down to each field.
     */
    public String whyNot(Class c) {
      if (!(serializableClass != null? serializableClass : (serializableClass = classForName("java.io.Serializable"))).isAssignableFrom(c)) {
        return "does not implement java.io.Serializable";
      }
      if (Global.isArrayClass(c)) return "is an array";
      if (c.isInterface()) return "is not a class";
      if (Global.isPrimitive(c)) return "is a primitive type";
      if (!Modifier.isPublic(c.getModifiers())) {
        String origin = Global.whyNotAccessibleFromOutput(c, c.getName());
        if (origin != null) return origin;
      }
      Class parent = c;
      // Only the nearest ancestor with transmissible fields is checked here; its own recursive
      // check covers the ancestors above it, and the class's own fields are checked after it.
      while ((parent=parent.getSuperclass()) != null) {
        Field[] fields = AnalysedStructClass.filteredFields(parent, transmissibleFilter);
        if (fields.length > 0) {
          String why = whyNot(parent);
          // The ancestor prefix is added once, where the failure is first found: if A has a
          // private field, whyNot(B) returns "ancestor class A has private field ...", and
          // whyNot(C) passes that text on unchanged.
          if (why != null && !why.startsWith("ancestor ")) {
            why = "ancestor "+parent+" "+why;
          }
          if (why != null) return why;
          break;
        }
      }
      // Uses transmissibleFilter, which keeps private fields, so they are reported here rather
      // than silently dropped.
      Field[] fields = AnalysedStructClass.filteredFields(c, transmissibleFilter);
      for (int i = 0; i < fields.length; i++) {
        Field f = fields[i];
        int mods = f.getModifiers();
        Class t = f.getType();
        String origin = "field `"+Global.classString(t)+" "+f.getName()+"'";
        if (Modifier.isPrivate(mods)) {
          if (!canHavePrivateFields.contains(c)) {
            return "has private "+origin;
          }
        } else if (!Modifier.isPublic(mods)) {
          String modifier = Modifier.toString(mods);
          // Modifier.toString gives an empty string when a field has no modifiers, so such a field
          // is described as a package-local field; a protected one is described as a protected
          // field.
          if (modifier.length() == 0) modifier = "package-local";
          String why = Global.whyNotAccessibleFromOutput(c, modifier+" "+origin);
          if (why != null) return why;
        }
      }
      return null;
    }

    /**
     * Builds with nonPrivateTransmissibleFilter, so private fields of classes allowed to have them
     * are left out.
     */
    public AnalysedClass analyse(Class c) throws Bad {
      return new AnalysedStructClass(c, nonPrivateTransmissibleFilter);
    }
  }

  /**
   * Cached class references, filled by the first expression that needs each one.
   */
  static Class serializableClass;
  static Class objectClass;
  static Class throwableClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so this method can be called
   * from static field initialisers.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
