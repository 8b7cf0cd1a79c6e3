package com.sun.rmi2rpc;

import com.sun.rmi2rpc.rpc.RpcClient;

/**
 * An <i>Rmi2RpcStub</i> instance is a subclass of the
 * {@link RpcStub} class that also holds the remote reference
 * identifying the remote object it stands for.
 */
public class Rmi2RpcStub
    extends RpcStub
{

    /**
     * Construct a new <i>Rmi2RpcStub</i> instance.
     * 
     * @param rpcClient        The <i>RpcClient</i> instance to provide
     *          the various calls to the RPC server.
     * @param rpcStubCalls     The <i>RpcStubCalls</i> instance implementing
     *          the protocol necessary to make calls using the rpcClient
     *          interface.
     * @param remoteThis       the remote reference implemented by this
     *          remote object.
     */
    public Rmi2RpcStub(RpcClient rpcClient, RpcStubCalls rpcStubCalls,
                       Rmi2RpcReference remoteThis)
    {
        // The superclass substitutes its default calls object when rpcStubCalls is null.
        super(rpcClient, rpcStubCalls);
        this.remoteThis = remoteThis;
    }


    /**
     * Final, so subclasses cannot report a reference other than the one given at construction.
     */
    public final Rmi2RpcReference getRemoteReference()
    {
        return remoteThis;
    }


    private Rmi2RpcReference remoteThis;
}
