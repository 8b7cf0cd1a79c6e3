/*
 * Decodes RPC call records from connections, looks up the requested program, version and procedure
 * in a three-level registry, and writes an accepted or denied reply for each call. Subclasses
 * supply getConnection. serve() handles one connection on the caller's thread, while setMaxThreads
 * starts a pool of Thr workers that each block in getConnection and then serve what they receive.
 * The server's monitor guards the thread list and both counters. A worker that stops waiting calls
 * ensureIdleThread so another worker can take over accepting. Every registry level is a
 * synchronized map, so registration can run while calls are served.
 */
package com.sun.rmi2rpc.rpc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RpcServer
   implements RpcConstants
{
   /**
    * Passed to the record streams of every served connection; it also turns on console logging of
    * register and unregister.
    */
   private boolean debug;
   /**
    * Worker threads that are alive. They are added in ensureIdleThread and removed by the worker
    * itself on exit, always under the server's monitor.
    */
   private List serverThreads = new ArrayList();
   /**
    * Workers currently blocked in getConnection. The count is raised before that call and lowered
    * in a finally after it.
    */
   private int idleThreads;
   /**
    * Upper bound on live workers. It starts at 0, so no worker runs until setMaxThreads is called,
    * and close resets it to 0.
    */
   private int maxThreads;
   /**
    * A worker quits when this many others are already waiting, so the default sets no practical
    * limit.
    */
   private int maxIdleThreads = Integer.MAX_VALUE;
   private RpcAuthFactory rpcAuthFactory;
   private static final RpcAuthFactory defaultRpcAuthFactory = new DefaultRpcAuthFactory();
   /**
    * Maps program number to a map from version to a map from procedure number to an RpcProcedure
    * or OneWayRpcProcedure, with every key an Integer.
    */
   private Map programs = Collections.synchronizedMap(new HashMap());

   public RpcServer()
   {
      this(defaultRpcAuthFactory);
   }

   /**
    * The factory is given the credential and verifier of every call read in serve.
    */
   public RpcServer(RpcAuthFactory rpcAuthFactory)
   {
      this.rpcAuthFactory = rpcAuthFactory;
   }

   /**
    * Raising the limit starts one waiting worker at once if none is idle. Lowering it makes
    * surplus workers leave at their next loop check, not in the middle of a call.
    */
   public synchronized void setMaxThreads(int maxThreads)
   {
      this.maxThreads = maxThreads;
      ensureIdleThread();
   }

   public synchronized int getMaxThreads()
   {
      return maxThreads;
   }

   public synchronized void setMaxIdleThreads(int maxIdleThreads)
   {
      this.maxIdleThreads = maxIdleThreads;
   }

   public synchronized int getMaxIdleThreads()
   {
      return maxIdleThreads;
   }

   public synchronized void setDebug(boolean debug)
   {
      this.debug = debug;
   }

   public synchronized boolean getDebug()
   {
      return debug;
   }

   public abstract RpcConnection getConnection()
   throws IOException;

   /**
    * Once maxThreads is 0, every worker fails its next size check and exits; each worker is also
    * interrupted.
    */
   public synchronized void close()
   throws IOException
   {
      maxThreads = 0;
      for(Iterator threadIterator = serverThreads.iterator(); threadIterator.hasNext();)
      {
         Thread t = (Thread)threadIterator.next();
         t.interrupt();
      }
   }

   /**
    * The cast to Object selects the private overload; without it, this call would resolve to this
    * same method.
    */
   public void register(int program, int version, int procedure,
                        RpcProcedure rpcProcedure)
   throws RemoteException
   {
      register(program, version, procedure, (Object)rpcProcedure);
   }

   /**
    * One-way procedures share the same table; serve runs them without sending any reply.
    */
   public void register(int program, int version, int procedure,
                        OneWayRpcProcedure oneWayProcedure)
   throws RemoteException
   {
      register(program, version, procedure, (Object)oneWayProcedure);
   }

   /**
    * Missing version and procedure maps are created on the way down. Registering the same handler
    * object again changes nothing. A different handler in an occupied slot raises RemoteException
    * and leaves the old one in place.
    */
   private synchronized void register(int program, int version, int procedure,
                        Object o)
   throws RemoteException
   {
      if(debug)
         System.out.println("RpcServer: register program " + program + " version " + version +
                            " procedure " + procedure + " -> " + o);

      Integer programInt = new Integer(program);
      Map versions = (Map)programs.get(programInt);
      if(versions == null)
      {
         versions = Collections.synchronizedMap(new HashMap());
         programs.put(programInt, versions);
      }

      Integer versionInt = new Integer(version);
      Map procedures = (Map)versions.get(versionInt);
      if(procedures == null)
      {
         procedures = Collections.synchronizedMap(new HashMap());
         versions.put(versionInt, procedures);
      }

      Integer procedureInt = new Integer(procedure);
      Object oldProp = procedures.get(procedureInt);
      if(oldProp != null && oldProp != o)
         throw new RemoteException("RPC already registered: program " + program + " version " + version + " procedure " + procedure);
      procedures.put(procedureInt, o);
   }

   /**
    * Unknown numbers are ignored. After removal, empty procedure maps and then empty version maps
    * are pruned, so a program with nothing left drops out of getPrograms and out of the
    * PROG_MISMATCH range.
    */
   public synchronized void unregister(int program, int version, int procedure)
   {
      if(debug)
         System.out.println("RpcServer: unregister program " + program + " version " + version +
                            " procedure " + procedure);

      Integer programInt = new Integer(program);
      Map versions = (Map)programs.get(programInt);
      if(versions == null)
         return;

      Integer versionInt = new Integer(version);
      Map procedures = (Map)versions.get(versionInt);
      if(procedures == null)
         return;

      Integer procedureInt = new Integer(procedure);
      Object rpcProc = procedures.get(procedureInt);
      if(rpcProc != null)
         procedures.remove(procedureInt);

      if(procedures.isEmpty())
         versions.remove(versionInt);

      if(versions.isEmpty())
         programs.remove(programInt);
   }

   /**
    * Read-only live view; later register and unregister calls show through it.
    */
   public Set getPrograms()
   {
      return Collections.unmodifiableSet(programs.keySet());
   }

   /**
    * An unknown program gives an empty set rather than null.
    */
   public Set getVersions(int program)
   {
      Integer programInt = new Integer(program);
      Map versions = (Map)programs.get(programInt);
      if(versions == null)
         return Collections.EMPTY_SET;
      return Collections.unmodifiableSet(versions.keySet());
   }

   /**
    * Values are the handler objects as stored, each an RpcProcedure or a OneWayRpcProcedure.
    */
   public Map getProcedures(int program, int version)
   {
      Integer programInt = new Integer(program);
      Map versions = (Map)programs.get(programInt);
      if(versions == null)
         return Collections.EMPTY_MAP;
      Map procedures = (Map)versions.get(new Integer(version));
      if(procedures == null)
         return Collections.EMPTY_MAP;
      return Collections.unmodifiableMap(procedures);
   }

   /**
    * Serves one connection on the calling thread until the input ends between calls, then closes
    * it.
    */
   public void serve()
   throws IOException
   {
      RpcConnection c = getConnection();
      serve(c);
      c.close();
   }

   /**
    * Handles one call per record in a loop, and every reply begins with the call's xid. Header
    * fields are read in order. The first failed check ends the input record and sends the matching
    * error reply. An IOException from reading or from a procedure ends the loop and reaches the
    * caller.
    */
   private void serve(RpcConnection connection)
   throws IOException
   {
      // Both streams are fetched once and reused for every call on this connection.
      RecordInputStream in = connection.getRecordInputStream();
      RecordOutputStream out = connection.getRecordOutputStream();
      in.setDebug(debug);
      out.setDebug(debug);

      XdrInputStream xdrIn = new XdrInputStream(in);
      for(;;)
      {
         int xid;
         try
         {
            // EOF counts as a normal end only here, before a call begins. An EOF inside a header
            // propagates as an IOException.
            xid = xdrIn.readInt();
         }
         catch(EOFException e)
         {
            // clean exit
            return;
         }

         // only calls are handled, anything else is skipped
         if(xdrIn.readInt() != CALL)
         {
            in.endRecord(true);
            continue;
         }

         // RPC protocol version must be 2
         if(xdrIn.readInt() != RPC_VERSION)
         {
            in.endRecord(true);
            // Reply denied with RPC_MISMATCH and supported range low 2 to high 2.
            reject(out, xid, new int[]{RPC_MISMATCH, RPC_VERSION, RPC_VERSION});
            continue;
         }

         int program = xdrIn.readInt();
         Map versions = (Map)programs.get(new Integer(program));
         if(versions == null)
         {
            // no such program
            in.endRecord(true);
            accept(out, xid, new int[]{PROG_UNAVAIL});
            continue;
         }

         int version = xdrIn.readInt();
         Map procedures = (Map)versions.get(new Integer(version));
         if(procedures == null)
         {
            // no such version, report the supported version range
            in.endRecord(true);
            // PROG_MISMATCH followed by the lowest and highest registered version, e.g.
            // versions {1, 3} give 2, 1, 3.
            accept(out, xid, new int[]{PROG_MISMATCH, low(versions),
                  high(versions)});
            continue;
         }

         int procNumber = xdrIn.readInt();
         Object procFunc = procedures.get(new Integer(procNumber));
         if(procFunc == null)
         {
            // no such operation
            if(procNumber == NULL_PROC)
               // ping requested but not registered
               procFunc = nullProc;
            else
            {
               in.endRecord(true);
               accept(out, xid, new int[]{PROC_UNAVAIL});
               continue;
            }
         }

         // Read client authentication
         int credsType = xdrIn.readInt();
         // The factory receives the stream positioned after the flavor word; the object it returns
         // is not kept.
         rpcAuthFactory.makeRpcAuth(credsType, xdrIn);

         int verfType = xdrIn.readInt();
         rpcAuthFactory.makeRpcAuth(verfType, xdrIn);

         if(procFunc instanceof RpcProcedure)
         {
            // Results are buffered so that a GARBAGE_ARGS status can still be sent without
            // partial result data.
            ByteArrayOutputStream results = new ByteArrayOutputStream();
            XdrOutputStream xdrResultStream = new XdrOutputStream(results);

            // Only IllegalArgumentException becomes GARBAGE_ARGS. An IOException from the
            // procedure skips the reply and ends the connection loop.
            int status = SUCCESS;
            try
            {
               ((RpcProcedure)procFunc).call(connection,
                                             xdrIn,
                                             xdrResultStream);
            }
            catch(IllegalArgumentException e)
            {
               // garbage arguments
               status = GARBAGE_ARGS;
            }
            // The call record is finished before the reply is written, on both success and
            // failure.
            in.endRecord(true);

            // Flushed before toByteArray so that any bytes still held by the XDR writer are
            // included.
            xdrResultStream.flush();
            accept(out, xid, status, results.toByteArray());
         }
         else if(procFunc instanceof OneWayRpcProcedure)
         {
            ((OneWayRpcProcedure)procFunc).call(connection, xdrIn);
            // One-way calls get no reply; the record is ended with false instead of true.
            in.endRecord(false);
         }
         else
         {
            // Not reachable through the public methods, because both register overloads store only
            // RpcProcedure or OneWayRpcProcedure objects.
            throw new Error();
         }
      }
   }

   /**
    * Used for NULL_PROC when nothing is registered for it. It reads and writes nothing, so the
    * client gets a SUCCESS reply with an empty body.
    */
   private static final RpcProcedure nullProc = new RpcProcedure()
      {
         public void call(RpcConnection connection,
                          XdrInputStream args,
                          XdrOutputStream results)
         throws IOException
         {}
      };

   /**
    * Denied reply: xid, REPLY, MSG_DENIED, then the caller's words, sent as one record. Unlike an
    * accepted reply, it has no verifier.
    */
   private void reject(RecordOutputStream stream, int xid, int[] errorData)
   throws IOException
   {
      XdrOutputStream xdrEout = new XdrOutputStream(stream);
      xdrEout.writeInt(xid);
      xdrEout.writeInt(REPLY);
      xdrEout.writeInt(MSG_DENIED);
      for(int i = 0; i < errorData.length; ++i)
         xdrEout.writeInt(errorData[i]);
      xdrEout.flush();
      stream.endRecord();
   }

   /**
    * Accepted reply with no result body. The caller's words follow the verifier, starting with the
    * status, e.g. {PROC_UNAVAIL}.
    */
   private void accept(RecordOutputStream stream, int xid, int[] errorData)
   throws IOException
   {
      XdrOutputStream xdrEout = new XdrOutputStream(stream);
      xdrEout.writeInt(xid);
      xdrEout.writeInt(REPLY);
      xdrEout.writeInt(MSG_ACCEPTED);
      // Null verifier: flavor AUTH_NULL with a body of length 0.
      xdrEout.writeInt(AUTH_NULL);
      xdrEout.writeInt(0); // length
      for(int i = 0; i < errorData.length; ++i)
         xdrEout.writeInt(errorData[i]);
      xdrEout.flush();
      stream.endRecord();
   }

   /**
    * Accepted reply with a status and, for SUCCESS only, the result bytes the procedure already
    * encoded, written straight to the record stream.
    */
   private void accept(RecordOutputStream stream, int xid, int status, byte[] resultData)
   throws IOException
   {
      XdrOutputStream xdrEout = new XdrOutputStream(stream);
      xdrEout.writeInt(xid);
      xdrEout.writeInt(REPLY);
      xdrEout.writeInt(MSG_ACCEPTED);
      xdrEout.writeInt(AUTH_NULL);
      xdrEout.writeInt(0); // length
      xdrEout.writeInt(status);
      // The header is flushed before the raw result bytes are written, so the bytes follow it on
      // the stream.
      xdrEout.flush();
      if(status == SUCCESS)
         stream.write(resultData);
      stream.endRecord();
   }

   /**
    * Smallest key, or Integer.MAX_VALUE for an empty map; e.g. keys {4, 2, 7} give 2.
    */
   private static int low(Map map)
   {
      int min = Integer.MAX_VALUE;
      for(Iterator i = map.keySet().iterator(); i.hasNext();)
      {
         Integer thisInt = (Integer)i.next();
         if(thisInt.intValue() < min)
            min = thisInt.intValue();
      }
      return min;
   }

   /**
    * Largest key, or Integer.MIN_VALUE for an empty map; e.g. keys {4, 2, 7} give 7.
    */
   private static int high(Map map)
   {
      int max = Integer.MIN_VALUE;
      for(Iterator i = map.keySet().iterator(); i.hasNext();)
      {
         Integer thisInt = (Integer)i.next();
         if(thisInt.intValue() > max)
            max = thisInt.intValue();
      }
      return max;
   }

   /**
    * Pool worker: waits for a connection, serves it to the end and closes it, repeating until the
    * pool no longer needs it.
    */
   private static class Thr extends Thread
   {
      private final RpcServer server;

      private Thr(RpcServer server)
      {
         this.server = server;
      }

      public void run()
      {
         try
         {
            for(;;)
            {
               RpcConnection c = null;
               try
               {
                  synchronized(server)
                  {
                     // size() counts this thread too, hence > rather than >=. With maxThreads 2
                     // and three workers alive, one leaves.
                     if(server.serverThreads.size() > server.maxThreads ||
                        server.idleThreads >= server.maxIdleThreads)
                     {
                        server.serverThreads.remove(this);
                        break;
                     }

                     // A worker counts as idle only while inside getConnection.
                     ++server.idleThreads;
                  }

                  try
                  {
                     c = server.getConnection();
                  }
                  finally
                  {
                     synchronized(server)
                     {
                        --server.idleThreads;
                        // This thread is about to be busy. If no other worker is waiting and the
                        // limit allows, one is started so the next connection is accepted while
                        // this one is served.
                        server.ensureIdleThread();
                     }
                  }

                  // An IOException from here or from getConnection is dropped below, and the loop
                  // moves on; the finally closes any connection that was obtained.
                  server.serve(c);
               }
               catch(IOException e)
               {}
               finally
               {
                  if(c != null)
                     try
                     {
                        c.close();
                     }
                     catch(IOException e) {}
               }
            }
         }
         finally
         {
            // Runs on every exit, including the break above and unchecked exceptions, so the list
            // shrinks and a new waiter starts if one is needed.
            synchronized(server)
            {
               server.serverThreads.remove(this);
               server.ensureIdleThread();
            }
         }
      }
   }

   /**
    * Starts at most one worker per call, and only when none is waiting in getConnection and the
    * pool is below maxThreads.
    */
   private synchronized void ensureIdleThread()
   {
      if(idleThreads <= 0 && serverThreads.size() < maxThreads)
      {
         Thread t = new Thr(this);
         serverThreads.add(t);
         t.start();
      }
   }
}
