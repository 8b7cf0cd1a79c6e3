/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sun.rmi2rpc.gen;

class AnalysedTypeCode$1 {
}
