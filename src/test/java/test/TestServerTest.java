/*
 * Starts the TestServer service on a free port and calls it through a ServiceStub built with
 * DefaultRpcStubCalls over a loopback TcpRpcClient, checking ping, add and itoa. The finally block
 * closes the server even when a call fails.
 */
package test;

import static org.junit.Assert.assertEquals;

import com.sun.rmi2rpc.DefaultRpcStubCalls;
import com.sun.rmi2rpc.rpc.TcpRpcClient;
import com.sun.rmi2rpc.rpc.TcpRpcServer;
import java.net.InetAddress;
import org.junit.Test;

public class TestServerTest {

    @Test(timeout = 20000)
    public void testClientCallsTheServiceTestServerStarts() throws Exception {
        TcpRpcServer server = TestServer.startService();
        try {
            Service service = new ServiceStub(
                new TcpRpcClient(InetAddress.getLoopbackAddress(), server.getPort()),
                new DefaultRpcStubCalls());
            service.ping();
            assertEquals(8, service.add(3, 5));
            assertEquals("2147483647", service.itoa(Integer.MAX_VALUE));
        } finally {
            server.close();
        }
    }
}
