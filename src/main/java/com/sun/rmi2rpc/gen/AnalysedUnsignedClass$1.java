package com.sun.rmi2rpc.gen;

/**
 * Empty class.
 */
class AnalysedUnsignedClass$1 {
}
