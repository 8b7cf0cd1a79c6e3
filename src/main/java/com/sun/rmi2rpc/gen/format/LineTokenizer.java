package com.sun.rmi2rpc.gen.format;

/** A tokenizer that leaves lines as tokens */
public class LineTokenizer extends AbstractTokenizer {
    LineTokenizer(String s) {
	super(s);
    }

    public int tokenEnd(int index) {
	// A lone newline is a token of its own, so blank lines come back as "\n" tokens.
	if (s.charAt(index) == '\n')
	    return index + 1;
	int end = s.indexOf('\n', index);
	if (end < 0)
	    return slen;
	return end;
    }
}
