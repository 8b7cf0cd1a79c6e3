package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * <code>RpcCall</code> objects are used to make RPC calls.
 * <code>RpcCall</code> objects are not created directly but are
 * obtained from the <code>RpcClient</code> method
 * <code>newCall</code>.  A typical use would look like this:
 *
 * <pre>
 *	RpcCall call = client.newCall(myProg, myVers, myProc, false);
 *	XdrOutputStream out = call.start();
 *	<i>write argument data to out</i>;
 *	XdrInputStream in = call.getReply();
 *	<i>[read result data from in]</i>;
 *	call.end();
 *
 * </pre>
 *
 */
public interface RpcCall {
    /**
     * Gets the <code>RpcClient</code> object under which this call
     * was made.
     */
    RpcClient getRpcClient();

    /**
     * Sets the credentials for the call.
     *
     * @param credential
     *        the credentials for the call.
     */
    void setCredential(RpcAuth credential);

    /**
     * Returns the call credentials.
     *
     * @return the call credentials.
     */
    RpcAuth getCredential();

    /**
     * Sets the call verifier.
     *
     * @param verifier
     *        the RPC call verifier.
     */
    void setVerifier(RpcAuth verifier);

    /**
     * Gets the call verifier.
     *
     * @return the call verifier.
     */
    RpcAuth getVerifier();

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
     */
    XdrOutputStream start() throws IOException;

    /**
     * Return the response stream.
     */
    XdrInputStream getReply() throws IOException;

    /**
     * End a request that has no return value, as is the case for
     * a one-way RPC or a broadcast request.  Calling this method
     * is optional; no error is generated if you call or don't
     * call it for a broadcast RPC.
     *
     * @see #end(boolean) end()
     */
    void end() throws IOException;

    /**
     * End a request that has no return value, as is the case for
     * a one-way RPC or a broadcast request.  Calling this method
     * is optional; no error is generated if you call or don't
     * call it for a broadcast RPC.
     * <p>
     * If <code>ignoreLeftover</code> is true, any data remaining in
     * the input stream for this call is ignored. Otherwise, an
     * error is generated if there is any remaining data.
     * </p>
     *
     * @param ignoreLeftover
     *        If true, any data remaining to be read in the input
     *        stream for this call will be discarded.
     */
    void end(boolean ignoreLeftover) throws IOException;

    /**
     * Gets the transaction ID of this RPC.
     *
     * @return the transaction ID of this RPC.
     */
    int getXId();

    /**
     * Destroy this <code>RpcCall</code> object.
     */
    void destroy();
}
