/*
 * Maps the unsigned wrapper classes to XDR unsigned types and generates the Java code that writes
 * and reads them. The factory accepts strict subclasses of the Unsigned base class and builds one
 * of four nested kinds by exact class, throwing Bad for any other subclass. The base writes
 * through intValue and writeInt, and reads by passing a cast stream value to the wrapper's static
 * make. Each kind supplies its RPC name and read method; the long kind uses 64-bit calls and the
 * byte kind sends arrays as opaque data. These types need no RPC definition and reference no other
 * class.
 */
package com.sun.rmi2rpc.gen;

import java.util.Collections;
import java.util.Set;

abstract class AnalysedUnsignedClass extends AnalysedClass {
    private static final int UBYTE = 0;
    private static final int USHORT = 1;
    private static final int UINT = 2;
    private static final int ULONG = 3;
    
    static AnalysedClassFactory factory = new Factory();
    
    private static class Factory extends AnalysedClassFactory {
	public String classKind() {
	    return "an unsigned type";
	}
	
	public String whyNot(Class c) {
	    Class unsigned_class = (unsignedClass == null) ?
		(unsignedClass = loadClass("com.sun.cgha.util.Unsigned")):unsignedClass;
	    // The base class itself is refused; only classes strictly below it pass.
	    if (unsigned_class.isAssignableFrom(c) && !c.equals(unsigned_class))
		return null;
	    
	    return "is not a subclass of " + unsigned_class.getName();
	}
	
	/**
	 * Matches by exact class equality, so a further subclass of one wrapper ends in Bad; each
	 * wrapper class is loaded on its first comparison and cached in its static field.
	 */
	public AnalysedClass analyse(Class c) throws Bad {
	    if (c.equals(unsignedByteClass == null ?
			 (unsignedByteClass = loadClass("com.sun.cgha.util.UnsignedByte")):unsignedByteClass))
		return new UByte(c);
	    else if (c.equals(unsignedShortClass == null ?
			      (unsignedShortClass = loadClass("com.sun.cgha.util.UnsignedShort")):unsignedShortClass))
		return new UShort(c);
	    else if (c.equals(unsignedIntClass == null ?
			      (unsignedIntClass = loadClass("com.sun.cgha.util.UnsignedInt")):unsignedIntClass))
		return new UInt(c);
	    else if (c.equals(unsignedLongClass == null ?
			      (unsignedLongClass = loadClass("com.sun.cgha.util.UnsignedLong")):unsignedLongClass))
		return new ULong(c);
	    else
		throw new Bad("Class is an unknown subclass of " + (unsignedClass == null ?
								    (unsignedClass = loadClass("com.sun.cgha.util.Unsigned")):unsignedClass).getName()
			      + " (not one of UnsignedByte, UnsignedShort, "
			      + "UnsignedInt, or UnsignedLong)");
	}
    }
    
    /**
     * Fully qualified wrapper class name, used as the Java type and as the target of generated
     * make calls.
     */
    final String javaName;
    static Class unsignedClass, unsignedByteClass, unsignedShortClass, 
	unsignedIntClass, unsignedLongClass;
    
    
    AnalysedUnsignedClass(Class c) {
	javaName = c.getName();
    }
    
    public final String toString() {
	return "class" + ' ' + javaName;
    }
    
    public final String javaTypeString() {
	return javaName;
    }
    
    public final String rpcDefineString() {
	return null;
    }
    
    public abstract String rpcTypeString();
    
    /**
     * There is nothing further to analyse, so this returns false.
     */
    public boolean analyse(int nestingLevel, boolean checkArgsAreLocallyConstructible,
			   boolean tryRevive) 
    {
	return false;
    }
    
    /**
     * Spaces become underscores, so unsigned int gives unsigned_int.
     */
    public String rpcTypeStringInArrayName() {
	return rpcTypeString().replace(' ', '_');
    }
    
    public final Set rpcReferencedClassSet() {
	return Collections.EMPTY_SET;
    }
    
    /**
     * Constants get a U suffix, so 7 becomes 7U.
     */
    public String rpcDefineConstantString(Object constant) {
	return constant + "U";
    }
    
    /**
     * 'U' plus the Java class name, so each wrapper kind hashes differently.
     */
    public final void addToHash(Hasher hasher) {
	hasher.add('U');
	hasher.add(javaName);
    }
    
