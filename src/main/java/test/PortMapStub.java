/*
 * Client stub that turns getPort into an RPC request. It writes the four int arguments to the
 * call, reads one int from the reply, and leaves retry and failure decisions to the RpcStubCalls
 * helper passed in with the client.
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

public class PortMapStub extends RpcStub implements PortMap {

    public static final int TYPE_CODE = 100000;
    public static final int VERSION_CODE = 2;


    public PortMapStub(RpcClient rpcClient, RpcStubCalls rpcStubCalls) {
        super(rpcClient, rpcStubCalls);
    }


    public int getPort(int prog, int vers, int prot, int port)
                       throws RemoteException {
        // Loops so that a failure the helper reports as handled is retried from a fresh call.
        while (true) {
            RpcCall call = null;
            try {
                // Procedure number 3 matches PortMap.getPort, and the program and version
                // constants repeat the interface's values.
                call = rpcStubCalls.newCall(rpcClient, TYPE_CODE, VERSION_CODE,
                                            3, false);
                XdrOutputStream args = call.start();
                args.writeInt(prog);
                args.writeInt(vers);
                args.writeInt(prot);
                args.writeInt(port);
                XdrInputStream reply = call.getReply();
                int retval;
                retval = reply.readInt();
                rpcStubCalls.endCall(rpcClient, call);
                return retval;
            } catch (Throwable exception) {
                // call is still null here if newCall itself threw. The last argument flags an
                // RpcException, and a false return ends the loop with a FatalRpcException wrapping
                // the cause.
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
