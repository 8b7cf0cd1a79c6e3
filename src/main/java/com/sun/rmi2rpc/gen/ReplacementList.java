/*
 * Holds an ordered list of Replacement rules built from "regexp=format" strings and rewrites input
 * with the first rule that matches.
 */
package com.sun.rmi2rpc.gen;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

class ReplacementList {

  private Replacement[] replacements;


  ReplacementList (String[] patterns) throws Bad {
    this(patterns, null);
  }


  ReplacementList (List patterns) throws Bad {
    this(patterns, null);
  }


  ReplacementList (String[] patterns, PrintWriter show) throws Bad {
    this(Arrays.asList(patterns), show);
  }


  /**
   * Any bad entry throws Bad, so no list is built; each element must be a String.
   */
  ReplacementList (List patterns, PrintWriter show) throws Bad {
    replacements = new Replacement[patterns.size()];
    for (int i = 0; i < replacements.length; ++i) {
      replacements[i] = new Replacement((String)patterns.get(i), show);
    }
  }


  boolean isEmpty() {
    return replacements.length == 0;
  }


  /**
   * Rules are tried in list order; null means none matched, which is also the result for an empty
   * list.
   */
  String replace (String input) throws Bad {
    for (int i = 0; i < replacements.length; ++i) {
      String result = replacements[i].replace(input);
      if (result != null) {
	return result;
      }
    }
    return null;
  }


}
