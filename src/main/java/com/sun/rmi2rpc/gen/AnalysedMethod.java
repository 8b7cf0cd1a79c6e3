/*
 * Models one remote interface method being turned into an RPC procedure, and generates the
 * procedure's XDR definition line and the Java client and server code for it. The constructor
 * checks that the method declares RemoteException and analyses its parameter types. analyse() then
 * fills params, which procedureString, addToHash, javaOutputHeader and all the client and server
 * generators read, so it must run before any of them. make chooses the one-way or two-way
 * subclass, and that subclass supplies everything that depends on the return type.
 */
package com.sun.rmi2rpc.gen;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

abstract class AnalysedMethod extends Global {
        
    private String rpcMethodName;
    private boolean isRMI;      // i.e. calls pass a remote object reference first
    private int procedureNumber;
    /**
     * Stays null until analyse() runs; slot i holds the analysed type of Java parameter i, which
     * generated code names p(i+1).
     */
    private AnalysedClass[] params;
    private Method javaMethod;

    /**
     * Set only while this method's parameters are being hashed, so that a cycle leading back here
     * stops instead of recursing forever.
     */
    private boolean hashing;

    /**
     * Orders by name, then parameter count, then each parameter type name in turn; e.g. f(int)
     * sorts before f(int, long) through the count difference, -1. Return types and declaring
     * classes are ignored, so equals treats same-signature methods from different interfaces as
     * equal.
     */
    static Comparator methodCompare = new Comparator() {
        public int compare(Object o1, Object o2) {
            Method m1 = (Method) o1;
            Method m2 = (Method) o2;
            int c;
            c = m1.getName().compareTo(m2.getName());
            if (c != 0) return c;
            Class[] params1 = m1.getParameterTypes();
            Class[] params2 = m2.getParameterTypes();
            c = params1.length - params2.length;
            if (c != 0) return c;
            for(int i=0; i<params1.length; i++) {
                c = params1[i].getName().compareTo(params2[i].getName());
                if (c != 0) return c;
            }
            return 0;
        }
    };

    /**
     * Resolved lazily by the constructor the first time it is needed and then reused.
     */
    static Class remoteExceptionClass;
    
    AnalysedMethod(Method m, int procN, String name, boolean _isRMI) throws Bad {
        javaMethod = m;
        rpcMethodName = name;
        procedureNumber = procN;
        isRMI = _isRMI;

        // Passes if some declared exception is RemoteException or a superclass of it, such as
        // IOException or Exception; declaring only a subclass of RemoteException does not pass.
        boolean remExcepHandled = false;
        Class[] excepts = m.getExceptionTypes();
        for(int i=0; i<excepts.length; i++)
            if (excepts[i].isAssignableFrom(remoteExceptionClass == null ?
                      (remoteExceptionClass = classForName("java.rmi.RemoteException")) : remoteExceptionClass))
                remExcepHandled = true;
        if (! remExcepHandled)
            throw new Bad("Remote method `"+methodString(m)+
                          "' does not declare exception "+(remoteExceptionClass == null ?
                            (remoteExceptionClass = classForName("java.rmi.RemoteException")) : remoteExceptionClass));

        // The analysed results are discarded here; analyse() asks Main.analyseClass for them
        // again.
        Class[] params = m.getParameterTypes();
        for(int i=0; i<params.length; i++)
            Main.analyseClass(params[i]);
    }

    static AnalysedMethod make(Method m, int procN, String name, boolean _isRMI) throws Bad {
        // Uses exact equality, so only a return type that is the one-way marker class itself gives
        // a one-way method.
        if (m.getReturnType().equals(JAVA_ONEWAY_CLASS))
            return new AnalysedOneWayMethod(m,procN,name,_isRMI);
        else
            return new AnalysedTwoWayMethod(m,procN,name,_isRMI);
    }

