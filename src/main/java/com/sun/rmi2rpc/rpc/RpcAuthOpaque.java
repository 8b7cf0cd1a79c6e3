package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * An RPC authentication object whose data is kept
 * as opaque bytes.
 *
 */

public class RpcAuthOpaque implements RpcAuth {
    private int		code;
    private byte[]	body;

    private RpcAuthOpaque(int code, byte[] body) {
	this.code = code;
	this.body = body;
    }

    /**
     * Returns the type of authentication employed by this protocol.
     *
     */
    public int getCode() {
	return code;
    }

    /**
     * Returns the authentication data employed in this protocol.
     */
    public byte[] getBody() {
	// Copies the body on the way in and on the way out, so callers never share the stored array.
	return body.clone();
    }

    /**
     * Returns a new opaque authentication object with the
     * specified code and authentication data.
     */
    public static RpcAuthOpaque make(int code, byte[] body) {
	return new RpcAuthOpaque(code, body.clone());
    }

    /**
     * Reads an opaque authentication object from the
     * specified XDR input stream.
     *
     * @param in
     *	      the input stream from which to read.
     */
    public static RpcAuthOpaque make(XdrInputStream in) throws IOException {
	// The flavor is read before the body, matching the XDR order of auth fields.
	return new RpcAuthOpaque(in.readInt(), in.readByteArray());
    }
}
