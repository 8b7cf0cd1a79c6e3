package com.sun.rmi2rpc;

import com.sun.rmi2rpc.rpc.RpcCall;
import com.sun.rmi2rpc.rpc.RpcClient;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * The default <i>RpcStubCalls</i> instance
 * for an <i>RpcStub</i>.  Calls are passed straight on to the
 * {@link RpcClient}.
 * The default constructor uses a {@link RpcStubFactory} that cannot
 * make any stubs, otherwise the supplied factory is used.
 */
public class DefaultRpcStubCalls
    implements RpcStubCalls
{

    private RpcStubFactory rpcStubFactory;


    /**
     * Construct a <i>DefaultRpcStubCalls</i> instance with a default
     * <i>RpcStubFactory</i> that cannot make any stubs.
     */
    public DefaultRpcStubCalls()
    {
        // Uses the shared factory declared below; static initialisation runs before any
        // constructor, so it is already set here.
        this(defaultRpcStubFactory);
    }

    /**
     * Construct a <i>DefaultRpcStubCalls</i> instance with a supplied
     * <i>RpcStubFactory</i>.
     * 
     * @param rpcStubFactory   the RpcStubFactory to use to make new stubs.
     */
    public DefaultRpcStubCalls(RpcStubFactory rpcStubFactory)
    {
        // A null factory is stored as given; nothing here replaces it with the default.
        setRpcStubFactory(rpcStubFactory);
    }


    /**
     * Set the {@link RpcStubFactory} used for making new stubs.
     *
     * @param rpcStubFactory   the factory used for making new remote stubs.
     */
    public void setRpcStubFactory(RpcStubFactory rpcStubFactory)
    {
        this.rpcStubFactory = rpcStubFactory;
    }

    /* inherit doc comment */
    public RpcStubFactory getRpcStubFactory()
    {
        return rpcStubFactory;
    }


    /* inherit doc comment */
    public RpcCall newCall(RpcClient rpcClient,
                           int programNumber, int programVersion,
                           int procedureNumber, boolean idempotent)
        throws IOException
    {
        return rpcClient.newCall(programNumber, programVersion,
                                 procedureNumber, idempotent);
    }

    /* inherit doc comment */
    public void endCall(RpcClient rpcClient, RpcCall call)
        throws IOException
    {
        // The client is not consulted; ending is left entirely to the call object.
        call.end();
    }

    /* inherit doc comment */
    public boolean callFailed(RpcClient rpcClient, RpcCall call,
                              Throwable exception, boolean repeated)
        throws RemoteException
    {
        // The retry or give-up decision, and any RemoteException, come from the client, which also
        // receives whether this call has already failed once.
        return rpcClient.callFailed(call, exception, repeated);
    }


    /**
     * Shared by every instance made with the no-argument constructor; its factory throws on every
     * request, so stubs built this way cannot turn returned remote objects into stubs.
     */
    private static final RpcStubFactory defaultRpcStubFactory =
        new DefaultRpcStubFactory();
}
