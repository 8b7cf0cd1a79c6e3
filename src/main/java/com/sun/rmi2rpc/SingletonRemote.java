package com.sun.rmi2rpc;

import java.rmi.Remote;

/**
 * Marker interface for singleton remote objects.
 */
public interface SingletonRemote
    extends Remote
{
}
