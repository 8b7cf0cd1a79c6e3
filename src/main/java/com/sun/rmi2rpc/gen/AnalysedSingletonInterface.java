/*
 * Describes interfaces that extend the singleton remote base. They get a plain RPC client stub but
 * cannot be passed as values: the transmissibility checks return reasons, and the XDR write and
 * read methods return null.
 */
package com.sun.rmi2rpc.gen;

class AnalysedSingletonInterface extends AnalysedInterface {

  //---------- ANALYSER CLASS FACTORY ----------

  private static class Factory extends AnalysedClassFactory {
    public String classKind() { return "a singleton (RPC) interface"; }
    /**
     * Accepts any interface assignable to the singleton base, which includes interfaces that also
     * extend the RMI base.
     */
    public String whyNot(Class c) {
      if (!c.isInterface()) {
        return "is not an interface";
      } else if (Global.JAVA_SINGLETON_REMOTE_CLASS.isAssignableFrom(c)) 
        return null;
      else 
        return "does not inherit from " + Global.JAVA_SINGLETON_REMOTE_CLASS;
    }
    public AnalysedClass analyse(Class c) throws Bad {
      return new AnalysedSingletonInterface(c);
    }
  }

  static AnalysedClassFactory factory = new Factory();
  
  //---------- CONSTRUCTION/INITIALISATION ----------

  private AnalysedSingletonInterface(Class java_) throws Bad { super(java_); }
  
  boolean isRMI() { return false; }
  
  //---------- TYPE MANAGEMENT ----------
 
  public String whyNotTransmissible() { return "is a singleton"; }

  /**
   * Cannot be constructed for the same reason it cannot be transmitted.
   */
  public String whyNotConstructible() {
    return whyNotTransmissible();
  }
  
  //---------- XDR I/O, JAVA OUTPUT ----------

  public String rpcTypeStringInArrayName() { return null; }

  /**
   * Null means no XDR code exists, which matches whyNotTransmissible.
   */
  public String xdrWriteString(String streamVar, String itemVar) {
    return null;
  }
  
  public String xdrReadString(String streamVar, String itemVar, String rpcStubFactoryVar) {
    return null;
  }
  
  //---------- JAVA OUTPUT ----------
  
  String javaStubBaseClass() {
    return Global.JAVA_RPC_STUB_CLASS.getName();
  }
  
  String javaInitMethod() { return null; }
  
  String javaClientConstructor() {
    // Unlike the RMI form, there is no remoteThis argument.
    return 
      "(" + Global.JAVA_RPC_CLIENT_CLASS.getName() + " rpc, "
          + Global.JAVA_RPC_STUB_CALLS_CLASS.getName() + " rpcStubCalls) {\n"
          + "super(rpc, rpcStubCalls);\n"
              + "}\n" ;
  }
  
  /**
   * These argument names must match variables in scope in the generated calling code.
   */
  String callJavaClientConstructor() { return "(rpc, rpcStubFactory)"; }
  
}
