/*
 * Generates RPC-language and XDR code for Java classes that implement EnumValue and expose their
 * values through a static ENUM field. The nested Factory checks a candidate class, reads its ENUM
 * field reflectively and builds an AnalysedEnumClass. That object then emits an RPC enum
 * definition and the code that reads or writes each value as its integer code. The EnumValue and
 * Enum classes are loaded once into static caches.
 */
package com.sun.rmi2rpc.gen;

import com.sun.cgha.util.Enum;
import com.sun.cgha.util.EnumValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
** The codegen for enum classes.
*/
class AnalysedEnumClass extends AnalysedClass {

    /**
     * If the class is missing, loadClass throws NoClassDefFoundError. The cache fields have no
     * initializers, so the value stored here is not overwritten later.
     */
    private static final Class ENUM_VALUE_CLASS =
        AnalysedEnumClass.cachedEnumValueClass == null ? 
            (AnalysedEnumClass.cachedEnumValueClass = loadClass("com.sun.cgha.util.EnumValue")) : AnalysedEnumClass.cachedEnumValueClass;
    private static final String ENUM_VALUE_NAME = ENUM_VALUE_CLASS.getName();
    private static final Class ENUM_CLASS = 
	AnalysedEnumClass.cachedEnumClass == null ? 
	    (AnalysedEnumClass.cachedEnumClass = loadClass("com.sun.cgha.util.Enum")) : AnalysedEnumClass.cachedEnumClass;
    private static final String ENUM_NAME = ENUM_CLASS.getName();
    static AnalysedClassFactory factory = new Factory();

    private String javaName;
    private Enum enum_;
    /**
     * Null when ENUM is public; otherwise the reason set by Factory.analyse.
     */
    private String whyNotConstructible;

    AnalysedEnumClass(String javaName, Enum enum_, String whyNotConstructible) {
	this.javaName = javaName;
	this.enum_ = enum_;
	this.whyNotConstructible = whyNotConstructible;
    }

    public String toString() {
	return "class "+javaName;
    }

    public String javaTypeString() {
	return javaName;
    }

    public String rpcDefineString() {
	StringBuffer buf = new StringBuffer();
	buf.append("enum ").append(rpcTypeString()).append(" {\n");
	{
	    boolean first = true;
	    for (Iterator i = enum_.iterator(); i.hasNext(); ){
		// A separator goes before every value except the first, so none trails the last entry. For
		// example, RED code 1 and BLUE code 2 give "T_RED = 1,\nT_BLUE = 2", where T is
		// rpcTypeString().
		if (first) first = false; else buf.append(",\n");
		EnumValue ev = (EnumValue)i.next();
		buf.append(rpcNameFor(ev)).append(" = ").append(ev.getCode());
	    }
	}
	buf.append("\n};\n");
	return buf.toString();
    }

    public String rpcTypeString() {
	return Global.unpackage(javaName);
    }

    public Set rpcReferencedClassSet(){
	return Collections.EMPTY_SET;
    }

    public String rpcDefineConstantString(Object cst) {
	return rpcNameFor((EnumValue)cst);
    }

    public void addToHash(Hasher h){
	h.add('E');
	h.add(javaName);
    }

    /**
     * Only the integer code is sent; xdrReadString maps it back through the class's ENUM.forCode.
     */
    public String xdrWriteString(String stream, String value) {
	return stream+".writeInt("+value+".getCode());\n";
    }

    public String xdrReadString(String stream, 
				String lval, String indent){
	return lval+" = ("+javaName+") "+javaName+".ENUM.forCode("+
	    stream+".readInt());\n";
    }

    public boolean analyse(int occurrence, boolean forDef, boolean forReg) {
	return false;
    }

    public String whyNotConstructible() {
	return whyNotConstructible;
    }

    private String rpcNameFor(EnumValue ev) {
	// Checks that the value's class, after Global.uninner, is this enum, so that it gets this
	// type's prefix.
	Global.assert_(Global.uninner(ev.getClass().getName()).equals(javaName));
	return rpcTypeString() + "_" + ev.getName();
    }

    /**
     * Wrap Class.forName.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName (name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class cachedEnumValueClass;
    static Class cachedEnumClass;

    private static class Factory extends AnalysedClassFactory {
	public String classKind() { return "an enumeration value"; }
	/**
	 * Returns null for any class assignable to EnumValue, otherwise a reason.
	 */
	public String whyNot(Class cl) {
	    if (!(cachedEnumValueClass == null 
		? (cachedEnumValueClass = loadClass("com.sun.cgha.util.EnumValue")) 
		: cachedEnumValueClass)
	        .isAssignableFrom(cl)) 
		return "does not implement "+ENUM_VALUE_NAME;
	    return null;
	}
	public AnalysedClass analyse(Class cl) throws Bad {
	    String ersatz = 
		"Class implements "+ENUM_VALUE_NAME+
		  " but does not have an accessible static field ENUM of type "+
		  ENUM_NAME;
	    Enum enum_;
	    String whyNotConstructible;
	    try {
		Field f = cl.getDeclaredField("ENUM");
		// Access is widened only to read a non-public field and is then restored. A non-static
		// field, or one that is not an Enum, throws and becomes Bad.
		boolean wasAccessible = f.isAccessible();
		if (!wasAccessible) f.setAccessible(true);
		enum_ = (Enum)f.get(null);
		if (!wasAccessible) f.setAccessible(false);
		// A non-public ENUM is still accepted but marked not constructible, because the generated
		// read code refers to javaName.ENUM.
		whyNotConstructible =
		    (f.getModifiers() & Modifier.PUBLIC) == 0 ?
		    "field ENUM of "+cl+" is not public" : null;
	    } catch (Exception e) {
		throw new Bad(ersatz + ": " + e);
	    }
	    if (enum_.isEmpty())
		throw new Bad("Enumeration defined by ENUM field of "+cl+
			      " contains no values");
	    // The name is passed through uninner so that it matches the check in rpcNameFor.
	    return new AnalysedEnumClass(Global.uninner(cl.getName()), enum_, whyNotConstructible);
	}
    }
}
