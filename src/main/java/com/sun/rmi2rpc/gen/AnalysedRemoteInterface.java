/*
 * Describes interfaces that extend the RMI remote base but not the singleton base, for code
 * generation. In RPC such a type is a typedef of remote_object, and a value travels as a remote
 * object reference. Writing takes the reference out of the generated stub; reading turns the
 * reference back into a client proxy through a stub factory. The class also supplies the generated
 * stub's base class, its constructor, and a static init that registers the type code.
 */
package com.sun.rmi2rpc.gen;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class AnalysedRemoteInterface extends AnalysedInterface {
  
  //---------- ANALYSER CLASS FACTORY ----------
  
  private static class Factory extends AnalysedClassFactory {
    public String classKind() { return "an RMI-compatible interface"; }
    public String whyNot(Class c) {
      // Checks run in order, so an interface that extends both the RMI base and the singleton base
      // is rejected with the singleton reason.
      if (!c.isInterface()) return "is not an interface";
      if (!Global.JAVA_RMI_REMOTE_CLASS.isAssignableFrom(c))
        return "does not inherit from " + Global.JAVA_RMI_REMOTE_CLASS;
      if (Global.JAVA_SINGLETON_REMOTE_CLASS.isAssignableFrom(c))
        return "inherits from " + Global.JAVA_SINGLETON_REMOTE_CLASS;
      return null;
    }
    public AnalysedClass analyse(Class c) throws Bad {
      return new AnalysedRemoteInterface(c);
    }
  }

  static AnalysedClassFactory factory = new Factory();
  
  //---------- CONSTRUCTION/INITIALISATION ----------

  private AnalysedRemoteInterface(Class java_) throws Bad { super(java_); }
  
  boolean isRMI() { return true; }
  
  //---------- RPC OUTPUT ----------
  
  public String rpcDefineString() {
    // A null result from the superclass is treated as empty, and the remote_object typedef always
    // comes first.
    String s = super.rpcDefineString();
    if (s == null) s = "";
    return
      "typedef remote_object " + rpcTypeString() + ";\n\n" + s;
  }
  
  public Set rpcReferencedClassSet() {
    // Copies into a new set before adding remoteObjectClass, so the superclass's set is not
    // changed here.
    Set s = new HashSet(super.rpcReferencedClassSet());
    s.add(Global.remoteObjectClass);
    return s;
  }
  
  //---------- XDR I/O ----------
  
  public String xdrWriteString(String streamVar, String itemVar) {
    // The generated block casts the item to the stub class and writes its remote reference with
    // the remote object class's writer; the braces keep the local "remote" scoped.
    return new
      StringBuffer()
      .append("{\n")
      .append(Global.JAVA_REMOTE_OBJECT_CLASS.getName()).append(" remote;\n")
      .append("remote = ((").append(Global.JAVA_RMI2RPC_STUB_CLASS.getName()).append(") ")
      .append(itemVar).append(").getRemoteReference();\n")
      .append(Global.remoteObjectClass.xdrWriteString(streamVar, "remote"))
      .append("}\n")
      .toString();
  }

  public String xdrReadString(String streamVar, String itemVar,
                              String rpcStubFactoryVar) {
    StringBuffer sb = new StringBuffer();
    
    sb.append("{\n");
    sb.append(Global.remoteObjectClass.javaTypeString()).append(" remote;\n")
      .append(Global.remoteObjectClass.xdrReadString(streamVar, "remote", rpcStubFactoryVar))
      .append(itemVar).append(" = (").append(javaTypeString()).append(") ");

    String rpcClientVar;
    String rpcStubFactoryVar2;
    if (rpcStubFactoryVar == null) {
      /* Use the generated code's own rpcClient and stub factory. */
      rpcClientVar = "rpcClient";
      rpcStubFactoryVar2 = "rpcStubCalls.getRpcStubFactory()";
    } else {
      /* Make a new client from the given stub factory variable. */
      rpcClientVar = rpcStubFactoryVar + ".makeRpcClient()";
      rpcStubFactoryVar2 = "rpcStubFactory";
    }

    // With a null factory variable, this yields e.g.
    // "rpcStubCalls.getRpcStubFactory().makeRemote(rpcClient, C.class, remote);".
    sb.append(rpcStubFactoryVar2).append(".makeRemote(").append(rpcClientVar)
      .append(", ").append(javaClientOutputClass()).append(".class, remote);\n")
      .append("}\n");
    
    return sb.toString();
  }
  
  //---------- JAVA OUTPUT ----------
  
  public Set xdrMustIncludeSet() {
    return Collections.singleton(Global.remoteObjectClass);
  }
  
  String javaStubBaseClass() {
    return Global.JAVA_RMI2RPC_STUB_CLASS.getName();
  }
  
  String javaInitMethod() {
    // The generated init registers TYPE_CODE against both the interface and its client class;
    // javaInitString calls it only when hasProgram() is true.
    return 
      "public static void init() {\n"
      + "TypeCode.register(TYPE_CODE, " + javaTypeString() + ".class, "
                          + javaClientOutputClass() + ".class);\n"
      + "}\n\n";
  }
  
  public String javaInitString() {
    return hasProgram() ? javaClientOutputClass() + ".init();\n" : null;
  }
  
  String javaClientConstructor() {
    // Unlike the singleton form, the constructor also takes and passes on the remote reference
    // remoteThis.
    return  
        "(" + Global.JAVA_RPC_CLIENT_CLASS.getName() + " rpc, "
            + Global.JAVA_RPC_STUB_CALLS_CLASS.getName() + " rpcStubCalls, "
            + Global.remoteObjectClass.javaTypeString() + " remoteThis) {\n"
          + "super(rpc, rpcStubCalls, remoteThis);\n"
        + "}\n" ;
  }
  
  /**
   * These argument names must match variables in scope in the generated calling code.
   */
  String callJavaClientConstructor() { return "(rpc, rpcStubFactory, remoteThis)"; }
}
