/*
 * Handles a method whose return type is the one-way marker class. The client sends the call and
 * returns at once with a marker built from the call's transaction id, and the server procedure
 * reads the parameters and invokes impl without sending a reply.
 */
package com.sun.rmi2rpc.gen;

import java.lang.reflect.Method;
import java.util.Set;

class AnalysedOneWayMethod extends AnalysedMethod {
    
    /**
     * Kept separately from the superclass field of the same name, and filled by this class's own
     * lookup on first use.
     */
    static Class remoteExceptionClass; /* java.rmi.RemoteException, resolved
                                          on first use */
    
    AnalysedOneWayMethod(Method m, int procN, String name, boolean isRMI) throws Bad {
        super(m,procN,name,isRMI);
        // Runs after the superclass check, which has already required at least one
        // RemoteException-compatible exception. Here every declared exception must be
        // RemoteException or a superclass of it; e.g. IOException passes, while
        // IllegalStateException throws Bad.
        Class[] excepts = m.getExceptionTypes();
        for (int i=0; i<excepts.length; i++) {
            if (! excepts[i].isAssignableFrom(remoteExceptionClass == null ?
                     (remoteExceptionClass = classForName("java.rmi.RemoteException")) : remoteExceptionClass))
                throw new Bad("One-way method " + "declares exception other than "+
                              (remoteExceptionClass == null ?
                                (remoteExceptionClass = classForName("java.rmi.RemoteException")) : remoteExceptionClass)+
                              ": "+methodString(m)+": "+excepts[i]);
        }
    }
    
    /**
     * Null means a one-way method needs no extra RPC type definition for its return value.
     */
    String rpcDefineString(String modulev, int versionN) { return null; }

    String rpcReturnTypeString(String modulevn) { return "oneway"; }

    String javaReturnTypeString() { return JAVA_ONEWAY_CLASS.getName(); }

    boolean isVoid() { return true; }

    boolean isOneWay() { return true; }
    
    String javaClientMethodStartString() {
        return "";
    }
    
    String javaClientMethodEndString() {
        return "";
    }
    
    /**
     * Ends the call without reading any reply stream, then returns a new marker object that
     * carries rpcCall.getXId().
     */
    String javaClientGetReplyString(String rpcCallName) {
        StringBuffer r = new StringBuffer();
        r.append("rpcStubCalls.endCall(rpcClient, ").append(rpcCallName).append(");\n");
        r.append("return new ").append(javaReturnTypeString()).append("(").
          append(rpcCallName).append(".getXId());\n");
        return r.toString();
    }
    
    String javaServerMethodString(String _x_s) {
        StringBuffer r = new StringBuffer();
        
        r.append("new OneWayRpcProcedure() {\n");
        r.append("public void call(RpcConnection conn, XdrInputStream xin) throws IOException {\n").
          append(javaServerMethodGetParamsString("xin", _x_s, "conn")).
          append(javaServerMethodCallString()).
          append("}\n}\n");
        
        return r.toString();
    }
    
    /**
     * Only parameter types are collected; the second set is left untouched because there is no
     * return type to add.
     */
    void referencedAnalysedClasses(Set s, Set a) {
        referencedParamAnalysedClasses(s);
    }
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ce) {
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }
}
