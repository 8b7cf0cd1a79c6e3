/*
 * Registry of service objects, each registered, looked up and unregistered by String name.
 */
package com.sun.cgha.util;

public interface ServiceRegistry {
  void registerService(String name, Object service);

  Object getService(String name);

  Object unregisterService(String name);
}
