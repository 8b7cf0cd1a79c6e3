/*
 * Compiles a small regular-expression syntax into a tree of Pattern nodes and matches whole input
 * strings against it by recursive backtracking. A recursive-descent parser (parse, parseSequence,
 * parseIter, parsePrimary and helpers) builds the tree. Wrapping the tree in Top calls setNext,
 * which links every node to the CompoundPattern that must run after it. Matching passes control
 * forward: each node's match consumes its part and then calls next.continueMatch. A later failure
 * returns null back into an earlier Choice, Iter or Query, which then tries its next option. Top
 * accepts only at end of input, and the Paren records gathered on the way become the group
 * strings.
 */
package com.sun.rmi2rpc.gen;

import java.util.BitSet;
import java.util.Vector;

/**
    Regular expressions.  Supports *, +, ?, |, (), and ., but not
    anchors (^ or $).  Backslash is used to escape the following
    character, except in a string where it is used to escape the
    following special character (one of *+?.|[()), or if a special
    character follows a non-special character.
*/
public class RegExp extends Global {

  /**
   * Root of the compiled tree; the Top constructor has already run setNext on it, so every node
   * holds its continuation.
   */
  private Pattern topPattern;
  /**
   * Length of the array that match returns.
   */
  private int maxParens;


  /**
      Parse exp as a regular expression, returning a compiled
      version of it.
  */
  public RegExp (String exp) throws Bad {
    // parse stops at the first ')' it cannot close, so leftover input here can only start with a
    // stray ')'; for example, "a)b" leaves nextPos at 1.
    ParseResult pr = parse(exp, 0);

    if (pr.nextPos < exp.length()) {
      throw new Bad("`)' without `(' in regular expression: " + exp);
    }
    // Constructing Top links the whole tree, and that must happen before any match.
    topPattern = new Top(pr.pattern);

    // maxParens = number of left parens in exp
    for (int i = 0; i < exp.length(); ++i) {
      if (exp.charAt(i) == '(') {
	++maxParens;
      }
    }
  }


  /**
      Determine whether input matches this regular expression.
      If it does, then return an array of Strings of length equal
      to the number of left parens in this regular expression,
      where each entry in the array is the String that matched
      the parenthesized sub-regexp (possibly ""), or "" if the
      sub-regexp was not matched.  If input does not match the
      regular expression, then return null.
  */
  public String[] match (String input) {
    // Matching starts at position 0 and Top accepts only at input.length(), so the whole input
    // must match, not just a prefix.
    Match m = topPattern.match(input, 0);
    if (m != null) {
      // Example: "(a|b)*" on "ab" yields {"ab"}, because each pass through a group inside a loop
      // appends its text to the same slot.
      return m.toStringArray(input, maxParens);
    }
    else {
      return null;
    }
  }


  public String toString() {
    return topPattern.toString();
  }


  String toDebugString() {
    return topPattern.toDebugString();
  }


  /**
      Test.  Args are regexp, input.
  */
  static void main (String[] args) throws Exception {
    RegExp exp = new RegExp(args[0]);
    System.out.println("exp: " + exp);
    System.out.println("exp debug: " + exp.toDebugString());
    String[] matches = exp.match(args[1]);
    if (matches != null) {
      System.out.print("matches: ");
      for (int i = 0; i < matches.length; ++i) {
	System.out.print("{" + matches[i] + "}");
      }
      System.out.println();
    }
    else {
      System.out.println("does not match: " + args[1]);
    }
  }


