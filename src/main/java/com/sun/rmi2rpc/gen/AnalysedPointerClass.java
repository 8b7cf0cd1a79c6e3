/*
 * Wraps a nullable type as an optional XDR pointer. The writer emits the int 0 for null, or 1
 * followed by the pointee's own encoding, and the reader tests that int and delegates to the
 * pointee only when it is nonzero.
 */
package com.sun.rmi2rpc.gen;

import java.util.Collections;
import java.util.Set;

class AnalysedPointerClass extends AnalysedClass {
    private AnalysedClass pointerTo;
    
    /**
     * Precondition: the wrapped Java type must be able to hold null, because null is what the 0
     * discriminant stands for.
     */
    AnalysedPointerClass(AnalysedClass to) throws Bad {
        assert_(to.javaTypeCanBeNull());
        pointerTo = to;
    }

    public String toString() { return pointerTo.toString() + "*"; }
    public String javaTypeString() { return pointerTo.javaTypeString(); }

    public String rpcDefineString() { return null; }
    /**
     * Example: a pointee whose RPC type is foo gives foo*.
     */
    public String rpcTypeString() { return pointerTo.rpcTypeString() + "*"; } 
    public Set rpcReferencedClassSet() { return Collections.singleton(pointerTo); }
    public String rpcDefineConstantString(Object constant) { return null; }
    
    /**
     * The '*' prefix keeps a pointer's hash apart from the hash of its bare pointee type.
     */
    public void addToHash(Hasher h) { h.add('*'); pointerTo.addToHash(h); }

    public String xdrWriteString(String o_s, String val) {
        StringBuffer r = new StringBuffer();
        r.append("if (").append(val).append(" == null)\n");
        r.append(o_s).append(".writeInt(0);\n");
        r.append("else {\n");
        r.append(o_s).append(".writeInt(1);\n");
        r.append(pointerTo.xdrWriteString(o_s, val));
        r.append("}\n");
        return r.toString();
    }
    public String xdrReadString(String i_s, String val, String rpcconnvarname) {
        StringBuffer r = new StringBuffer();
        r.append("if (").append(i_s).append(".readInt() == 0)\n");
        r.append(val).append(" = null;\n");
        r.append("else {\n");
        r.append(pointerTo.xdrReadString(i_s, val, rpcconnvarname));
        r.append("}\n");
        return r.toString();
    }
    public Set xdrMayIncludeSet() { return Collections.singleton(pointerTo); }
    /**
     * Example: foo becomes foo_p, so pointer types get their own names when used in array names.
     */
    public String rpcTypeStringInArrayName() { return pointerTo.rpcTypeStringInArrayName() + "_p"; }
}
