package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Client side implementation of the RPC protocol defined in RFC 1057.
 * This version uses streams to do its I/O so it should work with TCP
 * just fine.  This class only implements the basics; record-marking
 * is handled by the caller.
 *
 */
public class GenericRpcClient implements RpcClient, RpcConstants {
    private RecordInputStream rin;
    private XdrInputStream xin;
    private RecordOutputStream rout;
    private XdrOutputStream xout;
    private boolean closed;

    /**
     * Shared by all clients; xids are random, not sequential, so two calls may rarely share an
     * xid.
     */
    private static Random random = new Random();

    /**
     * Indexed by accept_stat value; entry 2 is never looked up because PROG_MISMATCH is handled
     * separately.
     */
    private static final String[] acceptStat = {
	"success",				/* 0 */
	"remote hasn't exported program",	/* 1 */
	"remote can't support version number",	/* 2 */
	"program can't support procecure",	/* 3 */
	"procedure can't decode params",	/* 4 */
    };
    
    /**
     * Indexed by auth_stat value; values outside 0 to 5 fall through to the "unknown" text in
     * authStat().
     */
    private static final String[] authStat = {
	"success",				/* 0 */
	"bad credentials (seal broken)",	/* 1 */
	"client must begin new session",	/* 2 */
	"bad verifier (seal broken)",		/* 3 */
	"verifier expired or replayed",		/* 4 */
	"rejected for security reasons",	/* 5 */
    };

    /**
     * Create a new RpcClient.
     * @param in The stream to receive bytes from
     * @param out The stream to send bytes to
     */
    public GenericRpcClient(RecordInputStream in, RecordOutputStream out) {
	rin = in;
	xin = new XdrInputStream(rin);
	rout = out;
	xout = new XdrOutputStream(rout);
    }

    /**
     * If true, enable debug output.  Currently, this causes a
     * hex dump to be printed to the standard output stream
     * each time a message is sent to or received by this object.
     */
    public void setDebug(boolean debug) {
	rin.setDebug(debug);
	rout.setDebug(debug);
    }

    /**
     * Return true if debugging is enabled.
     *
     * @see #setDebug
     */
    public boolean getDebug() {
	return rin.getDebug() || rout.getDebug();
    }

