/*
 * Returns strings of a given number of spaces. Each string is cached by its length in a shared
 * Vector that grows on demand, and the method is synchronized because that cache is static.
 */
package com.sun.rmi2rpc.gen.format;

import java.util.Arrays;
import java.util.Vector;

public class Spaces {
    private Spaces() {
    }					// no constructor

    private static Vector spaces = new Vector();
    
    /** Return a string with specified number of spaces. */
    public static synchronized String spaces(int num) throws IllegalArgumentException {
	if (num < 0)
	    throw new IllegalArgumentException("negative spaces");
	if (num >= spaces.size())
	    spaces.setSize(num+1);
	if (spaces.get(num) == null) {
	    char[] buf = new char[num];
	    Arrays.fill(buf,' ');
	    spaces.set(num,new String(buf));
	}
	return (String)spaces.get(num);
    }
}