  /**
   * Splits on top-level '|' into alternatives; each parseSequence stops at '|', ')' or end, so the
   * loop ends at an unclosed ')' or at end of input.
   */
  private ParseResult parse (String exp, int start) throws Bad {
    Vector patterns = new Vector();

    ParseResult pr;
    for (;;) {
      pr = parseSequence(exp, start);
      patterns.add(pr.pattern);
      start = pr.nextPos;
      if (start >= exp.length() || exp.charAt(start) != '|') {
	break;
      }
      ++start;
    }

    int npat = patterns.size();
    assert_(npat > 0);
    // A single alternative is returned as it is, without a Choice wrapper.
    if (npat == 1) {
      return pr;
    }
    else {
      Pattern[] patternArray = new Pattern[patterns.size()];
      patterns.copyInto(patternArray);
      return new ParseResult(new Choice(patternArray), start);
    }
  }


  /**
   * Builds sequences right-recursively, one level per item, so "a*b(c)" becomes Seq(Star(a),
   * Seq(b, Paren(c))); it stops before '|' or ')' so the callers can handle them.
   */
  private ParseResult parseSequence (String exp, int start) throws Bad {
    ParseResult pr;

    pr = parseIter(exp, start);
    start = pr.nextPos;
    if (start < exp.length()) {
      char c = exp.charAt(start);
      if (c != '|' && c != ')') {
	ParseResult pr2 = parseSequence(exp, start);
	Seq seq = new Seq(pr.pattern, pr2.pattern);
	pr = new ParseResult(seq, pr2.nextPos);
      }
    }
    return pr;
  }


  /**
   * Applies at most one postfix operator to the primary just parsed.
   */
  private ParseResult parseIter (String exp, int start) throws Bad {
    ParseResult pr = parsePrimary(exp, start);
    Pattern pattern;

    start = pr.nextPos;
    if (start < exp.length()) {
      pattern = pr.pattern;
      switch (exp.charAt(start)) {
      case '*':
	// An empty-matching body is rejected because Iter.continueMatch would call it again at the
	// same position and recurse without end; a quantifier with nothing before it, as in "a**" or
	// "*a", reaches here with an empty Lit and is rejected too.
	if (pattern.matchesEmpty()) {
	  throw new Bad("regular expression would allow infinitely repeated empty string: " + exp);
	}

	pr = new ParseResult(new Star(pattern), start + 1);
	break;

      case '+':
	if (pattern.matchesEmpty()) {
	  throw new Bad("regular expression would allow infinitely repeated empty string: " + exp);
	}

	pr = new ParseResult(new Plus(pattern), start + 1);
	break;

      case '?':
	// No empty check is needed for '?', since Query tries its body only once.
	pr = new ParseResult(new Query(pattern), start + 1);
	break;
      }
    }
    return pr;
  }


  /**
   * Shared by every '.' node; no code sets bits in it, so with contains false each char's bit
   * (false) equals contains and every char matches.
   */
  private static final BitSet emptyBitSet = new BitSet();

  private ParseResult parsePrimary (String exp, int start) throws Bad {
    // An empty Lit at end of input or before ')' lets "()" and "a|" parse, matching the empty
    // string there.
    if (start >= exp.length() || exp.charAt(start) == ')') {
      return new ParseResult(new Lit(""), start);
    }

    if (exp.charAt(start) == '(') {
      return parseParen(exp, start);
    }

    if (exp.charAt(start) == '[') {
      return parseCharSet(exp, start);
    }

    if (exp.charAt(start) == '.') {
      // A negated empty set, which CharSet.toString prints back as ".".
      CharSet dot = new CharSet(emptyBitSet, false);
      return new ParseResult(dot, start + 1);
    }

    return parseLit(exp, start);
  }


  private ParseResult parseParen (String exp, int start) throws Bad {
    assert_(exp.charAt(start) == '(');

    // The group number is the count of '(' chars before this one, so in "(a(b))c" the outer group
    // is 0 and the inner one 1.
    int index = 0;
    for (int i = 0; i < start; ++i) {
      if (exp.charAt(i) == '(') {
	++index;
      }
    }

    // The recursive parse stops at the closing ')' or at end of input, which the next check tells
    // apart.
    ParseResult pr = parse(exp, start + 1);
    start = pr.nextPos;

    if (start >= exp.length() || exp.charAt(start) != ')') {
      throw new Bad("`(' without `)' in regular expression: " + exp);
    }

    return new ParseResult(new Paren(pr.pattern, index), start + 1);
  }


