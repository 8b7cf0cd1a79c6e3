/*
 * Prints a byte array to standard output as a labelled hex dump: two digits per byte, sixteen
 * bytes per line.
 */
package com.sun.rmi2rpc.rpc;

/**
 * Implements debugging utilities.
 *
 */

class Debug {
    public static void showBuffer(String msg, byte[] buffer) {
	System.out.println(msg + " (" + buffer.length + "):");
	for (int i = 0, l = buffer.length; i < l; i += 4) {
	    int end = i + Math.min(4, l - i);
	    for (int j = i; j < end; j++) {
		int k = buffer[j] & 0xff;
		if (k < 0x10) {
		    System.out.print('0');
		}
		System.out.print(Integer.toHexString(k));
	    }
	    // Groups starting at 12, 28, 44 close a line.
	    if ((i % 0x10) == 0xc) {
		System.out.println();
	    } else {
		System.out.print(' ');
	    }
	}
	if (buffer.length % 0x10 != 0) {
	    System.out.println();
	}
    }
}
