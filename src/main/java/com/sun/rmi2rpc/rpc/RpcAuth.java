package com.sun.rmi2rpc.rpc;

/**
 * The interface that must be implemented by RPC
 * authentication protocols.
 *
 */

public interface RpcAuth {
    /**
     * Returns the type of authentication employed by this protocol.
     *
     */
    int getCode();

    /**
     * Returns the authentication data employed in this protocol.
     */
    byte[] getBody();
}
