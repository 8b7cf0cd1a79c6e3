package com.sun.rmi2rpc;

import com.sun.rmi2rpc.rpc.RpcClient;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.StubNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * A <i>TypeCode</i> maps between remote interfaces and the stub classes
 * that implement them.
 *
 * {@link #forInterface(Class)} is used to map remote interface types into
 * type codes that can be transmitted and compared, while
 * {@link #newClient(RpcClient, Rmi2RpcReference)} is used to convert a
 * type code back to a remote instance.
 */
public class TypeCode
    implements Serializable
{
    public TypeCode()
    {
    }

    public TypeCode(int code)
    {
        this.code = code;
    }


    public int code;


    /**
     * Equality rests on the integer code alone, so a freshly built TypeCode(n) finds entries
     * registered under n in the lookup maps.
     */
    public boolean equals(Object o)
    {
        if (o instanceof TypeCode) {
            return (((TypeCode)o).code == code);
        } else {
            return false;
        }
    }

    public int hashCode()
    {
        return code;
    }

    public String toString()
    {
        // Registered codes print with their stub class, e.g. "TypeCode 5 (... extends ...
        // implements ...)"; unregistered ones print only the number.
        Impl impl = (Impl) typeCodeToImplementation.get(this);
        String result = "TypeCode " + code;
        if (impl != null) {
            result += " (" + classString(impl) + ")";
        }
        return result;
    }


    /**
     * Convert a remote interface type into a type code.  A class that
     * is not an interface must implement exactly one interface, which
     * is then used.
     * 
     * @param i   the Remote interface type to convert.
     * @return the type code registered for the interface type.
     * @exception RemoteException The given class is not an interface and
     *          does not implement exactly one interface.
     * @exception StubNotFoundException A type code was not registered
     *          for the given class.
     */
    public static TypeCode forInterface(Class i)
        throws RemoteException
    {
        // A concrete class is reduced to its single interface, so a stub or implementation object
        // maps to the same code as its remote interface.
        if (!i.isInterface()) {
            Class[] interfaces = i.getInterfaces();
            if (interfaces.length != 1) {
                throw new RemoteException(i + " should be an interface or " +
                                          "should implement exactly one " +
                                          "interface");
            }
            i = interfaces[0];
        }
        TypeCode result = (TypeCode) interfaceToTypeCode.get(i);
        if (result == null) {
            throw new StubNotFoundException("no TypeCode registered for " + i);
        }
        return result;
    }

    /**
     * Convert this type code to the registered stub implementation
     * class.
     * 
     * @return the implementation class for the given type code.
     * @exception StubNotFoundException  if no implementation is
     *          registered for the type code.
     * @see #newClient(RpcClient, Rmi2RpcReference) newClient
     */
    public Class toImplementation()
        throws RemoteException
    {
        Impl impl = (Impl) typeCodeToImplementation.get(this);
        if (impl == null) {
            throw new StubNotFoundException("unregistered type code " + this);
        }
        return impl.getImplementation();
    }


    /**
     * Make a stub for this type code.  If the
     * type code is not associated with any class, then
     * an exception is thrown.
     * 
     * @param rpcClient the {@link RpcClient} instance that will be
     *          used to make calls to the client.
     * @param reference the reference used to identify the remote
     *          object that the stub refers to.
     * @return a new stub for the given type code.
     * @exception StubNotFoundException    if the type code is not
     *          associated with a stub class.
     * @exception RemoteException    if the stub cannot be constructed.
     * @see #toImplementation() toImplementation
     */
    public Remote newClient(RpcClient rpcClient, Rmi2RpcReference reference)
        throws RemoteException
    {
        Impl impl = (Impl) typeCodeToImplementation.get(this);
        if (impl == null) {
            throw new StubNotFoundException("unregistered type code " + this);
        }
        try {
            // The constructor was looked up at registration, so only its invocation can fail here;
            // any failure, including one thrown by the constructor, becomes a RemoteException.
            return (Remote)impl.getConstructor().newInstance(rpcClient,
                                                             reference);
        } catch (Exception e) {
            throw new RemoteException("unable to make stub: " + e);
        }
    }


    /**
     * Register that a given type code maps to and from a remote
     * interface class and a stub class.  The stub class must have a
     * constructor that takes the two arguments RpcClient and
     * Rmi2RpcReference.  Neither class can map to more than
     * a single TypeCode; registration of either to more than one
     * TypeCode will cause an exception.
     * 
     * @param typeCode the type code to map to <i>i</i>.
     * @param i the remote interface to map typeCode to.
     * @param implementationClass the stub class to make stubs for the remote
     *          interface for the type code.
     * @exception RuntimeException if the type code or implementationClass
     *          is already associated with another class, or if
     *          implementationClass does not have a usable constructor.
     */
    public static synchronized void register(int typeCode, Class i,
                                             Class implementationClass)
    {
        // Both duplicate checks run before either map is written, so a rejected registration
        // leaves the maps unchanged.
        TypeCode tc = new TypeCode(typeCode);
        TypeCode oldTc = (TypeCode) interfaceToTypeCode.get(i);
        // Registering the same interface again with the same code is allowed and does nothing.
        if (oldTc != null && !oldTc.equals(tc)) {
            throw new RuntimeException("duplicate type code for " + i + ": " +
                                       oldTc + " and " + tc);
        }
        Impl impl;
        try {
            // Fails if the class lacks a constructor taking exactly (RpcClient, Rmi2RpcReference).
            impl = new Impl(implementationClass);
        } catch (Exception e) {
            throw new RuntimeException(implementationClass + " does not have " +
                                       "accessible constructor with " +
                                       "RpcClient parameter");
        }
        Impl oldImpl = (Impl) typeCodeToImplementation.get(tc);
        // Impl equality compares classes, so re-registering the same stub class for a code is
        // accepted.
        if (oldImpl != null && !oldImpl.equals(impl)) {
            throw new RuntimeException("duplicate implementation for " +
                                       "type code " + tc + " : " + oldImpl +
                                       " and " + impl);
        }
        if (oldTc == null) {
            interfaceToTypeCode.put(i, tc);
        }
        if (oldImpl == null) {
            typeCodeToImplementation.put(tc, impl);
        }
    }


    private static final String TYPE_CODE_FIELD = "TYPE_CODE";


    /**
     * Plain HashMaps: only register is synchronized; lookups are not.
     */
    private static Map interfaceToTypeCode = new HashMap();
    private static Map typeCodeToImplementation = new HashMap();


    private String classString(Impl impl)
    {
        Class javaClass = impl.getImplementation();
        StringBuffer result = new StringBuffer();
        result.append(javaClass);
        Class superClass = javaClass.getSuperclass();
        // Omits an "extends Object" clause; the Object class is looked up lazily and cached in
        // objectClass.
        if (superClass != null && superClass != (objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")))) {
            result.append(" extends ").append(superClass.getName());
        }
        Class[] interfaces = javaClass.getInterfaces();
        if (interfaces.length > 0) {
            result.append(" implements ");
            boolean needComma = false;
            for (int i = 0; i < interfaces.length; i++) {
                if (needComma) {
                    result.append(", ");
                }
                needComma = true;
                result.append(interfaces[i].getName());
            }
        }
        return result.toString();
    }

    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an Error, so callers need not declare
            // ClassNotFoundException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class objectClass;
    static Class rpcClientClass;
    static Class rmi2RpcReferenceClass;


    private static class Impl
    {
        private Class impl;
        private Constructor constructor;

        Impl(Class impl)
            throws NoSuchMethodException
        {
            this.impl = impl;
            // Parameter classes are resolved by name on first use and cached in static fields.
            constructor =
                impl.getDeclaredConstructor(new Class[]
                    { rpcClientClass != null ? rpcClientClass :
                          (rpcClientClass = classForName("com.sun.rmi2rpc.rpc.RpcClient")),
                      rmi2RpcReferenceClass != null ? rmi2RpcReferenceClass :
                          (rmi2RpcReferenceClass = classForName("com.sun.rmi2rpc.Rmi2RpcReference")) });
        }

        Class getImplementation()
        {
            return impl;
        }

        Constructor getConstructor()
        {
            return constructor;
        }

        public boolean equals(Object o)
        {
            return (o instanceof Impl) && ((Impl)o).impl.equals(impl);
        }

        public int hashCode()
        {
            return impl.hashCode();
        }

        public String toString()
        {
            return impl.toString();
        }
    }
}
