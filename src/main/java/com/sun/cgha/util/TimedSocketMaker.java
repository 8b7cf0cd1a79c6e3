package com.sun.cgha.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides methods for creating sockets with timeouts.
 */

public class TimedSocketMaker {

    private TimedSocketMaker() {} 	// unconstructable


    /**
     * Creates a client socket that connects to the specified IP
     * address and port number.  If the connection takes longer than
     * the specified timeout period (expressed in milliseconds), the
     * attempt fails with a <code>SocketTimeoutException</code>.
     *
     * @throws  IOException
     *          indicates anything that would have caused a standard
     *          socket creation to fail
     */

    public static Socket makeSocket(InetAddress host,
                                    int port,
                                    long timeout)
                            throws IOException, SecurityException {
        // A null local address with local port -1 tells make to leave the socket's local end
        // unbound.
        return make(
                    host, port,
                    null, -1,
                    timeout);
    }


    /**
     * Same as the earlier corresponding method, except that it
     * allows the system-chosen IP address and port to be
     * overridden.
     */

    public static Socket makeSocket(InetAddress host,
                                    int port,
                                    InetAddress localHost,
                                    int localPort,
                                    long timeout)
                            throws IOException, SecurityException {
        return make(
                    host, port,
                    localHost, localPort,
                    timeout);
    }


    /**
     * Same as the earlier corresponding method, except that it
     * allows the host to be passed as <code>String</code>
     * host name.
     */

    public static Socket makeSocket(String host,
                                    int port,
                                    long timeout)
                        throws UnknownHostException,
                                IOException,
                                SecurityException {
        return
            make(
                InetAddress.getByName(host),
                port,
                null, -1,
                timeout);
    }


    /**
     * Same as the earlier corresponding method, except that it
     * allows the host to be passed as <code>String</code>
     * host name.
     */

    public static Socket makeSocket(String host,
                                    int port,
                                    InetAddress localHost,
                                    int localPort,
                                    long timeout)
                            throws UnknownHostException,
                                    IOException,
                                    SecurityException {
        return
            make(
                InetAddress.getByName(host),
                port,
                localHost, localPort,
                timeout);
    }


    private static Socket make(InetAddress host,
                                    int port,
                                    InetAddress localHost,
                                    int localPort,
                                    long timeout)
                            throws IOException {
        IOException socketCreationException = null;
        // The job interrupts the thread that calls make, which is the one blocked connecting.
        StopJob timerTask = new StopJob(Thread.currentThread());
        Socket s = null;

        try {
            // The timer starts before connecting so the timeout covers the whole connection
            // attempt, including failures.
            timer.schedule(timerTask, timeout);

            s = new Socket();
            if ((localHost != null) || (localPort != -1))
                s.bind(new InetSocketAddress(localHost, localPort));
            s.connect(new InetSocketAddress(host, port), (int) timeout);
        } finally {
            // stop the timer job and clear any pending interrupt
            synchronized (timerTask) {
                // Under the job's lock, run either has already finished or will now see the
                // abandoned flag, so no interrupt can arrive after this block.
                timerTask.cancel();
                timerTask.abandon();
                // Clears an interrupt delivered just before cancellation, so it does not leak into
                // the caller's later blocking calls; any interrupt pending on entry is cleared as
                // well.
                Thread.interrupted();
            }
        }

        return s;
    }


    /**
     * Timer job that interrupts the connecting thread unless it has
     * been abandoned first.
     */

    private static class StopJob extends TimerTask {

        private boolean cancelled;
        private Thread userThread;

        public StopJob(Thread thread) {
            userThread = thread;
        }

        public synchronized void run() {
            if (!cancelled) {
                try {
                    // Exceptions from interrupt are swallowed so one failure cannot kill the
                    // shared Timer thread.
                    userThread.interrupt();
                } catch (Exception ex) {
                }
            }
        }

        public synchronized void abandon() {
            cancelled = true;
        }
    }


    // daemon timer shared by all socket creations

    private static Timer timer = new Timer(true);
}
