/*
 * RPC client over a TCP socket. The socket's streams are wrapped in record-marking streams and
 * handed to GenericRpcClient, which makes the calls. The socket is kept so that close and the
 * timeout accessors can reach it.
 */
package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class TcpRpcClient extends GenericRpcClient
{
   private Socket socket;

   public TcpRpcClient(Socket socket)
   throws IOException
   {
      // The socket must already be connected, because its stream getters are called before the
      // client is built.
      super(new RMInputStream(socket.getInputStream()),
            new RMOutputStream(socket.getOutputStream()));
      this.socket = socket;
   }

   public TcpRpcClient(InetAddress host, int port)
   throws IOException
   {
      this(new Socket(host, port));
   }

   public TcpRpcClient(String url)
   throws IOException
   {
      this(makeSocket(url));
   }

   public synchronized void close()
   throws IOException
   {
      // The generic client is closed before the socket beneath it.
      super.close();
      socket.close();
   }

   /**
    * Sets the read timeout of the underlying TCP socket
    * which this RPC client connects to.
    * 
    * @param timeout
    * @throws java.net.SocketException
    * @throws java.lang.IllegalStateException
    */
    public void setSoTimeout(int timeout)
    throws SocketException, IllegalStateException
    {
       if(socket == null)
       {
           throw new IllegalStateException("Internal socket is null.");
       }
       // 0 makes reads block without limit; a positive value makes a blocked read throw
       // SocketTimeoutException.
       this.socket.setSoTimeout(timeout);
    }
    
    public int getSoTimeout()
    throws SocketException, IllegalStateException
    {
       if(socket == null)
       {
           throw new IllegalStateException("Internal socket is null.");
       }
       return this.socket.getSoTimeout();
    }
    
   public static Socket makeSocket(String url)
   throws IOException
   {
      InetAddress inetAddress = TcpAddress.getInetAddress(url, "rpc://");
      int port = TcpAddress.getPort(url, "rpc://");
      Socket socket = new Socket(inetAddress, port);
      return socket;
   }
}