    /**
     * All kinds except the long one write a 32-bit int taken from intValue.
     */
    public String xdrWriteString(String outStream, String javaVar) {
	return (outStream + ".writeInt(" + javaVar + ".intValue());" + '\n');
    }
    
    
    
    /**
     * Shared read template: javaVar v, stream xin, method readInt and type short give v =
     * <javaName>.make((short) xin.readInt());.
     */
    final String xdrReadString(String inStream, String javaVar, String functionName,
			       String methodName, String type) 
    {
	return (javaVar + " = " + javaName + '.' + "make" + '(' + '('
		+ type + ')' + ' ' + inStream + '.' + methodName + '(' + ')' + ')' + ';'
		+ '\n');
    }
    
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    /**
     * A single byte is written as an int and typed unsigned char, but arrays of bytes are typed
     * opaque.
     */
    private static final class UByte extends AnalysedUnsignedClass {
	UByte(Class c) { super(c); }
	public String rpcTypeString() {return "unsigned char";}
	public String rpcTypeStringAsArrayElement() {return "opaque";}
	/**
	 * Copies each element's byteValue into one byte array and writes that array in a single call.
	 */
	public String xdrWriteArrayString(String outStream, String javaVar) {
	    return
		"{\n"
		    + "int len = " + javaVar + '.' + "length" + ';' + '\n'
		        + "byte[] b = new byte[len]" + ';' + '\n'
			    + "for (int i = 0; i < len; i++)" + '\n'
			        + "b[i] = " + javaVar + "[i].byteValue()" + ';' + '\n'
				+ outStream + '.' + "write" + '(' + 'b' + ')' + ';' + '\n'
							       + '}' + '\n'
								   ;
	}
	public String xdrReadString(String inStream, String javaVar,
				    String functionName) 
	{
	    return super.xdrReadString(inStream, javaVar, functionName,
				       "readInt", "byte");
	}
	/**
	 * Reads one byte array, then wraps each byte with make into a new array of the wrapper type.
	 */
	public String xdrReadArrayString(String inStream, String javaVar,
					 String functionName)
	{
	    return
		"{\n"
		    + "byte[] b = " + inStream + '.' + "readByteArray" + '(' + ')' + ';' + '\n'
		        + javaVar + ' ' + '=' + ' ' + "new" + ' ' 
			    + javaName + '[' + "b.length" + ']' + ';' + '\n'
			        + "for (int i = 0; i < b.length; i++)" + '\n'
				    + javaVar + '[' + "i" + ']' + ' ' + '=' + ' '
				        + javaName + '.' + "make" + '(' + "b[i]" + ')' + ';' + '\n'
					+ '}' + '\n'
						;
	}
    }
    
    
    private static final class UShort extends AnalysedUnsignedClass {
	UShort(Class c) { super(c); }
	public String rpcTypeString() {return "unsigned short";}
	public String xdrReadString(String inStream, String javaVar,
				    String functionName)
	{
	    return super.xdrReadString(inStream, javaVar, functionName, 
				       "readInt", "short");
	}
    }
    
    
    private static final class UInt extends AnalysedUnsignedClass {
	UInt(Class c) { super(c); }
	public String rpcTypeString() {return "unsigned int";}
	public String xdrReadString(String inStream, String javaVar,
				    String functionName)
	{
	    return super.xdrReadString(inStream, javaVar, functionName, 
				       "readInt", "int");
	}
    }
    
    
    /**
     * Longs map to unsigned hyper and use readLong and writeLong instead of the int calls.
     */
    private static final class ULong extends AnalysedUnsignedClass {
	ULong(Class c) { super(c); }
	public String rpcTypeString() {return "unsigned hyper";}
	/**
	 * Fixed as unsigned_long, where the inherited rule would give unsigned_hyper.
	 */
	public final String rpcTypeStringInArrayName() {
	    return "unsigned_long";
	}
	/**
	 * 64-bit constants get ULL, so 7 becomes 7ULL.
	 */
	public String rpcDefineConstantString(Object constant) {
	    return constant + "ULL";
	}
	public String xdrReadString(String inStream, String javaVar,
				    String functionName)
	{
	    return super.xdrReadString(inStream, javaVar, functionName, 
				       "readLong", "long");
	}
	public String xdrWriteString(String outStream, String javaVar) {
	    return (outStream + ".writeLong(" + javaVar + ".longValue());" + '\n');
	}
    }
}