    /**
     * Fills params in order and throws Bad at the first parameter that cannot be transmitted, or
     * cannot be constructed when requireConstructible is set; after such a throw, params holds an
     * array whose later slots are null.
     */
    void analyse(boolean ignoreLength, boolean requireConstructible) throws Bad {
        Class[] ps = javaMethod.getParameterTypes();
        params = new AnalysedClass[ps.length];
        for(int i=0; i<ps.length; i++) {
            AnalysedClass p = Main.analyseClass(ps[i]);
            if (!p.isTransmissible())
                throw new Bad("Remote method `"+methodString(javaMethod)+
                              "' has parameter of RMI-incompatible type "+p+
                              " ("+p.whyNotTransmissible()+")");
            if (requireConstructible && !p.isConstructible())
                throw new Bad("Remote method `"+methodString(javaMethod)+
                              "' has parameter of non-constructible type "+p+
                              " ("+p.whyNotConstructible()+")");
            params[i] = p;
        }
    }

    public String toString() { return methodString(javaMethod); }

    int getProcedureNumber() { return procedureNumber; }

    abstract String rpcDefineString(String modulev, int versionN);

    abstract String rpcReturnTypeString(String modulevn);

    abstract String javaReturnTypeString();

    abstract boolean isVoid();

    abstract boolean isOneWay();

    abstract String javaClientGetReplyString(String rpcCallName);

    abstract String javaClientMethodStartString();

    abstract String javaClientMethodEndString();

    abstract String javaServerMethodString(String callName);

    abstract void referencedAnalysedClasses(Set s, Set c);

    String rpcMethodName() { return rpcMethodName; }

    /**
     * Example: modulev "m_", versionN 1, name "get", isRMI and one int parameter gives "<return
     * type for m_1_> m_get(remote_object remote_this, int) = <procedureNumber>". Parameters appear
     * as types only, with no names.
     */
    String procedureString(String modulev, int versionN) {
        StringBuffer b = new StringBuffer();
        b.append(rpcReturnTypeString(modulev+versionN+"_")).append(" ").
          append(modulev).append(rpcMethodName()).append("(");
        boolean sep = false;
        if (isRMI) {
            b.append("remote_object remote_this");
            sep = true;
        }
        for(int i=0; i<params.length; i++) {
            // sep puts a comma before every item except the first, whether that first item is
            // remote_this or p1.
            if (sep) b.append(", "); sep = true;
            b.append(params[i].rpcTypeString());
        }
        b.append(") = ").append(procedureNumber);
        return b.toString();
    }

    /**
     * If this method is reached again while its own parameters are being hashed, it adds only '*'
     * and the Java name. The hash covers the RPC name and parameter types but not the procedure
     * number or the return type.
     */
    void addToHash(Hasher hasher) {
        if (hashing) {
            hasher.add('*');
            hasher.add(javaMethod.getName());
            return;
        }
        hashing = true;

        hasher.add('M');
        hasher.add(rpcMethodName());

        for(int i=0; i<params.length; i++)
            params[i].addToHash(hasher);

        hashing = false;
    }

    String javaOutputHeader() {
             /*
              * DOESN'T do { at the end!
              */

        Method m = javaMethod;

        StringBuffer b = new StringBuffer();

        b.append("public ").append(javaReturnTypeString()).append(" ").
          append(m.getName()).append("(");

        for(int i=0; i<params.length; i++) {
            if (i > 0) b.append(", ");
            // Parameters are named p1..pN, the names that forwardString, xdrWriteParamsString and
            // the server code also use.
            b.append(params[i].javaTypeString()).append(" ").append("p").append(i+1);
        }

        b.append(")");

        Class[] rem = m.getExceptionTypes();
        // Holds because the constructor rejects any method that declares no exception compatible
        // with RemoteException.
        assert_(rem.length > 0);

        b.append(" throws ");
        for(int i=0; i<rem.length; i++) {
            if (i > 0) b.append(", ");
            b.append(uninner(rem[i].getName()));
        }

        return b.toString();
    }

    /**
     * Example: a method run with two parameters gives "run(p1, p2)".
     */
    String forwardString() {
        StringBuffer b = new StringBuffer();
        b.append(javaMethod.getName()).append("(");
        for(int i=1; i<=params.length; i++) {
            if (i>1) b.append(", ");
            b.append("p").append(i);
        }
        b.append(")");
        return b.toString();
    }

