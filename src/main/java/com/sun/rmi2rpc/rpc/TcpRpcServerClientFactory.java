package com.sun.rmi2rpc.rpc;

import java.io.IOException;

/**
 * Makes a client that sends calls back to the peer of an accepted connection.
 */
public interface TcpRpcServerClientFactory
{
   /**
    * This method can use the connection c to perform a
    * callback to the original client and return an RpcClient for
    * the ability to send calls in both directions.
    */
   RpcClient makeRpcClient(TcpRpcConnection c)
   throws IOException;
}
