package com.sun.rmi2rpc;

import java.rmi.Remote;

/**
 * An <i>Rmi2RpcImplFactory</i> converts a remote reference into
 * the object it refers to.
 */
public interface Rmi2RpcImplFactory
{

    /**
     * Get an implementation of a given remote object.
     * 
     * @param reference   the remote reference of the object.
     * @return an object that implements the remote reference.
     * @throws IllegalArgumentException   if an object of the specified
     *              type is not provided.
     */
    Remote convertRemote(Rmi2RpcReference reference)
        throws IllegalArgumentException;
}
