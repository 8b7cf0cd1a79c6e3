package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * The interface that must be implemented by servers
 * for RPC protocols that do not return a response.
 *
 */

public interface OneWayRpcProcedure {
    /**
     * Processes an RPC call.
     *
     * @param conn
     *        the <code>RpcConnection</code> from which the call was received.
     *
     * @param in
     *        the input stream on which the RPC data is encoded.
     */
    void call(RpcConnection conn, XdrInputStream in) throws IOException;
}
