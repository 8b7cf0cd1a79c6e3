/*
 * Declares one trace type and three chained trace levels: DEBUG_LEVEL is built from
 * Trace.ALL_LEVEL, TRACE_LEVEL from DEBUG_LEVEL, and ERROR_LEVEL from TRACE_LEVEL.
 */
package com.sun.cgha.util;

import com.sun.cgha.util.trace.Trace;
import com.sun.cgha.util.trace.TraceLevel;
import com.sun.cgha.util.trace.TraceType;

public class CGHATrace {

  public static final TraceType CGHA_TYPE = new TraceType(Trace.ALL_TYPE);
  public static final TraceLevel DEBUG_LEVEL = new TraceLevel(Trace.ALL_LEVEL);
  public static final TraceLevel TRACE_LEVEL = new TraceLevel(DEBUG_LEVEL);
  public static final TraceLevel ERROR_LEVEL = new TraceLevel(TRACE_LEVEL);
}
