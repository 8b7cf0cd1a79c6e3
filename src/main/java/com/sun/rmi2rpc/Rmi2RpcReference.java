package com.sun.rmi2rpc;

import java.io.Serializable;

/**
 * The remote reference of an RMI-style remote object, carried on the
 * wire as the RPC type <code>remote_object</code>: the type of the
 * object and its identifier on the server that holds it.
 */
public class Rmi2RpcReference
    implements Serializable
{
    /**
     * The fields are public and set after construction. Until then type is null and id is 0.
     */
    public Rmi2RpcReference()
    {
    }


    /**
     * The type code of the remote interface of the object.
     */
    public TypeCode type;

    /**
     * Identifies the object among those of its server; an
     * {@link Rmi2RpcImplFactory} maps it back to the implementation.
     */
    public int id;
}
