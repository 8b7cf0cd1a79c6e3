/*
 * Contract for an exception that wraps others: it returns the wrapped, original or all wrapped
 * exceptions, and prints a full stack trace.
 */
package com.sun.cgha.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public interface ExceptionWrapper {
  void printFullStackTrace();

  void printFullStackTrace(PrintStream s);

  void printFullStackTrace(PrintWriter w);

  Exception[] getAllWrapped();

  Exception getWrapped();

  Exception getOriginal();
}
