package com.sun.rmi2rpc.gen.format;

/** Small assertion-like mechanism. */
class Assert {
    private Assert() {
    }					// no constructor

    /** Throw an exception unless the condition is true. */
    static void assert_(boolean which) {
	// This throws an Error, not an exception, so ordinary catch blocks for Exception will not
	// handle it.
	if (!which) {
	    throw new Error("assertion failed");
	}
    }
}
