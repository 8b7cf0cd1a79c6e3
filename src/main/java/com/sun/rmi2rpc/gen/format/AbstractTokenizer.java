package com.sun.rmi2rpc.gen.format;

import java.util.NoSuchElementException;

/** Abstract superclass of various tokenizers */
abstract public class AbstractTokenizer implements Tokenizer {
    protected final String s;
    protected final int slen;
    private int index;

    /**
     * The string is fixed at construction; tokens are cut from it in order and never overlap.
     */
    public AbstractTokenizer(String s) {
	this.s = s;
	this.slen = s.length();
	index = 0;
    }

    public boolean hasMoreTokens() {
	return index < slen;
    }

    public String nextToken() throws NoSuchElementException {
	if (index >= slen)
	    throw new NoSuchElementException("No more tokens");
	// tokenEnd must return a value greater than index, or this loop would never advance.
	int end = tokenEnd(index);
	String ret = s.substring(index,end);
	index = end;
	return ret;
    }

    /** return the index of the end of the token starting at given
	index.  index points to a valid character. */
    abstract public int tokenEnd(int index);
}
