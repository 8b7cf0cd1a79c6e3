package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * An <code>RpcClient</code> object represents a connection to
 * an RPC server.
 *
 */
public interface RpcClient {
    /**
     * If true, enable debug output.  Currently, this causes a
     * hex dump to be printed to the standard output stream
     * each time a message is sent to or received by this object.
     * Debugging output is initially off.
     */
    void setDebug(boolean debug);

    /**
     * Return true if debugging is enabled.
     *
     * @see #setDebug
     */
    boolean getDebug();

    /**
     * <p>
     * Start a new RPC.
     * </p>
     *
     * <p>
     * The caller should write the data for each argument to the
     * output stream and then call <code>getReply</code> (for an
     * RPC) or <code>end</code> (for a broadcast or a one-way RPC).
     * </p>
     *
     * <p>
     * A call should be terminated by calling either
     * {@link RpcCall#getReply getReply} or
     * {@link RpcCall#end end}, even if
     * an exception occurs, to ensure that other threads are not
     * mistakenly blocked.
     * </p>
     *
     * @param prog The RPC program number.
     * @param vers The RPC program version number.
     * @param proc The RPC procedure number.
     */
    RpcCall newCall(int prog, int vers, int proc, boolean oneWay)
	throws IOException;

    /**
     * Notify the RpcClient that an RPC call failed.  If
     * <code>inMarshal</code> is true, then the call failed
     * while marshalling arguments.  In this situation, the
     * exception must be retained.  It may have been generated
     * because arguments and/or return values could not be
     * serialized or because of a failure in the marshalling
     * implementation.
     *
     * <p>
     * If <code>inMarshal</code> is false then the exception
     * means that the RPC call has failed for some other reason.
     * The client should close the connection.  If the exception
     * is an error, then that error should be propagated to the
     * caller; otherwise it should be wrapped in a
     * FatalRpcException and that exception should be propagated.
     *
     * @param call
     *	      the <code>RpcCall</code> object that failed
     * @param t
     *        a <code>Throwable</code> object that provides details
     *        about the failure.
     * @param inMarshal
     *        a flag that is true if the failure ocurred while
     *        marshalling or unmarshalling arguments and return
     *        values.
     */
    boolean callFailed(RpcCall call, Throwable t, boolean inMarshal)
	throws RemoteException;
	
    /**
     * Close the RpcClient object.
     */
    void close() throws IOException;
    
    /**
     * Declared here so implementations compare by connection; ForwardingRpcClient depends on it.
     */
    boolean equals(Object obj);
    int hashCode();
}
