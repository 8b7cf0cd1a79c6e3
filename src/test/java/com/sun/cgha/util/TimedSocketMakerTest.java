package com.sun.cgha.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class TimedSocketMakerTest {

    @Test
    public void connectsAndReportsRefusal() throws Exception {
        ServerSocket listener = new ServerSocket(0);
        int port = listener.getLocalPort();
        Socket socket = TimedSocketMaker.makeSocket("localhost", port, 5000);
        assertTrue(socket.isConnected());
        socket.close();
        listener.close();
        try {
            TimedSocketMaker.makeSocket(InetAddress.getLoopbackAddress(), port, 5000);
            fail();
        } catch (IOException e) {
        }
        // no interrupt from the timer is left behind
        Thread.sleep(100);
        assertFalse(Thread.interrupted());
    }
}