  /**
   * Reads "[...]" or "[^...]" into a BitSet indexed by char code; a backslash makes the next char
   * a member, and "x-y" sets every code from x to y. Any charAt past the end throws
   * StringIndexOutOfBoundsException, which the catch turns into the missing-']' error.
   */
  private ParseResult parseCharSet (String exp, int start) throws Bad {
    assert_(exp.charAt(start) == '[');

    try {
      boolean include;
      char c, c2;
      BitSet set;

      include = true;
      ++start;
      if (exp.charAt(start) == '^') {
	include = false;
	++start;
      }
      set = new BitSet();
      while ((c = exp.charAt(start)) != ']') {
	if (c == '\\') {
	  c = exp.charAt(++start);
	}
	if (exp.charAt(start + 1) == '-') {
	  start += 2;
	  c2 = exp.charAt(start);
	  if (c2 == '\\') {
	    c2 = exp.charAt(++start);
	  }
	  // Example: "[z-a]" is rejected here because 'a' comes before 'z'.
	  if (c2 < c) {
	    throw new Bad("empty range in regular expression ('" + c + "' > '" + c2 + "': " + exp);
	  }
	  // "a-e" sets codes 97 through 101, five bits.
	  for (int i = c; i <= c2; ++i) {
	    set.set(i);
	  }
	}
	else {
	  set.set(c);
	}
	++start;
      }
      // start is at ']' here, so parsing resumes just after it.
      return new ParseResult(new CharSet(set, include), start + 1);
    }
    catch (StringIndexOutOfBoundsException ex) {
      throw new Bad("`[' without `]' in regular expression: " + exp);
    }
  }


  /**
   * Collects a run of literal chars, stopping before any char in "*+?.|[()"; a backslash makes the
   * next char literal.
   */
  private ParseResult parseLit (String exp, int start) throws Bad {
    StringBuffer buf = new StringBuffer();
    int len = exp.length();
    while (start < len && "*+?.|[()".indexOf(exp.charAt(start)) < 0) {
      int cStart = start;
      char c = exp.charAt(start++);
      if (c == '\\') {
	if (start >= len) {
	  throw new Bad("`\\' at end of regular expression: " + exp);
	}
	c = exp.charAt(start++);
      }
      // If a quantifier follows and the buffer already has chars, the last char is left (from
      // cStart, so with its backslash) for the next item, so the quantifier binds to it alone:
      // "abc*" gives Lit("ab") here, then Star(Lit("c")). With an empty buffer the char is kept,
      // so "c*" still makes progress.
      if (buf.length() > 0 && start < len && "*+?".indexOf(exp.charAt(start)) >= 0) {
	start = cStart;
	break;
      }
      buf.append(c);
    }

    return new ParseResult(new Lit(buf.toString()), start);
  }


  /**
   * Node built so far, plus the index of the first char not yet consumed.
   */
  private static class ParseResult {
    Pattern pattern;
    int nextPos;

    ParseResult (Pattern p, int n) {
      pattern = p;
      nextPos = n;
    }
  }


  /**
   * One record in a singly linked list of group boundaries for a successful match, built from the
   * end back to the start as the recursion returns.
   */
  private static class Match {

    /**
     * Input position where a group started or ended.
     */
    private int pos;
    /**
     * Group number, or -1 for the sentinel from Top.
     */
    private int parenIndex;
    private Match nextMatch;


    Match (int pos, int parenIndex, Match nextMatch) {
      this.pos = pos;
      this.parenIndex = parenIndex;
      this.nextMatch = nextMatch;
    }


