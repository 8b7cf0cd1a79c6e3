package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * Default implementation of an RpcAuthFactory.
 *
 */

public class DefaultRpcAuthFactory implements RpcAuthFactory, RpcConstants {

    /**
     * Read a <code>RpcAuth</code> object from an RPC input stream.
     */
    public RpcAuth makeRpcAuth(int code, XdrInputStream in) throws IOException {
	// Only AUTH_NULL gets its own type; every other flavor is kept as raw code and body bytes.
	if (code == AUTH_NULL) {
	    return RpcAuthNull.make(in);
	} else {
	    return RpcAuthOpaque.make(code, in.readByteArray());
	}
    }
}
