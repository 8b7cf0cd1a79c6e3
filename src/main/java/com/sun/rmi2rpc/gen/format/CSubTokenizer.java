package com.sun.rmi2rpc.gen.format;

import java.util.NoSuchElementException;

/** A Tokenizer that takes another Tokenizer, and expands /* tokens
 * into sequences of word tokens. */
class CSubTokenizer implements Tokenizer {
    /** The input */
    private Tokenizer tokenizer;

    /** The expander */
    private Tokenizer subTokenizer;

    /** Expand a tokenizer */
    CSubTokenizer(Tokenizer tokenizer) {
	this.tokenizer = tokenizer;
    }

    public boolean hasMoreTokens() {
	// While a comment is being split, its remaining words are returned before the outer tokenizer
	// is read again.
	return subTokenizer != null || tokenizer.hasMoreTokens();
    }
    
    public String nextToken() throws NoSuchElementException {
	if (subTokenizer != null) {
	    String ret = subTokenizer.nextToken();
	    // The sub-tokenizer is dropped as soon as it is empty, so hasMoreTokens stays accurate.
	    if (!subTokenizer.hasMoreTokens())
		subTokenizer = null;
	    return ret;
	}

	String ret = tokenizer.nextToken();
	if (ret.startsWith("/*")) {
	    // A comment is split at blanks and newlines so a line wrapper can break inside it.
	    subTokenizer = new WordTokenizer(ret);
	    return nextToken();
	} else {
	    return ret;
	}
    }
}
