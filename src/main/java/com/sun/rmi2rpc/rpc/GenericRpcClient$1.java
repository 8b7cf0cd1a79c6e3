/*
 * Declares an empty package-private class with no members.
 */
package com.sun.rmi2rpc.rpc;

class GenericRpcClient$1 {}
