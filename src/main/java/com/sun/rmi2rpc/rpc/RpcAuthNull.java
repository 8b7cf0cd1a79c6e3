package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * The null authentication protocol defined in RFC1057.
 *
 */

public class RpcAuthNull implements RpcAuth, RpcConstants {
    private static final byte[]		emptyBytes = new byte[] { };
    private static final RpcAuthNull	rpcAuthNull = new RpcAuthNull();

    /**
     * Stateless, so the single shared instance is always handed out.
     */
    private RpcAuthNull() { };

    /**
     * Returns a <code>RpcAuthNull</code> object.
     */
    public static RpcAuthNull make() {
	return rpcAuthNull;
    }

    /**
     * Returns a <code>RpcAuthNull</code> object after reading
     * data from the specified XDR input stream.
     *
     * @param in
     *        an XDR input stream.
     */
    public static RpcAuthNull make(XdrInputStream in) throws IOException {
	// A null credential has to carry a zero-length body; anything else is rejected with
	// AUTH_FAILED.
	if (in.readInt() != 0) {
	    throw new RpcException.Auth(AUTH_FAILED,
		"AUTH_NULL with non-zero length");
	}
	return rpcAuthNull;
    }

    public int getCode() {
	return AUTH_NULL;
    }

    public byte[] getBody() {
	return emptyBytes;
    }
}
