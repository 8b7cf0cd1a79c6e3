package com.sun.rmi2rpc.gen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A remote interface. It becomes an RPC program with one version whose procedures are its
 * methods, a Java client stub and a Java server class. An interface without methods, such as
 * java.rmi.Remote, is analysed only as a supertype and writes none of these.
 */
abstract class AnalysedInterface extends AnalysedClass {

    /**
     * The version number in the names of the method unions; a program has one version.
     */
    private static final int VERSION_N = 1;

    private Class javaClass;
    private String javaName;
    private String name;
    private List superClasses = new ArrayList();
    private AnalysedMethod[] methods;
    private Integer programCode;
    private Integer versionCode;
    /**
     * True while addToHash is hashing this interface, so a method that leads back to it adds a
     * short marker instead of recursing without end.
     */
    private boolean hashing;

    /**
     * Methods are numbered by the static int field of the same name where there is one, else in
     * methodCompare order from 1, since procedure 0 is the null procedure.
     */
    AnalysedInterface(Class c) throws Bad {
        javaClass = c;
        javaName = uninner(c.getName());
        name = unpackage(javaName);

        // Only superinterfaces assignable to JAVA_RMI_REMOTE_CLASS are analysed and kept as
        // supertypes; any other is ignored.
        Class[] supers = c.getInterfaces();
        for (int i = 0; i < supers.length; i++) {
            if (JAVA_RMI_REMOTE_CLASS.isAssignableFrom(supers[i])) {
                Main.analyseClass(supers[i]);
                superClasses.add(supers[i]);
            }
        }

        // Declared fields only, so a TYPE_CODE or VERSION_CODE inherited from a superinterface
        // does not become this program's.
        programCode = staticInt(c, TYPE_CODE_FIELD, true);
        versionCode = staticInt(c, VERSION_CODE_FIELD, true);

        // getMethods includes inherited methods and returns them in no set order. Sorting gives
        // the same numbers and output on every run.
        Method[] ms = c.getMethods();
        Arrays.sort(ms, AnalysedMethod.methodCompare);
        Integer[] numbers = new Integer[ms.length];
        Set used = new HashSet();
        for (int i = 0; i < ms.length; i++) {
            // Number fields may be inherited, hence getField rather than getDeclaredField.
            numbers[i] = staticInt(c, ms[i].getName(), false);
            if (numbers[i] != null)
                used.add(numbers[i]);
        }
        // Automatic numbers skip those already taken. With explicit numbers 1 and 3, three
        // unnumbered methods get 2, 4 and 5.
        int next = 1;
        methods = new AnalysedMethod[ms.length];
        for (int i = 0; i < ms.length; i++) {
            if (numbers[i] == null) {
                while (used.contains(new Integer(next)))
                    next++;
                numbers[i] = new Integer(next++);
            }
            // Overloaded methods sort next to each other; they get their numbers in their names.
            String rpcName = ms[i].getName();
            // For example, two methods named add numbered 2 and 5 become add_2 and add_5. A name
            // used once is left as it is.
            if ((i > 0 && ms[i - 1].getName().equals(rpcName)) ||
                (i + 1 < ms.length && ms[i + 1].getName().equals(rpcName)))
                rpcName += "_" + numbers[i];
            methods[i] = AnalysedMethod.make(ms[i], numbers[i].intValue(), rpcName, isRMI());
        }
    }

