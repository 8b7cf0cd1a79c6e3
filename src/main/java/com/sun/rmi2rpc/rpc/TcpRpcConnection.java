/*
 * Presents one accepted TCP socket as an RpcConnection. It gives record streams over the socket
 * and identifies the peer by address. When a factory was given, it builds a client for calls back
 * to that peer.
 */
package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.net.Socket;

public class TcpRpcConnection
   implements RpcConnection
{
   private Socket s;
   private boolean debug;
   private TcpRpcServerClientFactory clientFactory;

   public TcpRpcConnection(Socket s)
   {
      this(s, false);
   }

   public TcpRpcConnection(Socket s, boolean debug)
   {
      this(s, debug, null);
   }

   public TcpRpcConnection(Socket s, boolean debug,
         TcpRpcServerClientFactory clientFactory)
   {
      this.s = s;
      this.debug = debug;
      this.clientFactory = clientFactory;
   }

   public Socket getSocket() { return s; }

   /**
    * Each call wraps the socket stream in a new record stream; RpcServer.serve fetches each only
    * once per connection.
    */
   public RecordInputStream getRecordInputStream()
   throws IOException
   {
      RecordInputStream rs = new RMInputStream(s.getInputStream());
      rs.setDebug(debug);
      return rs;
   }

   public RecordOutputStream getRecordOutputStream()
      throws IOException
   {
      RecordOutputStream rs = new RMOutputStream(s.getOutputStream());
      rs.setDebug(debug);
      return rs;
   }

   public Object getClientId()
   throws IOException
   {
      // Only the peer's InetAddress, so two connections from the same host share an id.
      return s.getInetAddress();
   }

   public RpcClient makeRpcClient()
   throws IOException
   {
      // Without a factory this returns null, and no callback client is available.
      if(clientFactory == null) return null;
      return clientFactory.makeRpcClient(this);
   }

   public void close()
   throws IOException
   {
      s.close();
   }
}
