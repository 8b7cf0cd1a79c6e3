/*
 * Client stub for program 50505 version 1. Each method opens a call through the RpcStubCalls
 * helper, writes its arguments in order to the call's XDR output stream, reads the typed result
 * from the reply, and then ends the call. Any Throwable goes to the helper, which either lets the
 * loop retry or causes a FatalRpcException.
 */
package test;

import com.sun.rmi2rpc.RpcStub;
import com.sun.rmi2rpc.RpcStubCalls;
import com.sun.rmi2rpc.rpc.FatalRpcException;
import com.sun.rmi2rpc.rpc.RpcCall;
import com.sun.rmi2rpc.rpc.RpcClient;
import com.sun.rmi2rpc.rpc.RpcException;
import com.sun.rmi2rpc.rpc.XdrInputStream;
import com.sun.rmi2rpc.rpc.XdrOutputStream;

import java.rmi.RemoteException;

public class ServiceStub extends RpcStub implements Service {

    public static final int TYPE_CODE = 50505;
    public static final int VERSION_CODE = 1;


    public ServiceStub(RpcClient rpcClient, RpcStubCalls rpcStubCalls) {
        super(rpcClient, rpcStubCalls);
    }


    public int add(int i1, int i2) throws RemoteException {
        while (true) {
            RpcCall call = null;
            try {
                // Procedure 1 is add. The two ints are written in argument order, and the int
                // result is read back.
                call = rpcStubCalls.newCall(rpcClient, TYPE_CODE, VERSION_CODE,
                                            1, false);
                XdrOutputStream args = call.start();
                args.writeInt(i1);
                args.writeInt(i2);
                XdrInputStream reply = call.getReply();
                int retval;
                retval = reply.readInt();
                rpcStubCalls.endCall(rpcClient, call);
                return retval;
            } catch (Throwable exception) {
                // call is null when newCall itself threw. A true return from callFailed repeats
                // the whole call, including newCall.
                if (!rpcStubCalls.callFailed(rpcClient, call, exception,
                                             (exception instanceof RpcException
                    ))) {
                    throw new FatalRpcException("RpcClientCall failed to handle",
                                                exception);
                }
            }
        }
    }


    /**
     * Sends procedure 2 with one int argument and decodes the reply as an XDR string.
     */
    public String itoa(int a) throws RemoteException {
        while (true) {
            RpcCall call = null;
            try {
                call = rpcStubCalls.newCall(rpcClient, TYPE_CODE, VERSION_CODE,
                                            2, false);
                XdrOutputStream args = call.start();
                args.writeInt(a);
                XdrInputStream reply = call.getReply();
                String retval;
                retval = reply.readString();
                // endCall runs only after the result is decoded, so a failed read goes to
                // callFailed instead.
                rpcStubCalls.endCall(rpcClient, call);
                return retval;
            } catch (Throwable exception) {
                if (!rpcStubCalls.callFailed(rpcClient, call, exception,
                                             (exception instanceof RpcException
                    ))) {
                    throw new FatalRpcException("RpcClientCall failed to handle",
                                                exception);
                }
            }
        }
    }


    /**
     * Procedure 0 has no arguments and no result. start and getReply still run in the same order
     * as in the other methods, and their returned streams are ignored.
     */
    public void ping() throws RemoteException {
        while (true) {
            RpcCall call = null;
            try {
                call = rpcStubCalls.newCall(rpcClient, TYPE_CODE, VERSION_CODE,
                                            0, false);
                call.start();
                call.getReply();
                rpcStubCalls.endCall(rpcClient, call);
                return;
            } catch (Throwable exception) {
                if (!rpcStubCalls.callFailed(rpcClient, call, exception,
                                             (exception instanceof RpcException
                    ))) {
                    throw new FatalRpcException("RpcClientCall failed to handle",
                                                exception);
                }
            }
        }
    }

}