    /**
     * The generated method loops: it opens a call, writes the parameters, and then lets the
     * subclass read the reply or return. On any Throwable it asks callFailed whether to retry; if
     * so it starts again, and otherwise it wraps the failure in FatalRpcException.
     */
    String javaClientOutputString(int wrapWidth, int indentUnit) {
        StringBuffer r = new StringBuffer();

        r.append(javaOutputHeader()).append(" {\n");

        r.append("while (true) {\n");

        r.append(javaClientMethodStartString());

        // Starts as null so that the catch block can still pass rpcCall to callFailed when newCall
        // itself threw.
        r.append("RpcCall ").append("rpcCall").append(" = null;\n");
        r.append("try {\n");

        r.append("rpcCall").append(" = rpcStubCalls.newCall(rpcClient, ").
          append(TYPE_CODE_FIELD).
          append(", ").append(VERSION_CODE_FIELD).append(", ").
          append(procedureNumber).append(", ").append(isOneWay()).append(");\n");

        r.append("XdrOutputStream ").append("xout").
          append(" = ").append("rpcCall").append(".start();\n");

        r.append(xdrWriteParamsString("xout")).append("\n");

        r.append(javaClientGetReplyString("rpcCall"));

        r.append("} catch (Throwable t) {\n");

        r.append("boolean retry =\n");

        r.append("rpcStubCalls.callFailed(rpcClient, ").append("rpcCall").append(", ").
          append("t, (t instanceof RpcException));\n");

        r.append("if (retry)\n");

        r.append("continue;\n");

        r.append("throw new FatalRpcException(\"RpcClientCall failed to handle\",").
          append(" t);\n");

        r.append("}\n");
        r.append(javaClientMethodEndString());
        r.append("}\n");
        r.append("}\n");

        return r.toString();
    }

    /**
     * Write order is the remote reference first (only when isRMI), then p1..pN. The server reader
     * must use this same order.
     */
    private String xdrWriteParamsString(String stream_name) {
        StringBuffer r = new StringBuffer();
        if (isRMI)
            r.append(remoteObjectClass.xdrWriteString(stream_name, "getRemoteReference()"));
        for(int i=0; i<params.length; i++)
            r.append(params[i].xdrWriteString(stream_name, "p"+(i+1)));
        return r.toString();
    }

    /**
     * Mirrors xdrWriteParamsString: it declares and reads remoteThis and converts it to impl only
     * when isRMI, then declares and reads p1..pN in order.
     */
    String javaServerMethodGetParamsString(String stream_name, String implclassname,
                                         String rpcconnvarname) {

        StringBuffer r = new StringBuffer();
        if (isRMI) {
            r.append(remoteObjectClass.javaTypeString()).append(" remoteThis;\n");
            r.append(remoteObjectClass.xdrReadString(stream_name, "remoteThis", rpcconnvarname));
            r.append(implclassname).append(" impl = convertRemote(remoteThis);\n");
        }
        AnalysedClass ac;
        String paramname;
        for(int i=0; i<params.length; i++) {
            ac = params[i];
            paramname = "p"+(i+1);
            r.append(ac.javaTypeString()).append
              (" ").append(paramname).append(";\n");
            r.append(ac.xdrReadString(stream_name, paramname, rpcconnvarname));
        }
        return r.toString();
    }

    String javaServerMethodCallString() {
        StringBuffer r = new StringBuffer();
        r.append("impl.").append(javaMethod.getName()).append("(");
        for(int i=1; i<=params.length; i++) {
            if (i>1) r.append(", ");
            r.append("p").append(i);
        }
        r.append(");\n");
        return r.toString();
    }

    void referencedParamAnalysedClasses(Set s) {
        s.addAll(Arrays.asList(params));
    }

    /**
     * Equality goes through methodCompare, so two distinct Method objects with the same name and
     * parameter type names are equal.
     */
    public boolean equals(Object anyother) {
        if (! (anyother instanceof AnalysedMethod))
            return super.equals(anyother);
        
        AnalysedMethod them = (AnalysedMethod) anyother;
        return methodCompare.compare (this.javaMethod, them.javaMethod) == 0;
    }
    
    /**
     * Agrees with equals because equal methods share their name and parameter names. XOR ignores
     * parameter order, and repeated types cancel out, so f(int, int) hashes like a call named f
     * with no parameters.
     */
    public int hashCode() {
        int r;
        r = javaMethod.getName().hashCode();
        Class[] params = javaMethod.getParameterTypes();
        for (int i = 0; i<params.length; i++)
            r ^= params[i].getName().hashCode();
        return r;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so that the constructor's inline
     * lookups need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ce) {
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }
}
