package com.sun.rmi2rpc.gen;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
** The codegen for exception-like struct classes.
*/
class AnalysedExceptionClass extends AnalysedStructClass {

    static AnalysedClassFactory factory = new Factory();

    /**
     * Used only for java.rmi.RemoteException: its "detail" field is left out of the generated
     * struct.
     */
    private static FieldFilter hackFilter = new FieldFilter() {public boolean accept(Field f) {
	// like nonPrivateTransmissibleFilter, but also excludes the "detail" field
	return nonPrivateTransmissibleFilter.accept(f) && 
	    !f.getName().equals("detail");
    } };

    private AnalysedExceptionClass(Class cl) throws Bad {
	super(cl, cl.equals(cachedRemoteExceptionClass == null 
	    ? (cachedRemoteExceptionClass = loadClass("java.rmi.RemoteException")) 
	    : cachedRemoteExceptionClass)
	    ? hackFilter : nonPrivateTransmissibleFilter);
	// The detail message is sent as a String, so String must be analysed too unless exception
	// arguments are disabled.
	if (!Global.noexceptionarg)
	    Main.analyseClass(cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : cachedStringClass);
    }

    public String whyNotConstructible() {
	return super.whyNotConstructibleApartFromConstructor();
    }

    boolean isEmpty() {
	// With the message field present the struct is never empty, even if it has no other fields.
	if (Global.noexceptionarg) return super.isEmpty(); else return false;
    }

    public String rpcDefineString() {
	String s1 = rpcDefineStringHeader();
	String s2 = rpcDefineStringBody();
	// The detailMessage member comes right after the header, so it matches xdrWriteString, which
	// writes the message before the other fields.
	if (Global.noexceptionarg) return s1+s2; else return s1+"cstring detailMessage;\n"+s2;
    }

    public Set rpcReferencedClassSet() {
	Set s = new HashSet(super.rpcReferencedClassSet());
	if (!Global.noexceptionarg) s.add(Main.analyseClassMaybe(cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : cachedStringClass));
	return s;
    }

    public String xdrWriteString(String stream, String value) {
	if (Global.noexceptionarg) return super.xdrWriteString(stream, value); 
	else
	    return stream+".writeBytes("+value+".toString());\n"+
		super.xdrWriteString(stream, value);
    }

    /**
     * Generate code which assigns to dst a new instance read from stream.
     *
     * The instance is constructed with the detail message read from the
     * stream (or with no argument if exception arguments are disabled),
     * and the remaining fields are read afterwards.
     */
    public String xdrReadString(String stream, String dst, String indent){
	String s =  Global.noexceptionarg ? "" : stream+".readString()";
	return dst+" = new "+javaTypeString()+"("+s+");\n" +
	    super.xdrReadStringAfterNew(stream, dst, indent);
    }

    /**
     * Reads the fields of a parent exception, after the detail message
     * that the parent struct holds too; the instance keeps its own.
     */
    public String xdrReadStringAfterNew(String stream, String dst, String indent) {
	String s =  Global.noexceptionarg ? "" : stream+".readString();\n";
	return s + super.xdrReadStringAfterNew(stream, dst, indent);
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

    static Class cachedThrowableClass;
    static Class cachedStringClass;
    static Class cachedRemoteExceptionClass;

    private static class Factory extends AnalysedClassFactory {
	public String classKind() { return "a struct-like exception with a (String) constructor"; }
	public String whyNot(Class cl) {
	    String why = AnalysedStructClass.factory.whyNot(cl); 
	    // An empty reason, unlike null, tells the caller the class is not of this kind at all
	    // rather than explaining a near miss.
	    if (why != null) return "";
	    if ((cachedThrowableClass == null ? (cachedThrowableClass = loadClass("java.lang.Throwable")) : cachedThrowableClass).isAssignableFrom(cl)){
		try {
		    // The (String) constructor is required because xdrReadString builds the instance with
		    // one.
		    cl.getConstructor(new Class[]{cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : cachedStringClass});
		    return null;
		} catch (NoSuchMethodException e) {
		    return "does not have a (String) constructor";
		}
	    } else {
		return "";
	    }
	}
	public AnalysedClass analyse(Class cl) throws Bad {
	    return new AnalysedExceptionClass(cl);
	}
    }
}
