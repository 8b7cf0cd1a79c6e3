package com.sun.rmi2rpc.gen.format;

/** This class provides miscellaneous line-wrapping capability on blocks
    of text. */
public class LineWrapper {
    private int wrapWidth;

    /** Set up a wrapper for the given wrapping width. */
    public LineWrapper(int wrapWidth) {
	this.wrapWidth = wrapWidth;
    }

    /** Wrap string with the given continuation. */
    public String wrap(String text,String breakString) {
	return wrap(new WordTokenizer(text),breakString);
    }

    /** Wrap tokens with the given number of blanks continuation. */
    public String wrap(Tokenizer tokens,int contSpaces) {
	return wrap(tokens,Spaces.spaces(contSpaces));
    }

    /** Wrap tokens with the given continuation. */
    public String wrap(Tokenizer tokens,String breakString) {
	return wrap(tokens,breakString,"\n");
    }
    
    /** Wrap tokens with the given continuation and end-of-line string. */
    public String wrap(Tokenizer tokens,String breakString
		       ,String eol) {
	StringBuffer result = new StringBuffer();
	if (!tokens.hasMoreTokens())
	    return "";
	String token = tokens.nextToken();
	// indent, including indent for continuation
	String indent;
	// The contents of token is the initial string
	if (Character.isWhitespace(token.charAt(0))) {
	    // grab just the indent
	    indent = token;
	    if (!tokens.hasMoreTokens()) {
		return token;
	    }
	    // only pay attention to non-blank token
	    token = tokens.nextToken();
	} else {
	    indent = "";
	}
	// Indent to use for continuation
	String breakIndent = indent+breakString;
	int breakIndentLen = breakIndent.length();
	// Hack minimal support of embedded newline
	int newline = eol.indexOf('\n');
	Assert.assert_(newline >= 0);
	String preEol = eol.substring(0,newline);
	String postEol = eol.substring(newline+1);
	int preEolLen = preEol.length();
	int postEolLen = postEol.length();
	// Whitespace pending output
	String pendingSpace = indent;
	int lineLen = pendingSpace.length();
	while (true) {
	    if (token.startsWith("\n")) {
		// An empty line.  Pass it through
		result.append(token);
		// Clearing the pending space after a blank line drops leading space on the next line.
		pendingSpace = null;
		lineLen = 0;
	    } else {
		int tokenLen = token.length();
		// preEol is counted here so that text placed before a break still fits within wrapWidth.
		// The first token of a line stays on it even if it is too long.
		if (lineLen + tokenLen + preEolLen < wrapWidth
		    || result.length() == 0
		    || result.charAt(result.length() - 1) == '\n') {
		    // The token will fit

		    // See if the new token is whitespace
		    if (Character.isWhitespace(token.charAt(0))) {
			// If this is whitespace, pending space had
			// better be empty
			Assert.assert_(pendingSpace == null);
			// store the whitespace as pending
			pendingSpace = token;
		    } else {
			// Output pending whitespace, if any
			if (pendingSpace != null) {
			    result.append(pendingSpace);
			    pendingSpace = null;
			}
			// Output the token
			result.append(token);
		    }
		    lineLen += tokenLen;
		} else {
		    // The token won't fit.  Need to break the line
	    
		    // See if the new token is whitespace
		    if (Character.isWhitespace(token.charAt(0))) {
			// If this is whitespace, pending space had
			// better be empty
			Assert.assert_(pendingSpace == null);
			// The token will not fit, yet it whitespace.
			// Break before it.
			pendingSpace = preEol+"\n"+postEol+breakIndent;
			lineLen = postEolLen+breakIndentLen;
		    } else {
			// Break before this token
			result.append(preEol).append("\n")
			    .append(postEol).append(breakIndent)
			    .append(token);
			lineLen = postEolLen + breakIndentLen + tokenLen;
			// no white space, anyway
			pendingSpace = null;
		    }
		}
	    }
	    if (tokens.hasMoreTokens()) {
		token = tokens.nextToken();
	    } else {
		return result.toString();
	    }
	}
    }
}
