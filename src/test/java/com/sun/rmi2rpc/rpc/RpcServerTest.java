/*
 * Exercises TcpRpcServer against RPC clients and hand-built wire messages. start registers program
 * PROG with versions 1 and 3, where procedure 1 adds one to an int. Procedure 2 of version 1
 * always throws, and procedure 3 of version 1 is one-way and queues its argument. Each test gets a
 * fresh server on a free port, closed in stop.
 */
package com.sun.rmi2rpc.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RpcServerTest {
    private static final int PROG = 0x20000001;

    private TcpRpcServer server;
    /**
     * Filled from a server worker thread and drained by the test with take, which blocks until the
     * one-way call has been handled.
     */
    private BlockingQueue oneWays = new LinkedBlockingQueue();
    private RpcProcedure increment =
        (connection, args, results) -> results.writeInt(args.readInt() + 1);

    @Before
    public void start() throws Exception {
        server = new TcpRpcServer(0);
        server.register(PROG, 1, 1, increment);
        server.register(PROG, 3, 1, increment);
        // Throwing before the arguments are read is reported to the caller as GARBAGE_ARGS, as the
        // check below shows.
        server.register(PROG, 1, 2, (RpcProcedure) (connection, args, results) -> {
            throw new IllegalArgumentException("refused unread");
        });
        server.register(PROG, 1, 3, (OneWayRpcProcedure) (connection, args) -> {
            oneWays.add(new Integer(args.readInt()));
        });
        server.setMaxThreads(4);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test(timeout = 20000)
    public void errorRepliesAndCredentials() throws Exception {
        RpcClient client = connect();
        // An unknown program, an unregistered version and an unknown procedure each give their own
        // error. The version error carries the lowest and highest registered versions, 1 and 3.
        assertEquals(RpcException.PROG_UNAVAIL, failure(client, PROG + 1, 1, 1).getErrorCode());
        RpcException.ProgVersion version = (RpcException.ProgVersion) failure(client, PROG, 2, 1);
        assertEquals(1, version.low);
        assertEquals(3, version.high);
        assertEquals(RpcException.PROC_UNAVAIL, failure(client, PROG, 1, 9).getErrorCode());
        assertEquals(RpcException.GARBAGE_ARGS, failure(client, PROG, 1, 2).getErrorCode());

        // AUTH_SYS credentials, as the C clients that rpcgen makes send them
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body holds the AUTH_SYS fields in order: stamp 1234, machine name, uid, gid and an
        // empty list of extra gids. Flavor 1 is passed to RpcAuthOpaque.make.
        XdrOutputStream x = new XdrOutputStream(body);
        x.writeInt(1234);
        x.writeBytes("host");
        x.writeInt(1000);
        x.writeInt(1000);
        x.writeInt(0);
        // Version 3 is served like version 1, so 41 comes back as 42.
        RpcCall call = client.newCall(PROG, 3, 1, false);
        call.setCredential(RpcAuthOpaque.make(1, body.toByteArray()));
        call.start().writeInt(41);
        assertEquals(42, call.getReply().readInt());
        call.end();

        // RPC version 3 is denied with the supported range 2 to 2
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
        // The raw socket bypasses RpcClient; endRecord sends the buffered words as one record.
        RMOutputStream record = new RMOutputStream(socket.getOutputStream());
        XdrOutputStream out = new XdrOutputStream(record);
        // The words of a call message: xid 77, message type 0 for a call, RPC version 3, the
        // program, version 1 and procedure 1, then an empty credential and an empty verifier.
        int[] request = { 77, 0, 3, PROG, 1, 1, 0, 0, 0, 0 };
        for (int i = 0; i < request.length; i++)
            out.writeInt(request[i]);
        record.endRecord();
        XdrInputStream in = new XdrInputStream(new RMInputStream(socket.getInputStream()));
        // The reply repeats xid 77, then gives type 1 for a reply, 1 for denied and 0 for an RPC
        // version mismatch, followed by low and high, both 2.
        int[] reply = { 77, 1, 1, 0, 2, 2 };
        for (int i = 0; i < reply.length; i++)
            assertEquals(reply[i], in.readInt());

        // a refused call in two fragments is skipped whole, and the next call is served
        XdrOutputStream raw = new XdrOutputStream(socket.getOutputStream());
        int[] fragments = { 40, 78, 0, 2, PROG, 1, 9, 0, 0, 0, 0, 0x80000004, 1,
                            0x8000002c, 79, 0, 2, PROG, 1, 1, 0, 0, 0, 0, 41 };
        for (int i = 0; i < fragments.length; i++)
            raw.writeInt(fragments[i]);
        // The call to procedure 9 is accepted with an empty verifier and the status PROC_UNAVAIL.
        // The call to procedure 1 with 41 gets status 0 and 42, which shows the server skipped the
        // whole refused record.
        int[] replies = { 78, 1, 0, 0, 0, RpcException.PROC_UNAVAIL, 79, 1, 0, 0, 0, 0, 42 };
        for (int i = 0; i < replies.length; i++)
            assertEquals(replies[i], in.readInt());
        socket.close();
        client.close();
    }

    @Test(timeout = 20000)
    public void servesNullOneWayAndRegisteredProcedures() throws Exception {
        RpcClient client = connect();
        // Procedure 0 is answered even though start registers no procedure 0.
        GenericRpcClient.callNullProc(client, PROG, 1);
        // The final true makes the call one-way, so end sends it without waiting for a reply, and
        // take then waits for the server to handle it.
        RpcCall call = client.newCall(PROG, 1, 3, true);
        call.start().writeInt(42);
        call.end();
        assertEquals(new Integer(42), oneWays.take());

        // another worker thread serves a second connection while the first stays open
        RpcClient other = connect();
        assertEquals(6, increment(other, 5));
        try {
            // Registering an already registered procedure throws RemoteException; after
            // unregister, calls to it get PROC_UNAVAIL.
            server.register(PROG, 1, 1, (RpcProcedure) (connection, args, results) -> { });
            fail();
        } catch (RemoteException e) {
        }
        server.unregister(PROG, 1, 1);
        assertEquals(RpcException.PROC_UNAVAIL, failure(other, PROG, 1, 1).getErrorCode());
        other.close();
        client.close();
    }

    private RpcClient connect() throws IOException {
        return new TcpRpcClient(InetAddress.getLoopbackAddress(), server.getPort());
    }

    private static int increment(RpcClient client, int value) throws IOException {
        RpcCall call = client.newCall(PROG, 1, 1, false);
        call.start().writeInt(value);
        int result = call.getReply().readInt();
        call.end();
        return result;
    }

    /**
     * Sends a call with one int argument and returns the RpcException that getReply throws for an
     * error reply; a normal reply fails the test.
     */
    private static RpcException failure(RpcClient client, int prog, int vers, int proc)
        throws IOException {
        RpcCall call = client.newCall(prog, vers, proc, false);
        call.start().writeInt(1);
        try {
            call.getReply();
        } catch (RpcException e) {
            return e;
        }
        fail("no error reply");
        return null;
    }
}
