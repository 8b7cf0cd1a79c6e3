/*
 * Decides whether it handles a Java class, then builds that class's AnalysedClass.
 */
package com.sun.rmi2rpc.gen;

public abstract class AnalysedClassFactory
{
    public abstract String classKind();

    public abstract String whyNot(Class javaClass);

    public abstract AnalysedClass analyse(Class javaClass)
        throws Bad;
}
