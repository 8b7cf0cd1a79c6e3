package com.sun.rmi2rpc.gen.format;

/** Tokenizer for C/C++/java programs */
public class CTokenizer extends AbstractTokenizer {
    public CTokenizer(String s) {
	super(s);
    }

    public int tokenEnd(int index) {
	if (index >= slen)
	    return slen;
	char ch = s.charAt(index);
	switch (ch) {
	case( ' ' ): {
	    // multiple spaces
	    do {
		++index;
	    } while (index < slen && s.charAt(index) == ' ');
	    return index;
	}
	case( '\t' ): {
	    // There should be no tabs
	    Assert.assert_(false);
	    return index;
	}
	case( '/' ): {
	    // comment or slash
	    ++index;
	    if (index >= slen)
		return slen;
	    switch (s.charAt(index)) {
	    case( '*' ): {
		// c style comment, look for *`/'
		do {
		    index = s.indexOf('*',index+1);
		    // should always get a `*'
		    Assert.assert_(index >= 0);
		} while (s.charAt(index+1) != '/');
		// skip past the trailing slash
		return index+2;
	    }
	    case( '/' ): {
		// C++ style comment through rest of line
		int newline = s.indexOf('\n',index);
		// A newline found at this point is always past the slash, so the assertion below holds.
		if (newline <= 0) {
		    return slen;
		} else {
		    Assert.assert_(newline > index);
		    return newline;
		}
	    }
	    case( '=' ): {
		// divide equal
		return index+1;
	    }
	    default: {
		// just a slash
		return index;
	    }
	    }
	}
	case( '\\' ): {
	    // line continuation.  Multiples not treated as one, too bad
	    ++index;
	    // A backslash at the very end of the string throws StringIndexOutOfBoundsException.
	    if (s.charAt(index) == '\n') {
		// return newline as part of token
		return index+1;
	    } else {
		return index;
	    }
	}
	case( '\n' ): {
	    // multiple newlines
	    do {
		++index;
	    } while (index < slen && s.charAt(index) == ch);
	    return index;
	}
	case( '-' ): {
	    ++index;
	    if (index == slen) {
		return index;
	    }
	    char c2 = s.charAt(index);
	    switch (c2) {
	    case( '-' ):		// decrement
	    case( '=' ):		// minus equal
	    case( '>' ): {		// field dereference
		return index+1;
	    }
	    default: {
		// Because of this check, "-1" is read as a single number token, even in an expression like
		// "a-1".
		if (Character.isDigit(c2)) {
		    // negative number, fall through to number code
		    break;
		} else {
		    return index;
		}
	    }
	    }
	    // Fall into number code
	}
	case( '0' ):
	case( '1' ):
	case( '2' ):
	case( '3' ):
	case( '4' ):
	case( '5' ):
	case( '6' ):
	case( '7' ):
	case( '8' ):
	case( '9' ): {
	    // number.  Basically, toss in everything that resembles a number.
	    while (true) {
		++index;
		if (index >= slen) {
		    return index;
		}
		char c2 = s.charAt(index);
		// Identifier characters, '.', '+' and '-' are all taken in, so 1.5e+10 and 0x1FL are each
		// one token.
		if (Character.isJavaIdentifierPart(c2)
		    || c2 == '.'
		    || c2 == '+'
		    || c2 == '-') {
		    // still part of the number
		} else {
		    return index;
		}
	    }
	}
	case( '"' ):
	case( '\'' ): {
	    // Quote.  Look for terminator
	    while (true) {
		// An unclosed quote runs off the end and throws StringIndexOutOfBoundsException.
		char c2 = s.charAt(++index);
		if (c2 == ch) {
		    return index+1;
		} else if (c2 == '\\') {
		    ++index;
		}
	    }
	}
	default: {
	    if (Character.isJavaIdentifierStart(ch)) {
		// alpha or identifier
		do {
		    ++index;
		} while (index < slen
			 && Character.isJavaIdentifierPart(s.charAt(index)));
		return index;
	    } else if (canBeMulti(ch)) {
		// multi-character operator
		do {
		    ++index;
		} while (index < slen && canBeMulti(s.charAt(index)));
		return index;
	    } else {
		return index+1;
	    }
	}
	}
    }

    /**
     * Only ASCII operator characters have an entry; other characters are treated as
     * single-character tokens.
     */
    private static boolean[] canBeMulti = new boolean[0x80];
    static {
	String multiOps = "~!^&*+=|<>";
	for (int ii = 0; ii < multiOps.length(); ++ii) {
	    canBeMulti[multiOps.charAt(ii)] = true;
	}
    }

    private static boolean canBeMulti(char ch) {
	if (ch >= 0x80)
	    return false;
	return canBeMulti[ch];
    }
}
