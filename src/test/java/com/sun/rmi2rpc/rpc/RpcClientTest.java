/*
 * Checks how a ServiceStub behaves over a ForwardingRpcClient wrapping a TcpRpcClient. A normal
 * call returns its result, and an RPC error reply surfaces as a MarshalException with the
 * RpcException as its cause, while later calls on the same connection still work. Calls made after
 * the wrapped client is closed fail with FatalRpcException.
 */
package com.sun.rmi2rpc.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.MarshalException;
import org.junit.Test;
import test.PortMap;
import test.PortMapStub;
import test.Service;
import test.ServiceStub;
import test.TestServer;

public class RpcClientTest {

    @Test(timeout = 20000)
    public void stubFailuresBecomeRemoteExceptions() throws Exception {
        TcpRpcServer server = TestServer.startService();
        try {
            TcpRpcClient client = new TcpRpcClient("rpc://localhost:" + server.getPort());
            ForwardingRpcClient forwarding = new ForwardingRpcClient();
            forwarding.setRpcClient(client);
            Service service = new ServiceStub(forwarding, null);
            assertEquals(8, service.add(3, 5));

            // an RPC error reply is a marshalling failure and leaves the connection open
            PortMap portMap = new PortMapStub(forwarding, null);
            try {
                // The test server answers this PortMap call with an RPC error reply.
                portMap.getPort(Service.TYPE_CODE, Service.VERSION_CODE, PortMap.IPPROTO_TCP, 0);
                fail();
            } catch (MarshalException e) {
                assertTrue(e.getCause() instanceof RpcException);
            }
            assertEquals("7", service.itoa(7));

            // Closing the wrapped client, not the forwarding one, is enough for the stub's next
            // call to fail.
            client.close();
            try {
                service.ping();
                fail();
            } catch (FatalRpcException e) {
            }
        } finally {
            server.close();
        }
    }
}
