/*
 * Declares the remote contract for program 50505 version 1, whose procedures ping, add and itoa
 * are numbered 0, 1 and 2 by the matching constants.
 */
package test;

import com.sun.rmi2rpc.SingletonRemote;

import java.rmi.RemoteException;

public interface Service extends SingletonRemote {

    public static final int TYPE_CODE = 50505;
    public static final int VERSION_CODE = 1;

    public static final int ping = 0;
    public static final int add = 1;
    public static final int itoa = 2;


    public void ping() throws RemoteException;

    public int add(int i1, int i2) throws RemoteException;

    public String itoa(int a) throws RemoteException;

}
