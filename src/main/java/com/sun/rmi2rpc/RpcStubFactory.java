package com.sun.rmi2rpc;

import com.sun.rmi2rpc.rpc.RpcClient;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A <i>RpcStubFactory</i> implements the functionality that an
 * <i>RpcStubCalls</i> uses to make stubs for remote objects.
 */
public interface RpcStubFactory
{
    /**
     * Make a {@link SingletonRemote} for a given remote interface.
     *
     * @param   rpcClient    the <i>RpcClient</i> used to implement
     *          calls through to the <i>RpcServer</i>.
     * @param   implementsClass the remote interface implemented by the
     *          returned <i>SingletonRemote</i> object.
     * @return   a singleton remote instance.
     * @exception RemoteException    a RPC-level error has occurred.
     */
    SingletonRemote makeSingletonRemote(RpcClient rpcClient,
                                        Class implementsClass)
        throws RemoteException;

    /**
     * Make a {@link Remote} object for a given remote reference.
     * 
     * @param   rpcClient    the <i>RpcClient</i> used to implement
     *          calls through to the <i>RpcServer</i>.
     * @param   implementsClass the remote interface implemented by the
     *          returned <i>Remote</i> object.
     * @param   reference    the remote reference to make an object for.
     * @return   an RPC implementation of the given remote reference.
     * @exception RemoteException    a RPC-level error has occurred.
     */
    Remote makeRemote(RpcClient rpcClient, Class implementsClass,
                      Rmi2RpcReference reference)
        throws RemoteException;
}
