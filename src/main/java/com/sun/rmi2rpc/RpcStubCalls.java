package com.sun.rmi2rpc;

import com.sun.rmi2rpc.rpc.RpcCall;
import com.sun.rmi2rpc.rpc.RpcClient;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * A <i>RpcStub</i> object makes its calls to the {@link RpcClient}
 * through a <i>RpcStubCalls</i> instance, which manages starting,
 * ending and failing calls.
 */
public interface RpcStubCalls
{
    /**
     * Get the {@link RpcStubFactory} that this <i>RpcStubCalls</i> uses
     * for making stubs for remote objects returned from the remote
     * server.
     * 
     * @return the factory used for making new remote stubs.
     */
    RpcStubFactory getRpcStubFactory();


    /**
     * Start a new call to a particular procedure of this remote stub.
     *
     * @param rpcClient the RpcClient used for making the call.
     * @param programNumber  identifies the remote program.
     * @param programVersion identifies the version of the remote program.
     * @param procedureNumber identifies the procedure of the program.
     * @param idempotent true if it is okay to repeat the call more than
     *          once, false if the call has a non-idempotent effect on the
     *          remote server.
     * @return an RpcCall object suitable for dispatching this call.
     * @exception IOException if a protocol-specific network error occurs.
     *
     */
    RpcCall newCall(RpcClient rpcClient,
                    int programNumber, int programVersion,
                    int procedureNumber, boolean idempotent)
        throws IOException;


    /**
     * End the given call.
     *
     * @param rpcClient    the RpcClient used for making the call
     * @param rpcCall      the call to end
     * 
     * @exception IOException if RPC errors occur.
     */
    void endCall(RpcClient rpcClient, RpcCall rpcCall)
        throws IOException;

    /**
     * This method is called whenever a call has failed with an
     * exception.
     * 
     * @param rpcClient    the RpcClient used for making the call
     * @param rpcCall      the call that failed.
     * @param exception    the exception that led to the failure.
     * @param secondFail   true if this call has failed before.
     * @return the decision on how the failure is handled.
     */
    boolean callFailed(RpcClient rpcClient, RpcCall rpcCall,
                       Throwable exception, boolean secondFail)
        throws RemoteException;
}
