package com.sun.rmi2rpc.gen;

import java.lang.reflect.Method;

/*
 * This contains global data/procedures used throughout this program.
 */
public class Global {
    static final String RPC_PACKAGE = "com.sun.rmi2rpc.rpc";

    static final String RMIRPC_PACKAGE = "com.sun.rmi2rpc";

    /*
     * The algorithm used to compute hash values.
     */
    static final String MESSAGE_DIGEST_ALGORITHM = "MD5";

    /*
     * The name of the RPC type used to hold RMI remote object references.
     */
    static final String RPC_REMOTE_OBJECT_TYPE = "remote_object";

    /*
     * Names of static fields in generated RPC server and client classes.
     */
    static final String TYPE_CODE_FIELD = "TYPE_CODE";
    static final String VERSION_CODE_FIELD = "VERSION_CODE";
    static final String PROCEDURES_FIELD = "PROCEDURES";
    static final String STATIC_INTERFACE_FIELD = "STATIC_INTERFACE";

    /*
     * Default suffixes of class names for generated RPC clients, servers
     * and XDR classes.
     */
    static final String DEFAULT_RPC_CLIENT_SUFFIX = "Stub";
    static final String DEFAULT_RPC_SERVER_SUFFIX = "Serv";
    static final String DEFAULT_XDR_SUFFIX = "Xdr";

    /*
     * Default pattern mapping .x file names to include file names.
     */
    static final String DEFAULT_RPC_INCLUDE_PATTERN = "(.*).x={1}.h";

    static final Class JAVA_REMOTE_OBJECT_CLASS =
        com.sun.rmi2rpc.Rmi2RpcReference.class;
    static final Class JAVA_TYPE_CODE_CLASS =
        com.sun.rmi2rpc.TypeCode.class;
    static final Class JAVA_RMI_REMOTE_CLASS =
        java.rmi.Remote.class;
    static final Class JAVA_SINGLETON_REMOTE_CLASS =
        com.sun.rmi2rpc.SingletonRemote.class;
    static final Class JAVA_ONEWAY_CLASS =
        com.sun.rmi2rpc.OneWay.class;
    static final Class JAVA_RMI2RPC_STUB_CLASS =
        com.sun.rmi2rpc.Rmi2RpcStub.class;
    static final Class JAVA_RPC_STUB_CLASS =
        com.sun.rmi2rpc.RpcStub.class;
    static final Class JAVA_RPC_STUB_CALLS_CLASS =
        com.sun.rmi2rpc.RpcStubCalls.class;
    static final Class JAVA_RPC_CLIENT_CLASS =
        com.sun.rmi2rpc.rpc.RpcClient.class;

    /*
     * This is the (nominal) width in columns that most generated code lines
     * should be limited to.
     */
    static final int WRAP_WIDTH = 79;

    /*
     * This is the amount to indent generated code at each level of block
     * nesting.
     */
    static final int INDENT = 4;

    /*
     * The maximum number of configuration files allowed.
     */
    static final int MAX_CONFIG_FILES = 100;

    /*
     * This is the maximum number of levels up the configuration file heirarchy
     * from which to show errors.
     */
    static final int SHOW_CONFIG_DEPTH = 3;

    /*
     * This is the AnalysedClass for Remote.  It is initially null.
     */
    static AnalysedClass remoteObjectClass = null;

    static boolean noexceptionarg = false;

    /*
     * This is the default ClassLoader used when loading non-system classes.
     */
    private static final ClassLoader defaultClassLoader =
        Global.class.getClassLoader();

    private static final String CLASS_SUFFIX = ".class";

    static Class classForName(String name) throws ClassNotFoundException {
        try {
            // The false argument defers static initialisation of the loaded class, so naming a
            // class here runs none of its code.
            return Class.forName(name, false, defaultClassLoader);
        }
        catch (NoClassDefFoundError e) {
            // A class that exists but references a missing one fails with an Error, not an
            // exception; rethrowing it as ClassNotFoundException lets callers handle both cases in
            // one catch.
            throw new ClassNotFoundException(
                "Referenced class not found while loading " + name + ": " + e);
        }
    }