    /**
     * <p>
     * Start a new RPC.
     * </p>
     *
     * <p>
     * The caller should write the data for each argument to the
     * XdrOutputStream and then call <code>getReply</code> (for an
     * RPC) or <code>end</code> (for a broadcast or a one-way RPC).
     * </p>
     *
     * <p>
     * A call should be terminated by calling either
     * {@link RpcCall#getReply getReply} or
     * {@link RpcCall#end end}, even if
     * an exception occurs, to ensure that other threads are not
     * mistakenly blocked.
     * </p>
     *
     * @param prog The RPC program number.
     * @param vers The RPC program version number.
     * @param proc The RPC procedure number.
     */
    public synchronized RpcCall newCall(int prog,
					int vers,
					int proc,
                                        boolean oneWay)
	throws IOException
    {
	// Calls run one at a time in FIFO order over the shared streams; a call stays at the head of
	// callers until destroy() removes it.
	GenericCall call = new GenericCall(prog, vers, proc, oneWay);
        callers.add(call);
        try {
            // Wait until the call is at the head of the queue
            while (callers.get(0) != call && !closed) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException(e.toString());
                }
            }
            if (closed) {
                throw new ProtocolException(
                    "Connection closed before RPC could start");
            }
            return call;
        } catch (IOException e) {
            // A call that never got to run must leave the queue and wake the waiters, or the calls
            // behind it would wait forever.
            callers.remove(call);
            notifyAll();
            throw e;
        }
    }
    /**
     * Guarded by the client's monitor; the head entry is the call that currently owns the streams.
     */
    private List callers = new LinkedList();

    private class GenericCall implements RpcCall {
        private int program;
        private int version;
        private int proc;
        private boolean oneway;
        private RpcAuth credential;
        private RpcAuth verifier;
        private final int IDLE = 0;
        private final int CALL_STARTED = 1;
        private final int REPLY_READ = 2;
        private final int DONE = 3;
        private int state = IDLE;
        private int xid;
    
        private GenericCall(int program, int version, int proc, boolean oneway)
        {
            this.program = program;
            this.version = version;
            this.proc = proc;
            this.oneway = oneway;
            // The reply is matched against this value, so a stray reply for another xid fails the
            // call.
            this.xid = random.nextInt();
        }

        public RpcClient getRpcClient() {
            return GenericRpcClient.this;
        }

        public void setCredential(RpcAuth credential) {
            this.credential = credential;
        }

        public RpcAuth getCredential() {
            return credential == null ? RpcAuthNull.make() : credential;
        }

        public void setVerifier(RpcAuth verifier) {
            this.verifier = verifier;
        }

        public RpcAuth getVerifier() {
            return verifier;
        }

        /**
         * Writes the call header; the caller appends the arguments after it and must not write
         * before calling this.
         */
        public synchronized XdrOutputStream start() throws IOException {
            if (state != IDLE)
                throw new IllegalStateException("call already in progress");
            state = CALL_STARTED;
            xout.writeInt(xid);
            xout.writeInt(CALL);
            xout.writeInt(RPC_VERSION);
            xout.writeInt(program);
            xout.writeInt(version);
            xout.writeInt(proc);
            // Credential
            if (credential == null) {
                xout.writeInt(AUTH_NULL);
                xout.writeInt(0);
            } else {
                xout.writeInt(credential.getCode());
                xout.write(credential.getBody());
            }
            // Verifier
            if (verifier == null) {
                xout.writeInt(AUTH_NULL);
                xout.writeInt(0);
            } else {
                xout.writeInt(verifier.getCode());
                xout.write(verifier.getBody());
            }
            // Caller writes the data...
	    return xout;
        }

        /**
         * Return the response stream.
         */
        public synchronized XdrInputStream getReply() throws IOException {
            if (oneway) {
                throw new IllegalStateException("getReply called on oneway call");
            }
            switch (state) {
            case IDLE:
                throw new IllegalStateException("start not called");
            case REPLY_READ:
                throw new IllegalStateException("getReply already called");
            case DONE:
                throw new IllegalStateException("call already completed");
            }
            state = REPLY_READ;
            try {
                return getReplyOrException();
            } catch (RpcException e) {
                // The RPC failed; discard the rest of the reply record.
                end(true);
                throw e;
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        private XdrInputStream getReplyOrException() throws IOException {
            // The request record has to be flushed and terminated before any reply can arrive.
            endRequest();
            if (xin.readInt() != xid) {
                throw new IOException("received reply for another request");
            }
            if (xin.readInt() != REPLY) {
                throw new IOException("received non-reply packet");
            }
            int replyStat = xin.readInt();
            switch (replyStat) {
            case MSG_DENIED:
                int rejectStat = xin.readInt();
                switch (rejectStat) {
                case RPC_MISMATCH:
                    int low = xin.readInt();
                    int high = xin.readInt();
                    throw new RpcException.RpcVersion(
                        low, high,
                        "version mismatch: accept " +
                        low + " to " + high);
                case AUTH_ERROR:
                    int astat = xin.readInt();
                    throw new RpcException.Auth(
                        astat,
                        "authentication failed: " + authStat(astat));
                default:
                    throw new RpcException(
                        RpcException.UNDEFINED_REJECT_STATUS,
                        "undefined reject status code: " +
                        rejectStat);
                }
            case MSG_ACCEPTED:
                // Verifier: read and ignored
                xin.readInt();
                xin.readByteArray();
                int status = xin.readInt();
                switch (status) {
                case SUCCESS:
                    // On success the stream is left at the start of the results; the caller reads
                    // them and then calls end().
                    return xin;
                case PROG_UNAVAIL:
                case PROC_UNAVAIL:
                case GARBAGE_ARGS:
                    throw new RpcException(status, acceptStat(status));
                case PROG_MISMATCH:
                    int low = xin.readInt();
                    int high = xin.readInt();
                    throw new RpcException.ProgVersion(
                        low, high,
                        "program mismatch: accept " +
                        low + " to " + high);
                default:
                    throw new RpcException(
                        RpcException.UNDEFINED_ACCEPT_STATUS,
                        "undefined accept status code: " + status);
                }
            default:
                throw new RpcException(
                    RpcException.UNDEFINED_STATUS,
                    "undefined status code: " + replyStat);
            }
        }

        private void endRequest() throws IOException {
            xout.flush();
            rout.endRecord();
        }

        /**
         * End a request that has no return value, as is the case for
         * a one-way RPC or a broadcast request.  Calling this method
         * is optional; no error is generated if you call or don't
         * call it for a broadcast request.  However, you must call it
         * at the end of an RPC that has a return value or another
         * thread may be blocked forever.
         */
        public synchronized void end() throws IOException {
            end(false);
        }

        public synchronized void end(boolean ignoreLeftover) throws IOException {
            switch (state) {
            case IDLE:
                throw new IllegalStateException("start not called");
            // A one-way call may end straight from CALL_STARTED; control falls through to
            // REPLY_READ on purpose.
            case CALL_STARTED:
                if (!oneway) {
                    throw new IllegalStateException("getReply not called");
                }
            case REPLY_READ:
                break;
            // Ending a call twice is allowed and does nothing.
            case DONE:
                return;
            }
            if (oneway) {
                endRequest();
            } else {
                // For a two-way call the request was already sent in getReply, so only the reply
                // record is closed here.
                rin.endRecord(ignoreLeftover);
            }
            destroy();
        }

        public int getXId() {
            return xid;
        }

        /**
         * Must run only while this call is at the head of the queue; otherwise another call's
         * place would be dropped.
         */
        public void destroy() {
            synchronized (GenericRpcClient.this) {
                if (callers.get(0) != this) {
                    throw new Error("Internal error: Call.destroy not head of queue");
                }
                callers.remove(0);
                GenericRpcClient.this.notifyAll();
            }
            state = DONE;
        }
    }

    /**
     * A marshalling failure leaves the connection intact; any other failure closes it before
     * rethrowing. This method never returns normally.
     */
    public boolean callFailed(RpcCall call, Throwable t, boolean inMarshal)
            throws RemoteException {
        if (inMarshal) {
            if (t instanceof Exception) {
                throw new MarshalException("RPC failed", (Exception) t);
            } else {
                throw new FatalRpcException("RPC failed", t);
            }
        }
        try {
            close();
        } catch (IOException ex) {
            // Ignore...
        }
        if (t instanceof Error) {
            throw (Error) t;
        } else {
            throw new FatalRpcException("Unrecoverable RPC failure", t);
        }
    }

    /**
     * Close the client.
     */
    public synchronized void close() throws IOException {
        // A repeated close is a no-op. The flag is set and waiters woken even if closing a stream
        // fails, so queued calls stop waiting.
        if (closed)
            return;
        try {
            xin.close();
            xout.close();
        } finally {
            closed = true;
            notifyAll();
        }
    }

    public static void callNullProc(RpcClient client, int prog, int vers)
        throws IOException
    {
        RpcCall call = client.newCall(prog, vers, NULL_PROC, false);
        call.start();
        call.getReply();
        call.end();
    }


    /**
     * Out-of-range values, including negatives, give the fallback text instead of failing.
     */
    private static String acceptStat(int stat) {
	try {
	    return acceptStat[stat];
	} catch (ArrayIndexOutOfBoundsException e) {
	    return "unknown accept_stat " + stat;
	}
    }

    private static String authStat(int stat) {
	try {
	    return authStat[stat];
	} catch (ArrayIndexOutOfBoundsException e) {
	    return "unknown auth_stat " + stat;
	}
    }
}