    /**
     * The value of a static int field, or null if there is none.
     */
    private static Integer staticInt(Class c, String fieldName, boolean declared) throws Bad {
        Field f;
        try {
            f = declared ? c.getDeclaredField(fieldName) : c.getField(fieldName);
        } catch (NoSuchFieldException e) {
            return null;
        }
        // A field that is not a static int counts as absent; only a failed read is an error.
        if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers()))
            return null;
        try {
            return new Integer(f.getInt(null));
        } catch (IllegalAccessException e) {
            throw new Bad("Unable to read " + f + ": " + e.getMessage());
        }
    }

    abstract boolean isRMI();

    abstract String javaStubBaseClass();

    abstract String javaInitMethod();

    abstract String javaClientConstructor();

    boolean hasProgram() {
        return methods.length > 0;
    }

    /**
     * The methods are analysed in pass 2, once every struct they use has its fields.
     */
    public boolean analyse(int pass, boolean client, boolean server) throws Bad {
        // Pass 1 has nothing to do here.
        switch (pass) {
            case 1:
                return true;
            case 2:
                for (int i = 0; i < methods.length; i++)
                    methods[i].analyse(client, server);
                return false;
            default:
                return false;
        }
    }

    /**
     * TYPE_CODE if the interface declares it, else a hash of its name in the range of
     * user-defined programs.
     */
    int programCode() {
        if (programCode == null) {
            Hasher hasher = new Hasher();
            hasher.add(javaName);
            // The low 29 bits of the hash with bit 29 set, so the code lies in 0x20000000 to
            // 0x3fffffff; a hash of -1 gives 0x3fffffff. It is computed once and kept.
            programCode = new Integer(0x20000000 | (hasher.hash() & 0x1fffffff));
        }
        return programCode.intValue();
    }

    /**
     * VERSION_CODE if the interface declares it, else a hash of its methods.
     */
    int versionCode() {
        if (versionCode == null) {
            Hasher hasher = new Hasher();
            addToHash(hasher);
            // This may be negative. The .x file writes it unsigned and the Java fields write it
            // signed.
            versionCode = new Integer(hasher.hash());
        }
        return versionCode.intValue();
    }

    /**
     * Every supertype kept by the constructor, direct or inherited. As a set, one reached by two
     * paths appears once.
     */
    Set allSuperInterfaces() {
        Set result = new HashSet();
        for (Iterator i = superClasses.iterator(); i.hasNext(); ) {
            AnalysedInterface s =
                (AnalysedInterface) Main.analyseClassMaybe((Class) i.next());
            result.add(s);
            result.addAll(s.allSuperInterfaces());
        }
        return result;
    }

    public String toString() { return javaClass.toString(); }

    public String javaTypeString() { return javaName; }

    public String rpcTypeString() { return name; }

    public String rpcDefineConstantString(Object v) { return null; }

    public void addToHash(Hasher hasher) {
        if (hashing) {
            // A back reference adds '*' and the name, while a full entry starts with 'I'.
            hasher.add('*');
            hasher.add(javaName);
            return;
        }
        hashing = true;
        hasher.add('I');
        hasher.add(javaName);
        for (int i = 0; i < methods.length; i++)
            methods[i].addToHash(hasher);
        hashing = false;
    }

    public Set rpcReferencedClassSet() {
        Set args = new HashSet();
        Set results = new HashSet();
        for (int i = 0; i < methods.length; i++)
            methods[i].referencedAnalysedClasses(args, results);
        // Argument and result classes go into one set, so a class used both ways appears once.
        args.addAll(results);
        return args;
    }

    /**
     * Names start with the interface's name, so that those of two interfaces in one file differ,
     * and the program and version names end in upper case, so that they differ from type names.
     */
    public String rpcDefineString() {
        if (!hasProgram())
            return null;
        // For an interface named Calc the prefix is Calc_.
        String modulev = name + "_";
        StringBuffer defines = new StringBuffer();
        StringBuffer procedures = new StringBuffer();
        for (int i = 0; i < methods.length; i++) {
            String define = methods[i].rpcDefineString(modulev, VERSION_N);
            if (define != null)
                defines.append(define).append("\n\n");
            procedures.append(methods[i].procedureString(modulev, VERSION_N)).append(";\n");
        }
        // Written unsigned, as rpcgen puts the version into C function names.
        return defines +
            "program " + name + "_PROGRAM {\n" +
            "version " + name + "_VERSION {\n" +
            procedures +
            "} = " + (versionCode() & 0xFFFFFFFFL) + ";\n" +
            "} = " + (programCode() & 0xFFFFFFFFL) + ";\n";
    }

    public String javaXdrString() {
        return null;
    }

    private String javaHeaderString(String className) {
        String pkg = packageOf(className);
        // An interface in the default package gets no package statement.
        return (pkg.equals("") ? "" : "package " + pkg + ";\n\n") +
            "import " + RMIRPC_PACKAGE + ".*;\n" +
            "import " + RPC_PACKAGE + ".*;\n" +
            "import java.io.IOException;\n";
    }

    private String javaCodeFieldsString() {
        // Java needs signed int literals here, unlike the unsigned numbers in the .x file.
        return "public static final int " + TYPE_CODE_FIELD + " = " + programCode() + ";\n" +
            "public static final int " + VERSION_CODE_FIELD + " = " + versionCode() + ";\n\n";
    }

    public String javaClientString() {
        if (!hasProgram())
            return null;
        String className = unpackage(javaClientOutputClass());
        StringBuffer b = new StringBuffer(javaHeaderString(javaClientOutputClass()));
        b.append("import java.rmi.UnexpectedException;\n\n")
            .append("public class ").append(className).append(" extends ")
            .append(javaStubBaseClass()).append(" implements ").append(javaName).append(" {\n")
            .append(javaCodeFieldsString())
            .append("public ").append(className).append(javaClientConstructor()).append("\n");
        // TypeCode.register and newClient make stubs with this constructor.
        if (isRMI())
            b.append("public ").append(className)
                .append("(RpcClient rpc, Rmi2RpcReference remoteThis) {\n")
                .append("this(rpc, null, remoteThis);\n}\n\n");
        // A null init method means the stub gets none.
        if (javaInitMethod() != null)
            b.append(javaInitMethod());
        for (int i = 0; i < methods.length; i++)
            b.append(methods[i].javaClientOutputString(WRAP_WIDTH, INDENT)).append("\n");
        return b.append(xdrHelpersString(rpcReferencedClassSet())).append("}\n").toString();
    }

    /**
     * The server class registers a procedure for each method with an RpcServer. It calls the
     * implementation it is given, or for an RMI interface the object that the implementation
     * factory finds for the remote reference sent with the call.
     */
    public String javaServerString() {
        if (!hasProgram())
            return null;
        String className = unpackage(javaServerOutputClass());
        // An RMI server resolves each call's remote reference through the factory; any other holds
        // a single implementation.
        String implType = isRMI() ? "Rmi2RpcImplFactory" : javaName;
        String implName = isRMI() ? "implFactory" : "impl";
        StringBuffer b = new StringBuffer(javaHeaderString(javaServerOutputClass()));
        b.append("\npublic class ").append(className).append(" {\n")
            .append(javaCodeFieldsString())
            .append("private ").append(implType).append(" ").append(implName).append(";\n")
            .append("private RpcStubFactory rpcStubFactory;\n\n")
            .append("public ").append(className).append("(").append(implType).append(" ")
            .append(implName).append(", RpcStubFactory rpcStubFactory) {\n")
            .append("this.").append(implName).append(" = ").append(implName).append(";\n")
            .append("this.rpcStubFactory = rpcStubFactory;\n}\n\n");
        if (isRMI())
            b.append("private ").append(javaName)
                .append(" convertRemote(Rmi2RpcReference remoteThis) {\n")
                .append("return (").append(javaName)
                .append(") implFactory.convertRemote(remoteThis);\n}\n\n");
        b.append("public void register(RpcServer rpcServer) throws java.rmi.RemoteException {\n");
        // These are the same procedure numbers as in the program definition, so a client stub and
        // this server agree.
        for (int i = 0; i < methods.length; i++)
            b.append("rpcServer.register(TYPE_CODE, VERSION_CODE, ")
                .append(methods[i].getProcedureNumber()).append(",\n")
                .append(methods[i].javaServerMethodString(javaName)).append(");\n");
        return b.append("}\n").append(xdrHelpersString(rpcReferencedClassSet()))
            .append("}\n").toString();
    }
}
