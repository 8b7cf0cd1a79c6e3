package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * The interface that must be implemented by authentication
 * factories.  Called by a <code>RpcConnection</code> to obtain
 * an authentication object to be used in an RPC server.
 *
 */

public interface RpcAuthFactory {
    /**
     * Read a <code>RpcAuth</code> object from an RPC input stream.
     */
    RpcAuth makeRpcAuth(int authFlavor, XdrInputStream in)
	throws IOException;
}
