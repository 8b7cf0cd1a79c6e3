/*
 * Lets java.lang.Class values be sent by converting them to and from the analysed type code struct
 * named by Global.JAVA_TYPE_CODE_CLASS. The factory accepts only java.lang.Class and hands out one
 * shared instance, created on the first analyse, whose constructor analyses that struct. Generated
 * write code turns the Class into a type code with forInterface and writes the struct. Generated
 * read code reads the struct and calls toImplementation. The RPC type, referenced set, include set
 * and hash all delegate to the struct.
 */
package com.sun.rmi2rpc.gen;

import java.util.Collections;
import java.util.Set;

/**
 * Representation of java.lang.Class, transmitted as a type code struct.
 */
class AnalysedTypeCode extends AnalysedClass {
    
    static AnalysedClassFactory factory = new Factory();
    
    /**
     * Single shared instance, created lazily by the factory.
     */
    private static AnalysedTypeCode instance;
    private AnalysedStructClass analysedTypeCodeClass;
    static Class javaLangClassClass;
    
    private AnalysedTypeCode() 
	throws Bad
    {
	analysedTypeCodeClass = 
	    (AnalysedStructClass) Main.analyseClass(Global.JAVA_TYPE_CODE_CLASS);
    }
    
    /**
     * Null, since the struct supplies the definition, as rpcReferencedClassSet reports.
     */
    public String rpcDefineString() {
	return null;
    }
    
    public String rpcTypeString() {
	return analysedTypeCodeClass.rpcTypeString();
    }
    
    public Set rpcReferencedClassSet() {
	return Collections.singleton(analysedTypeCodeClass);
    }
    
    /**
     * Class values have no RPC constant form, so this gives null.
     */
    public String rpcDefineConstantString(Object constant) {
	return null;
    }
    
    public String javaTypeString() {
	return (javaLangClassClass == null 
		? (javaLangClassClass = loadClass("java.lang.Class"))
		: javaLangClassClass).getName();
    }
    
    public String toString() {
	return javaTypeString();
    }
    
    public String xdrWriteString(String outStream, String javaVar) {
	final String typeCodeInterfaceClass = analysedTypeCodeClass.javaTypeString();
	
	return
	    ("{\n"
	     + typeCodeInterfaceClass + " typeCode = " + typeCodeInterfaceClass
	     + ".forInterface(" + javaVar + ");\n"
	     + analysedTypeCodeClass.xdrWriteString(outStream, "typeCode")
	     + "}\n");
    }
    
    public String xdrReadString(String inStream, String javaVar,
				String functionName) 
    {
	final String typeCodeInterfaceClass = analysedTypeCodeClass.javaTypeString();
	
	return
	    ("{\n"
	     + typeCodeInterfaceClass + " typeCode;\n"
	     + analysedTypeCodeClass.xdrReadString(inStream, "typeCode", functionName)
	     + javaVar + " = typeCode.toImplementation();\n"
	     + "}\n");
    }
    
    public Set xdrMustIncludeSet() {
	return Collections.singleton(analysedTypeCodeClass);
    }
    
    public void addToHash(Hasher hasher) {
	// The 'C' marker keeps this hash apart from the struct's own hash.
	hasher.add('C');
	analysedTypeCodeClass.addToHash(hasher);
    }
    
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    private static class Factory extends AnalysedClassFactory {
	public String classKind() {
	    return "a Class";
	}
	
	public String whyNot(Class c) {
	    // Returns null, meaning accepted, only for java.lang.Class itself; any other class gets an
	    // empty reason string.
	    return (c == (javaLangClassClass == null 
			  ? (javaLangClassClass = loadClass("java.lang.Class"))
			  : javaLangClassClass))
		? null
		    : "";
	}
	
	public AnalysedClass analyse(Class c)
	    throws Bad
	{
	    if (instance == null)
		instance = new AnalysedTypeCode();
	    
	    return instance;
	}
    }
    
}
