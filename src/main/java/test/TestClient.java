/*
 * Command-line check of the stubs against one host. It asks the host's port mapper, over TCP on
 * port 111, for the TCP port of program 50505 version 1. It then connects there, calls ping, add
 * and itoa, and prints each result.
 */
package test;

import com.sun.rmi2rpc.DefaultRpcStubCalls;
import com.sun.rmi2rpc.RpcStubCalls;
import com.sun.rmi2rpc.rpc.RpcClient;
import com.sun.rmi2rpc.rpc.TcpRpcClient;

import java.net.InetAddress;

public class TestClient {

    public static void main(String args[]) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: TestClient hostname");
            System.exit(1);
        }

        RpcStubCalls rpcStubCalls = new DefaultRpcStubCalls();

        InetAddress serverAddress = InetAddress.getByName(args[0]);
        RpcClient rpcClient = new TcpRpcClient(serverAddress, PortMap.PORT);
        rpcClient.setDebug(true);
        PortMap portMap = new PortMapStub(rpcClient, rpcStubCalls);
        // The last argument is 0, and a returned port of 0 is treated as meaning no registered
        // service.
        int port = portMap.getPort(Service.TYPE_CODE, Service.VERSION_CODE,
                                   PortMap.IPPROTO_TCP, 0);

        rpcClient.close();
        System.out.println("Service port: " + port);
        if (port == 0) {
            System.out.println("No service, exiting");
            System.exit(1);
        }

        // A second client is opened on the returned port, and the same RpcStubCalls helper serves
        // both stubs.
        rpcClient = new TcpRpcClient(serverAddress, port);
        Service service = new ServiceStub(rpcClient, rpcStubCalls);

        System.out.println("ping:");
        service.ping();
        System.out.println("ping worked");
        System.out.println("add:");
        System.out.println("result = " + service.add(3, 5) + " (should be 8)");
        System.out.println("itoa:");
        System.out.println("result = " + service.itoa(Integer.MAX_VALUE) +
                           " (should be " + Integer.MAX_VALUE + ")");
    }

}
