package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * A <code>ForwardingRpcClient</code> forwards all its public methods
 * to some other <code>RpcClient</code> object.
 *
 * It can be used in implementing an <code>RpcClient</code> as an
 * existing <code>RpcClient</code> plus some additional functionality.
 *
 */

public class ForwardingRpcClient implements RpcClient {
    /**
     * Every forwarding method dereferences this (callFailed only for a null call), so setRpcClient
     * must be called before any of them.
     */
    private RpcClient rpc;

    /**
     * Constructs a new <code>ForwardingRpcClient</code> object
     */
    public ForwardingRpcClient() {}

    /**
     * Set the underlying <code>RpcClient</code> to forward to.
     *
     * @param rpc
     *        the <code>RpcClient</code> to which we're to forward all methods.
     */
    public synchronized void setRpcClient(RpcClient rpc) {
        this.rpc = rpc;
    }

    /**
     * Get the <code>RpcClient</code> object to which this
     * <code>ForwardingRpcClient</code> is currently forwarding
     * methods.
     */
    public synchronized RpcClient getRpcClient() {
        return rpc;
    }

    /**
     * See the corresponding
     * <code>com.sun.rmi2rpc.rpc.RpcClient</code> method.
     */
    public synchronized void setDebug(boolean debug) {
        rpc.setDebug(debug);
    }

    /**
     * See the corresponding
     * <code>com.sun.rmi2rpc.rpc.RpcClient</code> method.
     */
    public synchronized boolean getDebug() {
        return rpc.getDebug();
    }

    /**
     * See the corresponding
     * <code>com.sun.rmi2rpc.rpc.RpcClient</code> method.
     */
    public synchronized RpcCall newCall(int prog,
                                        int vers,
                                        int proc,
                                        boolean oneWay)
        throws IOException
    {
        return rpc.newCall(prog, vers, proc, oneWay);
    }

    /**
     * See the corresponding
     * <code>com.sun.rmi2rpc.rpc.RpcClient</code> method.
     */
    public synchronized boolean callFailed(RpcCall call,
                                           Throwable t,
                                           boolean inMarshal)
        throws RemoteException
    {
        // The "call" may have been for a different client...
        // A stub passes a null call when newCall itself failed.
        RpcClient client = (call == null) ? rpc : call.getRpcClient();
        return client.callFailed(call, t, inMarshal);
    }

    /**
     * See the corresponding
     * <code>com.sun.rmi2rpc.rpc.RpcClient</code> method.
     */
    public synchronized void close() throws IOException {
        rpc.close();
    }

    /**
     * Equality and hash follow the target client, offset by one in the hash, so two forwarders to
     * the same client are equal.
     */
    public boolean equals(Object obj) {
        return (obj instanceof ForwardingRpcClient &&
                ((ForwardingRpcClient) obj).rpc.equals(rpc));
    }

    public int hashCode() {
        return rpc.hashCode() + 1;
    }
}
