package com.sun.rmi2rpc.gen.format;

/** A Tokenizer that separates strings by whitespace. */
public class WordTokenizer extends AbstractTokenizer {
    public WordTokenizer(String s) {
	super(s);
    }

    public int tokenEnd(int index) {
	if (index >= slen)
	    return slen;
	char ch = s.charAt(index);
	switch (ch) {
	case( ' ' ):
	case( '\n' ): {
	    // multiple spaces or newlines
	    do {
		++index;
	    } while (index < slen && s.charAt(index) == ch);
	    return index;
	}
	case( '\t' ): {
	    // There should be no tabs
	    Assert.assert_(false);
	    return index;
	}
	default: {
	    // a word, up to the next space or newline
	    char c2;
	    // A word ends only at a space or newline, so punctuation stays attached to it.
	    do {
		++index;
	    } while (index < slen && (c2 = s.charAt(index)) != ' '
		     && c2 != '\n');
	    return index;
	}
	}
    }
}
