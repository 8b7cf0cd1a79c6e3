/*
 * Applies one rewrite rule of the form "regexp=format": when the regexp matches the whole input,
 * the MessageFormat template is filled from the input and its groups, and otherwise the rule
 * yields null. An optional PrintWriter traces each attempt.
 */
package com.sun.rmi2rpc.gen;

import java.io.PrintWriter;
import java.text.MessageFormat;

class Replacement {

  private RegExp pattern;
  private String formatString;
  private MessageFormat format;
  /**
   * When non-null, each replace call writes a trace line to it.
   */
  private PrintWriter show;


  Replacement (String pattern) throws Bad {
    this(pattern, null);
  }


  Replacement (String pattern, PrintWriter show) throws Bad {
    this.show = show;

    // Splits at the first '=', so the regexp part cannot contain '='; the rest, including any
    // further '=', is the template.
    int index = pattern.indexOf('=');
    if (index >= 0) {
      this.pattern = new RegExp(pattern.substring(0, index));
      formatString = pattern.substring(index + 1);

      /** Compile format string into custom format */
      try {
	// The template is compiled once here, so a bad template fails at construction.
	format = new MessageFormat(formatString);
      }
      catch (IllegalArgumentException ex) {
	throw new Bad("Invalid replacement string \"" + pattern + "\": " + ex.getMessage());
      }
    }

    else {
      throw new Bad("Replacement string does not contain \"=\": " + pattern);
    }
  }


  /**
   * Example: rule "(.*)Impl={1}" turns "FooImpl" into "Foo" and returns null for "Foo".
   */
  String replace (String input) throws Bad {
    if (show != null) {
      show.print("replace: \"" + input + "\" ~ /" + pattern + "/ -> ");
    }

    StringBuffer result = new StringBuffer();
    String[] sub = pattern.match(input);
    if (sub == null) {
      if (show != null) {
	show.println("does not match");
      }
      return null;
    }

    /** {0} is the whole input, {1}.. are the parenthesized matches */
    String[] formatArgs = new String[sub.length + 1];
    formatArgs[0] = input;
    System.arraycopy(sub, 0, formatArgs, 1, sub.length);

    try {
      format.format(formatArgs, result, null);
    }
    catch (IllegalArgumentException ex) {
      throw new Bad("Invalid replacement string \"" + formatString + "\": " + ex.getMessage());
    }

    if (show != null) {
      show.println(formatString + " -> " + result);
    }
    return result.toString();
  }


  public String toString() {
    return pattern.toString() + '=' + formatString;
  }


}
