package com.sun.rmi2rpc;

import com.sun.rmi2rpc.rpc.RpcClient;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The default <i>RpcStubFactory</i> instance.  This implementation cannot
 * construct any stubs; every request throws a <i>RemoteException</i>.
 */
public class DefaultRpcStubFactory
    implements RpcStubFactory
{
    /* inherit doc comment */
    public SingletonRemote makeSingletonRemote(RpcClient rpcClient,
                                               Class implementsClass)
        throws RemoteException
    {
        // Always throws, so callers that reach this factory get a RemoteException naming the
        // requested interface rather than a null stub.
        throw new RemoteException("Unable to make RPC stub for " +
                                  implementsClass);
    }

    /* inherit doc comment */
    public Remote makeRemote(RpcClient rpcClient, Class implementsClass,
                             Rmi2RpcReference remoteThis)
        throws RemoteException
    {
        // The reference is ignored; the outcome is the same RemoteException as for singleton
        // requests.
        throw new RemoteException("Unable to make RPC stub for " +
                                  implementsClass);
    }
}