    /**
     * Walks the list in order; for each group index the first record seen is a start and the next
     * one its end, and the pair's substring is appended to that slot. For "(a|b)*" on "ab" the
     * positions are 0,1,1,2, giving "a"+"b"; slots never reached stay "".
     */
    String[] toStringArray (String input, int maxParens) {
      String[] result = new String[maxParens];
      int[] posCache = new int[maxParens];

      for (int i = 0; i < maxParens; ++i) {
	result[i] = "";
	posCache[i] = -1;
      }

      Match match = this;
      while (match != null) {
	int p = match.parenIndex;
	if (p >= 0) {
	  if (posCache[p] >= 0) {
	    String s = input.substring(posCache[p], match.pos);
	    result[p] += s;
	    posCache[p] = -1;
	  }
	  else {
	    posCache[p] = match.pos;
	  }
	}
	match = match.nextMatch;
      }

      return result;
    }
  }


  /**
   * setNext must run once, from Top, before match; matchesEmpty tells whether the node can match
   * zero chars. match returns the boundary list of a match that runs from start through end of
   * input, or null.
   */
  private abstract static class Pattern {
    public abstract String toString();
    abstract String toDebugString();
    abstract void setNext (CompoundPattern c);
    abstract boolean matchesEmpty();
    abstract Match match (String input, int start);
  }


  /**
   * A node that can serve as a continuation: a child calls continueMatch once it has matched up to
   * start.
   */
  private abstract static class CompoundPattern extends Pattern {
    abstract Match continueMatch (String input, int start);
  }


  private static class Top extends CompoundPattern {

    private Pattern pattern;


    Top (Pattern pattern) {
      this.pattern = pattern;
      pattern.setNext(this);
    }


    public String toString() {
      return pattern.toString();
    }


    String toDebugString() {
      return "Top(" + pattern.toDebugString() + ")";
    }


    /**
     * Top is never a child, so linking it or asking it about empty matches is an error.
     */
    void setNext (CompoundPattern c) {
      assert_(false);
    }


    boolean matchesEmpty() {
      assert_(false);
      return false;
    }


    Match match (String input, int start) {
      return pattern.match(input, start);
    }


    Match continueMatch (String input, int start) {
      if (start == input.length()) {
	// A sentinel with parenIndex -1 ends the boundary list, and toStringArray skips it.
	return new Match(-1, -1, null);
      }
      else {
	return null;
      }
    }
  }


  /**
   * Records the group's start in match and its end in continueMatch, each only once the rest of
   * the match has succeeded.
   */
  private static class Paren extends CompoundPattern {

    private Pattern pattern;
    private int index;
    private CompoundPattern next;


    Paren (Pattern pattern, int index) {
      this.pattern = pattern;
      this.index = index;
    }


    public String toString() {
      return "(" + pattern + ")";
    }


    String toDebugString() {
      return "Paren(" + pattern.toDebugString() + ")";
    }


    void setNext (CompoundPattern next) {
      // The body continues into this Paren, so its end is recorded before control moves on to
      // next.
      pattern.setNext(this);
      this.next = next;
    }


    boolean matchesEmpty() {
      return pattern.matchesEmpty();
    }


    Match match (String input, int start) {
      Match m = pattern.match(input, start);
      if (m != null) {
	// The start record goes in front of the records from the body and from everything after it,
	// which keeps each start before its end in the list.
	return new Match(start, index, m);
      }
      else {
	return null;
      }
    }


    Match continueMatch (String input, int start) {
      Match m = next.continueMatch(input, start);
      if (m != null) {
	return new Match(start, index, m);
      }
      else {
	return null;
      }
    }
  }


  /**
   * left continues into this Seq, whose continueMatch runs right; right continues into the Seq's
   * own next.
   */
  private static class Seq extends CompoundPattern {

    private Pattern left;
    private Pattern right;


    Seq (Pattern left, Pattern right) {
      this.left = left;
      this.right = right;
    }


    public String toString() {
      return left.toString() + right.toString();
    }


    String toDebugString() {
      return "Seq(" + left.toDebugString() + ", " + right.toDebugString() + ")";
    }


