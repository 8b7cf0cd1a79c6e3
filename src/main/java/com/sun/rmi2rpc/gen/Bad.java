package com.sun.rmi2rpc.gen;

/**
 * Exception indicating that the interface cannot be analysed for some
 * reason.
 */
public class Bad extends Exception {
    
    public Bad(String reason) {
	super(reason);
    }
}
