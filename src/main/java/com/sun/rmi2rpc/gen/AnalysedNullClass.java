/*
 * Shared placeholder type whose operations, apart from rpcDefineConstantString, all trip
 * assert_(false), so it is meant never to reach code generation; even toString goes through the
 * asserting javaTypeString.
 */
package com.sun.rmi2rpc.gen;

import java.util.Set;

class AnalysedNullClass extends AnalysedClass {
    private static AnalysedNullClass instance = new AnalysedNullClass();

    
    /**
     * Ignores its argument and always returns the single shared instance.
     */
    static AnalysedNullClass make(Class j) {
        return instance;
    }

    public String rpcDefineString() {
        assert_(false);
        return null;
    }

    public String rpcTypeString() {
        assert_(false);
        return null;
    }

    public Set rpcReferencedClassSet() {
        assert_(false);
        return null;
    }

    public String rpcDefineConstantString(Object constant) {
        return null;
    }
    
    public String javaTypeString() {
        assert_(false);
        return null;
    }
    
    public String toString() { return javaTypeString(); }

    public String whyNotConstructible() {
        assert_(false);
        return null;
    }

    public String xdrWriteString(String o_s, String val) {
        assert_(false);
        return null;
    }

    public String xdrReadString(String i_s, String val, String rpcconnvarname) {
        assert_(false);
        return null;
    }

    public void addToHash(Hasher h) { assert_(false); }
}
