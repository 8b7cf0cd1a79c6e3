package test;

import com.sun.rmi2rpc.DefaultRpcStubFactory;
import com.sun.rmi2rpc.rpc.RpcCall;
import com.sun.rmi2rpc.rpc.RpcClient;
import com.sun.rmi2rpc.rpc.TcpRpcClient;
import com.sun.rmi2rpc.rpc.TcpRpcServer;
import com.sun.rmi2rpc.rpc.XdrOutputStream;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Serves test.Service on a free TCP port and registers that port with the
 * portmapper on this machine, so that TestClient can find it.
 */
public class TestServer {

    /**
     * Portmapper procedures that set and clear a mapping.
     */
    public static final int PMAPPROC_SET = 1;
    public static final int PMAPPROC_UNSET = 2;

    public static class ServiceImpl implements Service {
        public void ping() {
        }

        public int add(int i1, int i2) {
            return i1 + i2;
        }

        public String itoa(int a) {
            return Integer.toString(a);
        }
    }

    /**
     * Exits with status 1 if the port cannot be registered, since a client could not then find the
     * service.
     */
    public static void main(String args[]) throws Exception {
        TcpRpcServer server = startService();
        int port = server.getPort();

        RpcClient rpcClient = new TcpRpcClient(InetAddress.getByName("localhost"),
                                               PortMap.PORT);
        // An old mapping is cleared first; the portmapper refuses to replace one.
        callPortMap(rpcClient, PMAPPROC_UNSET, port);
        // The unset result above is not checked, as there may be nothing to clear; the set must
        // succeed.
        if (!callPortMap(rpcClient, PMAPPROC_SET, port)) {
            System.out.println("The portmapper refused port " + port);
            System.exit(1);
        }
        rpcClient.close();
        System.out.println("Service port: " + port);
    }

    /**
     * Starts serving test.Service on a free port with worker threads.
     */
    public static TcpRpcServer startService() throws IOException {
        // Port 0 lets the system choose a free port; main reads the chosen one back with getPort.
        TcpRpcServer server = new TcpRpcServer(0);
        new ServiceServ(new ServiceImpl(), new DefaultRpcStubFactory()).register(server);
        server.setMaxThreads(4);
        return server;
    }

    private static boolean callPortMap(RpcClient rpcClient, int procedure, int port)
        throws IOException {
        RpcCall call = rpcClient.newCall(PortMap.TYPE_CODE, PortMap.VERSION_CODE,
                                         procedure, false);
        XdrOutputStream args = call.start();
        // The arguments form a portmapper mapping: program, version, protocol and port, in this
        // order.
        args.writeInt(Service.TYPE_CODE);
        args.writeInt(Service.VERSION_CODE);
        args.writeInt(PortMap.IPPROTO_TCP);
        args.writeInt(port);
        // The reply is one XDR bool saying whether the portmapper did it.
        boolean result = call.getReply().readBoolean();
        call.end();
        return result;
    }
}
