package com.sun.rmi2rpc.rpc;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;

/**
 * A <code>FatalRpcException</code> is a <code>RemoteException</code>
 * that is thrown when an unrecoverable RPC error occurs.
 *
 */

public class FatalRpcException extends RemoteException {
    /**
     * May be null; toString and printStackTrace treat null as having no nested exception.
     */
    private final Throwable exception;

    /**
     * Constructs a <code>FatalRpcException</code> with the specified
     * detail message.
     *
     * @param str
     *        The detail message.
     */
    public FatalRpcException(String str) {
	this(str, null);
    }

    /**
     * Constructs a <code>FatalRpcException</code> with the specified
     * detail message nested exception <code>ex</code>.
     *
     * @param str
     *        The detail message.
     * @param ex
     *        The nested exception.
     */
    public FatalRpcException(String str, Throwable ex) {
	super(str);
	exception = ex;
    }

    /**
     * Gets the exception nested in this <code>FatalRpcException</code>.
     *
     * @return the nested exception (which may be <code>null</code>).
     */
    public Throwable getException() {
	return exception;
    }

    public String toString() {
	return (exception == null) ? super.toString() : super.toString() +
	    ", nested exception: " + exception;
    }

    public void printStackTrace() {
	printStackTrace(System.err);
    }

    /**
     * Prints this trace first and then the nested one, so the cause appears after the wrapper.
     */
    public void printStackTrace(PrintStream ps) {
	super.printStackTrace(ps);
	if (exception != null) {
	    ps.println("--nested exception:");
	    exception.printStackTrace(ps);
	}
    }

    public void printStackTrace(PrintWriter pw) {
	super.printStackTrace(pw);
	if (exception != null) {
	    pw.println("--nested exception:");
	    exception.printStackTrace(pw);
	}
    }
}
