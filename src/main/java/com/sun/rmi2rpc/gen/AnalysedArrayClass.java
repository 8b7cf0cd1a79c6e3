/*
 * Describes a Java array type while generating RPC definitions and XDR code. The nested factory
 * accepts classes that Main.isArrayClass accepts. It analyses the component type first. During
 * pass 1 of analyse, arrayOf is filled in, and every later method delegates to it, adding one "[]"
 * or "_array" level. Any method that reads arrayOf assumes pass 1 has already run.
 */
package com.sun.rmi2rpc.gen;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Set;

class AnalysedArrayClass
    extends AnalysedClass
{
    private static class Factory
        extends AnalysedClassFactory
    {
        public String classKind()
        {
            return "an array";
        }

        /**
         * Returns null when the class is accepted; any non-null string means this factory does not
         * handle it.
         */
        public String whyNot(Class javaClass)
        {
            return (Main.isArrayClass(javaClass) ? null : "");
        }

        public AnalysedClass analyse(Class javaClass)
            throws Bad
        {
            Global.assert_(Main.isArrayClass(javaClass));
            Main.analyseClass(javaClass.getComponentType());
            return new AnalysedArrayClass(javaClass);
        }
    }

    static AnalysedClassFactory factory = new Factory();


    private AnalysedArrayClass(Class javaClass)
    {
        this.javaClass = javaClass;
    }

    public boolean analyse(int pass, boolean needed, boolean transmissible)
        throws Bad
    {
        // Only pass 1 does any work. The result is always false, whatever the pass.
        switch (pass) {
            case 1:
                arrayOf = Main.analyseClass(javaClass.getComponentType());
                break;
        }
        return false;
    }

    public String toString()
    {
        return arrayOf + "[]";
    }

    public String javaTypeString()
    {
        return arrayOf.javaTypeString() + "[]";
    }

    public String javaNewArrayString(String lengthString)
    {
        // The new level goes after the element's brackets. For int[][], with arrayOf standing for
        // int[], the element gives "new int[n]" and this returns "new int[n][]", so only the outer
        // dimension gets a length.
        return arrayOf.javaNewArrayString(lengthString) + "[]";
    }

    public String rpcTypeString()
    {
        return arrayOf.rpcTypeStringInArrayName() + "_array";
    }

    public Set rpcReferencedClassSet()
    {
        return Collections.singleton(arrayOf);
    }

    /**
     * Returns null when the component type is unknown, when the array is empty, or when any
     * element cannot be rendered. For int[]{1, 2}, with elements rendering as "1" and "2", the
     * result is "{1, 2}".
     */
    public String rpcDefineConstantString(Object v)
    {
        if (arrayOf == null) {
            return null;
        }
        int length = Array.getLength(v);
        if (length == 0) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        result.append("{");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                result.append(", ");
            }
            String sub = arrayOf.rpcDefineConstantString(Array.get(v, i));
            if (sub == null) {
                return null;
            }
            result.append(sub);
        }
        result.append("}");
        return result.toString();
    }

    public String whyNotConstructible()
    {
        AnalysedClass base = arrayOf;
        // Strips every array level, so int[][][] is judged by int alone.
        while (base instanceof AnalysedArrayClass) {
            AnalysedArrayClass ac = (AnalysedArrayClass) base;
            base = ac.arrayOf;
        }
        String subReason = base.whyNotConstructible();
        return (subReason != null ? "base type " + subReason : null);
    }
    
    public String rpcDefineString()
    {
        // The "<>" declares a variable-length XDR array of the element type, named by
        // rpcTypeString, for example "int_array".
        return "typedef " + arrayOf.rpcTypeStringAsArrayElement() + " " +
            rpcTypeString() + "<>;\n";
    }

    public void addToHash(Hasher hasher)
    {
        // The '[' prefix keeps int[] from hashing like int, and it is added once per nesting
        // level.
        hasher.add('[');
        arrayOf.addToHash(hasher);
    }

    public String xdrWriteString(String xout, String objectName)
    {
        return arrayOf.xdrWriteArrayString(xout, objectName);
    }

    public String xdrReadString(String xin, String objectName,
                                String enclosingObjectName)
    {
        return arrayOf.xdrReadArrayString(xin, objectName,
                                          enclosingObjectName);
    }

    public String javaXdrString()
    {
        // An array's Java name cannot name a class; the XDR class of the
        // type that holds the array reads and writes it.
        return null;
    }

    public Set xdrMayIncludeSet()
    {
        return Collections.singleton(arrayOf);
    }

    private Class javaClass;
    private AnalysedClass arrayOf;
}
