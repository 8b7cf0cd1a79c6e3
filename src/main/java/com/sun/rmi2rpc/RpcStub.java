package com.sun.rmi2rpc;

import com.sun.rmi2rpc.rpc.RpcClient;

/**
 * This class is the root class for RPC remote stubs.
 * This class maintains a {@link RpcClient} instance
 * to provide the transport to the remote server.
 * Methods are provided to get the {@link RpcStubCalls} object and the
 * {@link RpcClient} object.
 */
public class RpcStub
{


    /**
     * Construct a new <i>RpcStub</i> instance.
     *
     * @param rpcClient     the <i>RpcClient</i> instance to provide the
     *          various calls to the RPC server.
     * @param rpcStubCalls  the <i>RpcStubCalls</i> instance implementing
     *          the protocol necessary to make calls using the rpcClient
     *          interface; if null, a default instance is used.
     */
    protected RpcStub(RpcClient rpcClient, RpcStubCalls rpcStubCalls)
    {
        this.rpcClient = rpcClient;
        // Lets stub constructors pass null and still get working calls that forward straight to
        // the client.
        if (rpcStubCalls == null) {
            rpcStubCalls = defaultRpcStubCalls;
        }
        this.rpcStubCalls = rpcStubCalls;
    }


    /**
     * Get the {@link RpcClient} for this remote instance.
     * 
     * @return the RpcClient for this remote instance.
     */
    public final RpcClient getRpcClient()
    {
        return rpcClient;
    }


    /**
     * Get the {@link RpcStubCalls} for this remote instance.
     * 
     * @return the RpcStubCalls for this remote instance.
     */
    public final RpcStubCalls getRpcStubCalls()
    {
        return rpcStubCalls;
    }


    protected RpcClient rpcClient;
    protected RpcStubCalls rpcStubCalls;
    /**
     * One shared instance whose factory cannot make stubs; stubs needing to make remote objects
     * must supply their own calls object.
     */
    private static final RpcStubCalls defaultRpcStubCalls =
        new DefaultRpcStubCalls();
}
