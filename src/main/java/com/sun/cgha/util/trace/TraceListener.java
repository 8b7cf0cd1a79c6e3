package com.sun.cgha.util.trace;

import java.util.EventListener;

/** A listener that may be registered with Trace.
  **/


public interface TraceListener extends EventListener {
	/**
	 * An exception thrown here makes Trace unregister the listener.
	 */
	public void handleTrace(TraceNotification notification);
}
