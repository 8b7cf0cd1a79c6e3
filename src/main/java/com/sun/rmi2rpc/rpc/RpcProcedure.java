/*
 * Contract for a two-way procedure: reads decoded arguments, writes encoded results.
 */
package com.sun.rmi2rpc.rpc;

import java.io.IOException;

public interface RpcProcedure
{
   void call(RpcConnection connection, XdrInputStream args, XdrOutputStream results)
   throws IOException;
}
