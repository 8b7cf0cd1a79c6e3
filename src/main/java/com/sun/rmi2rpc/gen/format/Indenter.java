/*
 * Re-indents C-like source text. indent tokenizes it with CTokenizer, rebuilds each line from its
 * tokens after dropping leading blanks, and prefixes spaces worked out from brace depth and a
 * continuation count. Lines that reach wrapWidth are wrapped through LineWrapper, and lines
 * starting with # or %# stay at column 0. The main method reads standard input, turns tabs into
 * spaces and prints the result with indent 4, continuation 8 and width 79.
 */
package com.sun.rmi2rpc.gen.format;

import java.io.IOException;

public class Indenter {
    private final int indentUnit;
    private final int continueIndent;
    private final String continueIndentSpaces;
    private final int wrapWidth;
    
    public Indenter(int indentUnit, int continueIndent, int wrapWidth) {
	this.indentUnit = indentUnit;
	this.continueIndent = continueIndent;
	this.continueIndentSpaces = Spaces.spaces(continueIndent);
	this.wrapWidth = wrapWidth;
    }

    public String indent(String inText) {
	StringBuffer buf = new StringBuffer();
	// Without a trailing newline the last line would never reach the newline case, and nextToken
	// would run out of tokens first.
	if (!inText.endsWith("\n"))
	    inText = inText+"\n";
	CTokenizer st = new CTokenizer(inText);
	int indent = 0;
	// Starting with ';' means the first line gets no continuation indent.
	String lastTok = ";";
	// number of extra continue indents
	int continueIndent = 0;
	while (st.hasMoreTokens()) {
	    // line of output
	    StringBuffer lineBuf = new StringBuffer();
	    int baseIndent = indent;
	    {
		// skip the indent
		String tok = st.nextToken();
		while (tok.startsWith(" ")) {
		    tok = st.nextToken();
		}
		int tempCont = 0;
		lineLoop:
		while (true) {
		    // collect output
		    char ch = tok.charAt(0);
		    lineBuf.append(tok);
		    switch (ch) {
		    case( '{' ): {
			++indent;
			lastTok = tok;
			break;
		    }
		    case( '}' ): {
			--indent;
			lastTok = tok;
			break;
		    }
		    case( '/' ): {
			// don't use comments for last token
			if (!tok.startsWith("/*")
			    && !tok.startsWith("//")) {
			    lastTok = tok;
			}
			break;
		    }
		    case( '\n' ): {
			String thisLine = lineBuf.toString();
			boolean macro = thisLine.startsWith("#")
			    || thisLine.startsWith("%#");
			String output;
			if (macro) {
			    // Leave the line at col 0
			    output = line(thisLine,0);
			    continueIndent = 0;
			} else {
			    // If it became more indented on this line,
			    // indent this line at the base indent
			    int extraIndent = indent - baseIndent;
			    if (extraIndent < 0)
				extraIndent = 0;
			    int thisIndent = Math.max
				(0, indent + continueIndent + tempCont
				 - extraIndent);
			    // hack to indent 'case's
			    if (lastTok.equals(":"))
				thisIndent -= 1;
			    output = line(thisLine,thisIndent * indentUnit);
			    // A line that does not end in ';', '{', '}' or ':' counts as continuing, so each
			    // following line gets one more indent unit until a line ends in one of them.
			    if (lastTok.equals(";") || lastTok.equals("{")
				|| lastTok.equals("}") || lastTok.equals(":"))
				continueIndent = 0;
			    else
				++continueIndent;
			}
			buf.append(output);
			// get out of inner loop
			break lineLoop;
		    }
		    case( ' ' ): {
			// don't use blanks for last token
			break;
		    }
		    default: {
			lastTok = tok;
		    }
		    }
		    tok = st.nextToken();
		}
	    }
	}
	
	return buf.toString();
    }

    private String line(String s,int indent) {
	s = Spaces.spaces(indent)+s;
	if (s.length() < wrapWidth)
	    return s;
	String breakString = "\n";
	boolean macro = s.startsWith("#") || s.startsWith("%#");
	if (macro) {
	    breakString = "\\\n";
	    if (s.startsWith("%#"))
		breakString = breakString+"%";
	}
	return new LineWrapper(wrapWidth).wrap(new CSubTokenizer(new CTokenizer(s)),continueIndentSpaces
					       ,breakString);
    }

    public static void main(String[] a) throws IOException {
	StringBuffer buf = new StringBuffer();
	while (true) {
	    int ch = System.in.read();
	    if (ch < 0)
		break;
	    if (ch == '\t')
		ch = ' ';
	    buf.append((char)ch);
	}
	String in = buf.toString();
	Indenter indenter = new Indenter(4,8,79);
	System.out.print(indenter.indent(buf.toString()));
    }
}
