/*
 * ServiceRegistry backed by a Hashtable that is locked on itself, with an optional parent
 * registry. A name not found locally is looked up in the parent, so a local entry hides a parent
 * entry with the same name.
 */
package com.sun.cgha.util;

import java.util.Hashtable;

public class ServiceRegistrySupport implements ServiceRegistry {

  public ServiceRegistrySupport() {
    this.parent = null;
  }

  public ServiceRegistrySupport(ServiceRegistry parent) {
    this.parent = parent;
  }

  public void registerService(String name, Object service) {
    synchronized(serviceList) {
      // Hashtable throws NullPointerException for a null name or a null service.
      serviceList.put(name, service);
    }
  }

  public Object getService(String name) {
    Object ret = null;
    synchronized(serviceList) {
      ret = serviceList.get(name);
      if(ret != null) {
        return ret;
      }
    }
    // The parent is asked after the lock is released, so this table is not held during the
    // parent's lookup.
    if(parent == null) {
      return null;
    }
    return parent.getService(name);
  }

  public Object unregisterService(String name) {
    synchronized(serviceList) {
      return serviceList.remove(name);
    }
  }

  public void clear() {
    synchronized(serviceList) {
      serviceList.clear();
    }
  }

  protected final Hashtable serviceList = new Hashtable();
  protected final ServiceRegistry parent;
}
// end of ServiceRegistrySupport
