/*
 * Models a remote method that returns a reply. It checks that the method's return and exception
 * types can be sent, then generates the XDR union definition and the Java client and server code
 * that carry either the result or a thrown exception. The constructor only records the declared
 * types and passes them to Main. analyse must run before any generator, because it fills
 * returnType and the exceptions set. All generators walk the same sorted exceptions set, so
 * exception number i in the RPC constants, the client switch and the server catch blocks is the
 * same class, and 0 is kept for a normal return.
 */
package com.sun.rmi2rpc.gen;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class AnalysedTwoWayMethod extends AnalysedMethod {
    private boolean isRMI;
    /**
     * Declared exception types, kept from the constructor and filtered again in analyse.
     */
    private Class[] javaExceptions;
    private Class javaReturnType;
    /**
     * Analysed exception types, empty until analyse runs; being sorted, their iteration order (and
     * so each exception's wire number) is the same in every generator.
     */
    private SortedSet exceptions = new TreeSet();
    private AnalysedClass returnType;
    private static final String exceptionVar = "exception";
    /**
     * Set while addToHash adds the return and exception part, so a nested addToHash on this same
     * object adds only the superclass part.
     */
    private boolean hashing;
    
    /**
     * java.lang.RemoteException's Class, shared by all instances and loaded on first use.
     */
    static Class remoteExceptionClass;
    
    AnalysedTwoWayMethod(Method method, int id, String jName, boolean isRMI) 
	throws Bad
    {
	super(method, id, jName, isRMI);
	this.isRMI = isRMI;
	
	// Save exception and return types, and examine them later
	javaExceptions = method.getExceptionTypes();
	for (int i = 0; i < javaExceptions.length; i++)
	    // RemoteException is only analysed for RMI interfaces
	    if (isRMI || !javaExceptions[i].equals(remoteExceptionClass == null
		      ?(remoteExceptionClass = loadClass("java.rmi.RemoteException"))
		      :remoteExceptionClass))
		Main.analyseClass(javaExceptions[i]);
	
	// The return type, void included, is handed to Main.analyseClass here; analyse fetches its
	// AnalysedClass again later.
	javaReturnType = method.getReturnType();
	Main.analyseClass(javaReturnType);
    }
    
    /**
     * Runs the superclass parameter checks, then resolves the return type and exceptions. It
     * throws Bad if the return type cannot be transmitted or constructed. It also throws Bad if
     * checkArgsAreLocallyConstructible is set and an exception cannot be constructed.
     */
    void analyse(boolean checkArgsAreLocallyConstructible, boolean tryRevive)
	throws Bad
    {
	super.analyse(checkArgsAreLocallyConstructible, tryRevive);
	
	// returnType
	returnType = Main.analyseClass(javaReturnType);
	
	if (!returnType.isTransmissible())
	    throw new Bad("Remote method `" + this + "' returns RMI-incompatible type "
			  + returnType + " (" + returnType.whyNotTransmissible() + ")");
	
	if (!returnType.isConstructible())
	    throw new Bad("Remote method `" + this + "' returns non-constructible type "
			  + returnType + " (" + returnType.whyNotConstructible() + ")");
	
	// exceptions
	for (int i = 0; i < javaExceptions.length; i++) {
	    // Same filter as the constructor: for a non-RMI interface a declared RemoteException is
	    // dropped, so a method throwing only that gets no exception cases.
	    if (isRMI || !javaExceptions[i].equals(remoteExceptionClass == null
						   ?(remoteExceptionClass = loadClass("java.rmi.RemoteException"))
						   :remoteExceptionClass))
	    {
		AnalysedClass ex = Main.analyseClass(javaExceptions[i]);
		// A TreeSet ignores an exception that compares equal to one already present.
		exceptions.add(ex);
	    }
	}
	
	if (checkArgsAreLocallyConstructible)
	    for (Iterator it = exceptions.iterator(); it.hasNext();) {
		AnalysedClass ex = (AnalysedClass) it.next();
		if (!ex.isConstructible())
		    throw new Bad("Remote method `" + this + "' throws non-constructible exception "
				  + ex + " (" + ex.whyNotConstructible() + ")");
	    }
    }
    
    
    /**
     * Returns null when nothing is thrown, since rpcReturnTypeString then uses the plain return
     * type. Otherwise it emits one constant per outcome and a union switching on it. With prefix
     * P, rpcMethodName() giving foo and one exception typed X, this yields const Pfoo_OK = 0;
     * const Pfoo_X = 1; and union arms result_OK and X result_X.
     */
    String rpcDefineString(String exceptionNamePrefix, int exceptionNamePostfix) {
	int n = exceptions.size();
	if (n == 0)
	    return null;
	
	StringBuffer b = new StringBuffer();
	
	// Index 0 is the normal return; indexes 1 to n follow the sorted exception order.
	String[] ids = new String[n+1];
	String[] rpcNames = new String[n+1];
	
	ids[0] = "OK";
	{
	    Iterator it = exceptions.iterator();
	    for (int i = 1; i <= n; i++) {
		AnalysedClass ex = (AnalysedClass) it.next();
		ids[i] = ex.rpcTypeString();
	    }
	    Global.assert_(!it.hasNext());
	}
	
	for (int i = 0; i <= n; i++)
	    rpcNames[i] = exceptionNamePrefix + rpcMethodName() + "_" + ids[i];
	
	for (int i = 0; i <= n; i++)
	    b.append("const ")
		.append(rpcNames[i]).append(" = ").append(i).append(";")
		    .append("\n");
	
	// The union is named prefix, postfix, underscore, method name, then _result, so prefix P and
	// postfix 3 give P3_foo_result.
	b.append("union ").append(rpcReturnTypeString(exceptionNamePrefix + exceptionNamePostfix + "_"));
	b.append(" switch (int result) {").append("\n");
	Iterator exIt = exceptions.iterator();
	for (int i = 0; i <= n; i++) {
	    b.append("case ").append(rpcNames[i]).append(":").append("\n");
	    // Arm 0 describes the return type and each later arm the next exception; a void type gets
	    // a void arm.
	    AnalysedClass ex = i == 0 ? returnType : (AnalysedClass) exIt.next();
	    if (ex.isVoid())
		b.append("void").append(";").append("\n");
	    else 
		b.append(ex.rpcTypeString()).append(" result_").append(ids[i]).append(";")
		    .append("\n");
	}
	Global.assert_(!exIt.hasNext());
	b.append("};");
	
	return b.toString();
    }
    
    
    String rpcReturnTypeString(String exceptionNamePrefix) {
	if (exceptions.isEmpty())
	    return returnType.rpcTypeString();
	else
	    return exceptionNamePrefix + rpcMethodName() + "_result";
    }
    
    boolean isVoid() {
	return returnType.isVoid();
    }
    
    boolean isOneWay() {
	return false;
    }
    
    String javaReturnTypeString() {
	return returnType.javaTypeString();
    }
    
    
    
    
    /**
     * Declares the local that the reply code stores a decoded exception in: its exact type for one
     * exception, Throwable for several, nothing for none.
     */
    String javaClientMethodStartString() {
	final String excVar = exceptionVar;
	switch (exceptions.size()) {
	  case 0:
	    return "";
	  case 1: {
	    AnalysedClass type = (AnalysedClass) exceptions.first();
	    return (type.javaTypeString()) + ' ' + excVar + ';' + '\n';
	  }
	  default:
	    return "Throwable " + excVar + ';' + '\n';
	}
    }
    
    /**
     * The generated code reads the reply. With exceptions it first reads the outcome number and
     * returns the value for 0. For 1 to n it stores the decoded exception and breaks, and for any
     * other number it throws UnexpectedException. endCall is emitted before the return and again
     * after the switch, so both the value path and the exception paths end the call.
     */
    String javaClientGetReplyString(String tryConstruct) {
	StringBuffer b = new StringBuffer();
	String replyEnd = "rpcStubCalls.endCall(rpcClient, " + tryConstruct + ");" + '\n';
	
	final String msgVar = "xin";
	final String excVar = exceptionVar;
	
	b.append("XdrInputStream ").append(msgVar).append(" = ").append(tryConstruct)
	    .append(".getReply();").append("\n").append("\n");
	
	final boolean exceptable = !exceptions.isEmpty();
	
	if (exceptable)
	    b.append("int result").append(" = ").append(msgVar).append(".readInt();").append("\n")
		.append("switch (result) {").append("\n")
		    .append("case ").append(0).append(":").append("\n");
	
	if (returnType.isVoid())
	    b.append(replyEnd).append("return;").append('\n');
	else
	    b.append(returnType.javaTypeString()).append(" value;").append('\n')
		.append(returnType.xdrReadString(msgVar, "value", null))
		    .append(replyEnd).append("return").append(" value;").append('\n');
	
	// Exception cases
	if (exceptable) {
	    // Numbering starts at 1 to match the rpcDefineString constants and the server's writeInt
	    // values.
	    int ei = 1;
	    for (Iterator it = exceptions.iterator(); it.hasNext(); ) {
		AnalysedClass ex = (AnalysedClass) it.next();
		b.append("case ")
		    .append(ei).append(":").append("\n")
			.append("{").append('\n')
			    .append(ex.javaTypeString()).append(" ex").append(";").append('\n')
				.append(ex.xdrReadString(msgVar, "ex", null))
				    .append(excVar).append(" = ").append("ex;").append('\n')
				        .append('}').append('\n')
					    .append("break;").append('\n');
		++ei;
	    }
	    
	    b.append("default:").append('\n')
		.append("throw new UnexpectedException(Integer.toString(result));").append('\n')
		    .append('}').append('\n')
			.append(replyEnd);
	}
	
	return b.toString();
    }
    
    /**
     * Throws the stored exception after the reply code. With several exceptions, every one but the
     * last is guarded by instanceof and the last is thrown by cast, so A and B give if (exception
     * instanceof A) throw (A) exception; throw (B) exception;.
     */
    String javaClientMethodEndString() {
	final String excVar = exceptionVar;
	int n = exceptions.size();
	switch (n) {
	  case 0:
	    return "";
	  case 1:
	    return ("throw " + excVar + ';' + '\n');
	  default: {
	    AnalysedClass[] a = new AnalysedClass[n];
	    exceptions.toArray(a);
	    StringBuffer b = new StringBuffer();
	    for (int i = 0; i < a.length; i++) {
		AnalysedClass ex = a[i];
		if (i+1 < a.length)
		    b.append("if (").append(excVar).append(" instanceof ").append(ex.javaTypeString()).append(')')
			.append('\n');
		b.append("throw (").append(ex.javaTypeString()).append(')').append(' ')
		    .append(excVar).append(';').append('\n');
	    }
	    return b.toString();
	}
      }
    }
    
    
    /**
     * Builds an anonymous RpcProcedure whose call method decodes the parameters, invokes the
     * method and writes the reply. With exceptions, the call sits in a try and the result is
     * preceded by writeInt(0). Each catch writes its number and the exception; each emitted }
     * catch closes the block before it.
     */
    String javaServerMethodString(String methodNamePrefix) {
	StringBuffer b = new StringBuffer();
	b.append("new RpcProcedure() {\n").
	    append("public void call(RpcConnection conn, XdrInputStream xin, XdrOutputStream xout) throws IOException {\n");
	
	b.append(javaServerMethodGetParamsString("xin", methodNamePrefix, "conn"));
	
	final boolean exceptable = !exceptions.isEmpty();
	if (exceptable) b.append("try {\n");
	if (!isVoid()) b.append(returnType.javaTypeString()).append(" result = ");
	
	b.append(javaServerMethodCallString());
	
	if (exceptable)
	    b.append("xout.writeInt(0);").append(" // no exception").append("\n");
	
	if (!isVoid())
	    b.append(returnType.xdrWriteString("xout", "result"));
	
	if (exceptable) {
	    int ei = 1;
	    for (Iterator it = exceptions.iterator(); it.hasNext(); ) {
		AnalysedClass ex = (AnalysedClass) it.next();
		b.append("} catch (").append(ex.javaTypeString()).append(" e) {").append("\n")
		    .append("xout").append(".writeInt(").append(ei).append(");").append("\n")
			.append(ex.xdrWriteString("xout", "e"));
		++ei;
	    }
	    b.append("}").append("\n");
	}
	
	// Closes the call method and then the anonymous class.
	b.append("}\n}\n");
	
	return b.toString();
    }
    
    /**
     * Parameter classes go to argClasses; the return type and every exception go to resultClasses.
     */
    void referencedAnalysedClasses(Set argClasses, Set resultClasses) {
	referencedParamAnalysedClasses(argClasses);
	resultClasses.add(returnType);
	for (Iterator it = exceptions.iterator(); it.hasNext();)
	    resultClasses.add(it.next());
    }
    
    /**
     * After the superclass part, adds ':' and the return type, then 'E' and each exception in
     * sorted order.
     */
    void addToHash(Hasher hasher) {
	super.addToHash(hasher);
	if (!hashing) {
	    hashing = true;
	    hasher.add(':');
	    returnType.addToHash(hasher);
	    hasher.add('E');
	    for (Iterator it = exceptions.iterator(); it.hasNext(); ) {
		AnalysedClass ex = (AnalysedClass) it.next();
		ex.addToHash(hasher);
	    }
	    hashing = false;
	}
    }
    
    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so the lazy lookups can sit
     * inside expressions.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
}
