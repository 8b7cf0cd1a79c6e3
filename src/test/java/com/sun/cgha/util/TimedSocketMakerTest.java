/*
 * Tests TimedSocketMaker.makeSocket against three targets: a live listener, where it must connect;
 * a closed port, where it must throw IOException; and a listener that cannot answer, where it must
 * throw SocketTimeoutException within a bounded time.
 */
package com.sun.cgha.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TimedSocketMakerTest {

    @Test
    public void connectsAndReportsRefusalAndTimeout() throws Exception {
        ServerSocket listener = new ServerSocket(0);
        int port = listener.getLocalPort();
        Socket socket = TimedSocketMaker.makeSocket("localhost", port, 5000);
        assertTrue(socket.isConnected());
        socket.close();
        listener.close();
        try {
            // The listener was closed above, so the same port now refuses the connection.
            TimedSocketMaker.makeSocket(InetAddress.getLoopbackAddress(), port, 5000);
            fail();
        } catch (IOException e) {
        }
        // no interrupt from the timer is left behind
        Thread.sleep(100);
        // Thread.interrupted reads the interrupt flag and clears it; a timer that fired late,
        // during the sleep, would show up here as true.
        assertFalse(Thread.interrupted());

        // a listener whose accept queue is full does not answer: the connect times out
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        InetSocketAddress address = new InetSocketAddress(listener.getInetAddress(),
                                                          listener.getLocalPort());
        List queued = new ArrayList();
        try {
            // Plain sockets connect with a 500 ms timeout until one of them times out, which
            // proves that the queue is full; twenty connections without a timeout fail the test.
            while (queued.size() < 20) {
                queued.add(new Socket());
                ((Socket) queued.get(queued.size() - 1)).connect(address, 500);
            }
            fail("accept queue never filled");
        } catch (SocketTimeoutException e) {
        }
        long start = System.currentTimeMillis();
        try {
            TimedSocketMaker.makeSocket(listener.getInetAddress(), listener.getLocalPort(), 500);
            fail();
        } catch (SocketTimeoutException e) {
            // The 5000 ms bound, ten times the requested timeout, checks that makeSocket gives up
            // near its own timeout rather than after a much longer wait.
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
        // The queued sockets are closed only after the timed attempt, because closing them earlier
        // would free the queue.
        for (int i = 0; i < queued.size(); i++)
            ((Socket) queued.get(i)).close();
        listener.close();
    }
}