    void setNext (CompoundPattern next) {
      left.setNext(this);
      right.setNext(next);
    }


    boolean matchesEmpty() {
      return left.matchesEmpty() && right.matchesEmpty();
    }


    /**
     * right is reached only through left's continuation, never directly.
     */
    Match match (String input, int start) {
      return left.match(input, start);
    }


    Match continueMatch (String input, int start) {
      return right.match(input, start);
    }
  }


  /**
   * Not a CompoundPattern: every alternative shares the Choice's next, so no node continues into
   * the Choice itself.
   */
  private static class Choice extends Pattern {

    private Pattern[] patterns;


    Choice (Pattern[] patterns) {
      this.patterns = patterns;
    }


    public String toString() {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < patterns.length; ++i) {
	if (i > 0) {
	  buf.append("|");
	}
	buf.append(patterns[i]);
      }
      return buf.toString();
    }


    String toDebugString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Choice(");
      for (int i = 0; i < patterns.length; ++i) {
	if (i > 0) {
	  buf.append(", ");
	}
	buf.append(patterns[i].toDebugString());
      }
      buf.append(")");
      return buf.toString();
    }


    void setNext (CompoundPattern next) {
      for (int i = 0; i < patterns.length; ++i) {
	patterns[i].setNext(next);
      }
    }


    boolean matchesEmpty() {
      for (int i = 0; i < patterns.length; ++i) {
	if (patterns[i].matchesEmpty()) {
	  return true;
	}
      }
      return false;
    }


