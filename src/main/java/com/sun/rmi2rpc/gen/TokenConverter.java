package com.sun.rmi2rpc.gen;

import com.sun.rmi2rpc.gen.format.CTokenizer;

class TokenConverter {
    private ReplacementList javaToCPatterns;
    private boolean underscore;

    TokenConverter(ReplacementList javaToCPatterns, boolean underscore) {
	this.javaToCPatterns = javaToCPatterns;
	this.underscore = underscore;
    }

    /** Transmogrify a single Java identifier to the corresponding C
	identifier. */
    String javaToCToken(String javaId) throws Bad {
	if (javaId == null)
	    return null;
	// A null from replace means no pattern matched, so the original name is kept.
	String cId = javaToCPatterns.replace(javaId);
	if (cId != null)
	    javaId = cId	;
	// Underscoring runs after pattern replacement, so it also rewrites the replaced name.
	if (underscore)
	    return underscoreId(javaId);
	else
	    return javaId;
    }

    /** Transmogrify a string of Java tokens (such as might occur in a
	expression or comment) to the corresponding C tokens.  This
	doesn't do a complete lexical transformation, but will handle
	the common cases. */
     String javaToCTokens(String javaExp) throws Bad {
	if (javaExp == null)
	    return null;

	CTokenizer st = new CTokenizer(javaExp);
	StringBuffer buf = new StringBuffer();
	while (st.hasMoreTokens()) {
	    String tok = st.nextToken();
	    // Only tokens starting like a Java identifier are converted; numbers, operators, strings
	    // and comments pass through unchanged.
	    if (Character.isJavaIdentifierStart(tok.charAt(0)))
		tok = javaToCToken(tok);
	    buf.append(tok);	
	}
	
	return buf.toString();
    }

    /** Change a possibly mixedCase string into an underscore_separated
	string.  Return the input if no conversion is done. */
    static private String underscoreId(String id) {
	// An all-upper or all-lower name such as MAX_SIZE is returned as is; only mixed case gets
	// split.
	int len = id.length();
	
	// first, check to see if there are any uppers and lowers
	boolean hasUpper = false;
	boolean hasLower = false;
	for (int ii = 0; ii < len; ++ii) {
	    char ch = id.charAt(ii);
	    if (Character.isUpperCase(ch))
		hasUpper = true;
	    else if (Character.isLowerCase(ch))
		hasLower = true;
	}

	// if the string is not mixed case, leave it alone
	if (!hasUpper || !hasLower)
	    return id;
	
	// Starting with '_' means the first character never gets an underscore before it.
	char lastCh = '_';
	StringBuffer buf = new StringBuffer();
	for (int ii = 0; ii < len; ++ii) {
	    char ch = id.charAt(ii);
	    // Worked example: getXMLValue becomes get_xml_value, because the run XML stays together
	    // and V breaks before the lowercase that follows it.
	    if (Character.isUpperCase(ch)) {
		// insert an underscore if:
		//  - not the first char
		//  - the previous char was not an underscore
		//  - the previous char was not uppercase, or the current
		//    char preceeds a lowercase
		//
		// always convert the uppercase char to lowercase
		if (lastCh != '_'
		    && (!Character.isUpperCase(lastCh)
			|| (ii+1 < len
			    && Character.isLowerCase(id.charAt(ii+1)))))
		    buf.append('_');
		buf.append(Character.toLowerCase(ch));
	    } else {
		buf.append(ch);
	    }
	    // The original case is kept so that runs of capitals can be recognised on the next
	    // character.
	    lastCh = ch;		// use orig case
	}
	return buf.toString();
    }
}
