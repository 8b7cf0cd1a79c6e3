package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * <p>
 * An <code>RpcConnection</code> object represents a connection
 * to a particular RPC server for a particular program version.
 * These objects are used to implement RPC servers.
 * </p>
 *
 */

public interface RpcConnection {
    /**
     * Returns an input stream for reading incoming RPC records.
     */
    RecordInputStream getRecordInputStream() throws IOException;

    /**
     * Returns an output stream for writing RPC records to be
     * sent to the client.
     */
    RecordOutputStream getRecordOutputStream() throws IOException;

    /**
     * Obtains an identifier for the connection's client.
     * This identifier is unique for each client host that has
     * established connections with any RPC program on the
     * same RPC protocol server as this connection.
     */
    Object getClientId() throws IOException;

    /**
     * Constructs a new <code>RpcClient</code> object that represents
     * a "connection" for this RPC protocol back to the
     * same client that is represented by this
     * <code>RpcConnection</code>.  On some transport protocols, it
     * may be necessary to associate the returned
     * <code>RpcClient</code> with a specific port number or
     * other transport-protocol-specific identifier.
     */
    RpcClient makeRpcClient() throws IOException;

    /**
     * Finalizes the current RPC and closes the connection.
     */
    void close() throws IOException;
}
