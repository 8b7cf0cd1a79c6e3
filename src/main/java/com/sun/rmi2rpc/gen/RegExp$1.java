/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.sun.rmi2rpc.gen;

class RegExp$1 {
}