    static boolean isInterface(Class cl) {
        return cl.isInterface();
    }

    static boolean isArrayClass(Class cl) {
        return cl.isArray();
    }

    static boolean isException(Class cl) {
        return Throwable.class.isAssignableFrom(cl);
    }

    static boolean isPrimitive(Class cl) {
        return AnalysedPrimitiveClass.isPrimitive(cl);
    }

    // Given a class that may be Foo[] or Foo[][] or ..., return Foo.
    static Class unarray(Class cl) {
        // Strips every array dimension, so int[][] gives int and a non-array class is returned
        // unchanged.
        while (isArrayClass(cl))
            cl = cl.getComponentType();
        return cl;
    }

    // Return the package name of "cl", which may be an array
    // of some number of dimensions (possibly zero).
    // Works but is ugly for primitive types.
    static String packageOf(Class cl) {
        // Array classes have names like "[Ljava.lang.String;", so the component type is needed
        // before the name is split.
        cl = unarray(cl); // change X[] to X
        return packageOf(cl.getName());
    }

    static String packageOf(String name) {
        // The text before the last dot is taken as the package, so a nested name such as "a.B$C"
        // gives "a", and a name with no dot gives "".
        int lastdot = name.lastIndexOf('.');
        if (lastdot < 0)
            return ""; // no package
        return name.substring(0,lastdot);
    }

    static String unpackage(String name) {
        int lastdot = name.lastIndexOf('.');
        if (lastdot < 0)
            return name; // no package
        // For "java.util.Map" this gives "Map"; a name with no dot is returned whole.
        return name.substring(lastdot+1,name.length());
    }

    /*
     * Given class or interface name containing $ separators for inner
     * classes, change them to . separators for purposes of output.
     */
    static String uninner(String clname) {
        // Only the separator changes, so "a.B$C" becomes "a.B.C"; a "$" that is part of an
        // ordinary name is converted as well.
        return clname.replace('$','.');
    }

    /*
     * Throw an error if this boolean expression isn't true.  Should only be
     * used for internal consistency checks.
     */
    public static void assert_(boolean f) {
        // Throws an Error with no message, so a failure shows only a stack trace and is not caught
        // by handlers for Exception.
        if (!f)
            throw new Error();
    }

    /*
     * Print method signature.
     */
    static String methodString(Method m) {
        StringBuffer sb = new StringBuffer();
        sb.append(m.getName())
            .append("(");
        Class fargs[] = m.getParameterTypes();
        // Parameters are separated by ", " with none after the last, so a method with no
        // parameters prints as "name()".
        for (int i = 0; i < fargs.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(classString(fargs[i]));
        }
        sb.append(")");
        return sb.toString();
    }

    static String classString(Class cl) {
        // array classes have names like "[Ljava.io.Serializable;" or "[[I",
        // so they are written as their component type followed by "[]".
        Class ct = cl.getComponentType();
        // A null component type means cl is not an array; toString then gives "class X",
        // "interface X" or a primitive name such as "int".
        if (ct == null)
            return cl.toString();
        else
            return classString(ct) + "[]";
    }

    /*
     * Return string explaining why class cl is not accessible form a
     * package "pkg".  Return null if the class is accessible from that
     * package.
     */
    static String whyNotAccessibleFromOutput(Class cl, String pkg) {
        return null; // not yet implemented
    }

    static boolean endsWithIgnoreCase(String str, String suffix) {
        int slen = str.length();
        int suflen = suffix.length();
        // Guards the substring start, which would be negative when the suffix is longer than the
        // string.
        if (slen < suflen)
            return false;
        else
            return str.substring(slen-suflen).equalsIgnoreCase(suffix);
    }

    static boolean isClassFileName(String file) {
        // The comparison ignores case, so "A.CLASS" counts as a class file name.
        return endsWithIgnoreCase(file, CLASS_SUFFIX);
    }
}