    /**
     * Each alternative's call runs the rest of the whole match, so the first that leads to full
     * success wins; for example, "a|ab" on "ab" fails with a and then succeeds with ab.
     */
    Match match (String input, int start) {
      for (int i = 0; i < patterns.length; ++i) {
	Match m = patterns[i].match(input, start);
	if (m != null) {
	  return m;
	}
      }
      return null;
    }
  }


  /**
   * Shared loop logic for Star and Plus: the body continues into this node, so after each pass
   * continueMatch decides whether to loop again or go on to next.
   */
  private abstract static class Iter extends CompoundPattern {
    Pattern pattern;
    private CompoundPattern next;

    abstract boolean canMatchNone();

    Iter (Pattern pattern) {
      this.pattern = pattern;
    }


    void setNext (CompoundPattern next) {
      pattern.setNext(this);
      this.next = next;
    }


    /**
     * Greedy first entry: it tries one pass of the body, and only if that leads to no full match
     * and zero passes are allowed does it skip straight to next.
     */
    Match match (String input, int start) {
      Match m = pattern.match(input, start);
      if (m != null) {
	return m;
      }
      else if (canMatchNone()) {
	return next.continueMatch(input, start);
      }
      else {
	return null;
      }
    }


    /**
     * After a pass it tries another pass first and falls back to next if that fails, so "a*a" on
     * "aa" backtracks from two passes to one.
     */
    Match continueMatch (String input, int start) {
      Match m = pattern.match(input, start);
      return (m != null) ? m : next.continueMatch(input, start);
    }
  }


  private static class Star extends Iter {

    Star (Pattern pattern) {
      super(pattern);
    }


    boolean canMatchNone() {
      return true;
    }


    boolean matchesEmpty() {
      return true;
    }


    public String toString() {
      return pattern + "*";
    }


    String toDebugString() {
      return "Star(" + pattern.toDebugString() + ")";
    }
  }


  private static class Plus extends Iter {

    Plus (Pattern pattern) {
      super(pattern);
    }


    /**
     * Plus needs at least one pass, so match fails when the first pass fails.
     */
    boolean canMatchNone() {
      return false;
    }


    boolean matchesEmpty() {
      // parseIter rejects bodies that match empty, so this is false for every Plus the parser
      // builds.
      return pattern.matchesEmpty();
    }


    public String toString() {
      return pattern + "+";
    }


    String toDebugString() {
      return "Plus(" + pattern.toDebugString() + ")";
    }
  }


  /**
   * A node that stores its next and calls it itself after consuming input.
   */
  private abstract static class SimplePattern extends Pattern {
    CompoundPattern next;

    void setNext (CompoundPattern next) {
      this.next = next;
    }
  }


  /**
   * The body tries first; only if it leads to no full match does the empty case continue to next
   * at the same position.
   */
  private static class Query extends SimplePattern {

    private Pattern pattern;


    Query (Pattern pattern) {
      this.pattern = pattern;
    }


    public String toString() {
      return pattern + "?";
    }


    String toDebugString() {
      return "Query(" + pattern.toDebugString() + ")";
    }


    void setNext (CompoundPattern next) {
      // Both links are needed: the body's link for the matched case, and this node's own next for
      // the empty case in match.
      pattern.setNext(next);
      super.setNext(next);
    }


    boolean matchesEmpty() {
      return true;
    }


    Match match (String input, int start) {
      Match m = pattern.match(input, start);
      return (m != null) ? m : next.continueMatch(input, start);
    }
  }


  /**
   * Matches one char when that char's bit equals contains, so contains true means the set and
   * false means its complement.
   */
  private static class CharSet extends SimplePattern {

    private BitSet set;
    private boolean contains;


    CharSet (BitSet set, boolean contains) {
      this.set = set;
      this.contains = contains;
    }


    public String toString() {
      // The complement of an empty set is the '.' node and prints as ".".
      if (contains || set.length() > 0) {
	int setlen = set.length();
	StringBuffer buf = new StringBuffer();

	buf.append('[');
	if (! contains) {
	  buf.append('^');
	}

	// Runs of more than 3 consecutive codes print as ranges: {a,b,c,d,e} prints "[a-e]", while
	// {a,b,c} prints "[abc]"; j stops at the first clear bit, so j-1 is the last code in the run.
	for (int i = 0; i < setlen; ++i) {
	  if (set.get(i)) {
	    char c = (char)i;

	    if (c == ']' || c == '^') {
	      buf.append('\\');
	    }
	    buf.append(c);

	    /** count number of successive bits */
	    int j = i;
	    while (set.get(j)) {
	      ++j;
	    }
	    if (j - i > 3) {
	      c = (char)(j - 1);
	      buf.append('-');
	      if (c == ']') {
		buf.append('\\');
	      }
	      buf.append(c);
	      i = j - 1;
	    }
	  }
	}
	buf.append(']');
	return buf.toString();
      }
      else {
	return ".";
      }
    }


    String toDebugString() {
      return "CharSet(" + this + ")";
    }


    boolean matchesEmpty() {
      return false;
    }


    Match match (String input, int start) {
      // A char must exist at start, so the match fails at end of input.
      if (start < input.length()
	  && set.get(input.charAt(start)) == contains)
      {
	return next.continueMatch(input, start + 1);
      }
      else {
	return null;
      }
    }
  }


  /**
   * Matches an exact string; an empty lit always matches and passes start on unchanged.
   */
  private static class Lit extends SimplePattern {
    private String lit;
    private int len;

    Lit (String lit) {
      this.lit = lit;
      len = lit.length();
    }


    public String toString() {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < len; ++i) {
	char c = lit.charAt(i);
	// Escapes special chars so the printed form parses back to the same literal.
	if ("*+?.|[()".indexOf(c) >= 0) {
	  buf.append('\\');
	}
	buf.append(c);
      }
      return buf.toString();
    }


    String toDebugString() {
      return "Lit(" + this + ")";
    }


    boolean matchesEmpty() {
      return len == 0;
    }


    Match match (String input, int start) {
      // startsWith with an offset returns false when lit would run past the end, so no bounds
      // check is needed.
      if (input.startsWith(lit, start)) {
	return next.continueMatch(input, start + len);
      }
      else {
	return null;
      }
    }
  }


}
