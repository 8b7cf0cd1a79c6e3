/*
 * RpcServer that takes its connections from a ServerSocket bound when it is constructed.
 */
package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpRpcServer
   extends RpcServer
{
   protected ServerSocket server;
   protected TcpRpcServerClientFactory clientFactory;

   public TcpRpcServer(int port)
   throws IOException
   {
      this(port, false);
   }

   public TcpRpcServer(int port, boolean debug)
   throws IOException
   {
      this(port, debug, null);
   }

   public TcpRpcServer(int port, boolean debug,
         TcpRpcServerClientFactory clientFactory)
   throws IOException
   {
      // Port 0 binds an ephemeral port, which getPort then reports.
      server = new ServerSocket(port);
      this.clientFactory = clientFactory;
      setDebug(debug);
   }

   public int getPort() { return server.getLocalPort(); }

   public RpcConnection getConnection()
      throws IOException
   {
      // Blocks until a client connects; pool workers wait here.
      Socket s = server.accept();
      return new TcpRpcConnection(s, getDebug(), clientFactory);
   }

   public void close()
   throws IOException
   {
      // Closing the listening socket makes pending accept calls throw SocketException.
      server.close();
      super.close();
   }
}
