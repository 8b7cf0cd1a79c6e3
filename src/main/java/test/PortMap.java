/*
 * Declares the remote contract for a port lookup reached on port 111, with program code 100000,
 * version 2 and procedure number 3 for getPort.
 */
package test;

import com.sun.rmi2rpc.SingletonRemote;

import java.rmi.RemoteException;

public interface PortMap extends SingletonRemote {

    public static final int TYPE_CODE = 100000;
    public static final int VERSION_CODE = 2;

    public static final int PORT = 111;
    public static final int IPPROTO_TCP = 6;
    public static final int IPPROTO_UDP = 17;

    public static final int getPort = 3;


    public int getPort(int prog, int vers, int prot, int port)
                       throws RemoteException;
}
