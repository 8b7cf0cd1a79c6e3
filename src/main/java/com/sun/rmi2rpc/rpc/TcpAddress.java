/*
 * Parses addresses of the form prefix host:port into an InetAddress and a port, where the prefix
 * runs through "://" and may be absent. The static helpers take the URL and the prefix to skip.
 * parseUrl passes them the prefix actually found, after checking it against an expected scheme
 * when one is given.
 */
package com.sun.rmi2rpc.rpc;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class TcpAddress {
protected InetAddress address;
protected int port;

TcpAddress(InetAddress address, int port) {
  this.address = address;
  this.port = port;
}


TcpAddress(String url) throws MalformedURLException, UnknownHostException {
  parseUrl(url, null);
}


TcpAddress(String url, String prefix) throws MalformedURLException,
UnknownHostException {
  parseUrl(url, prefix);
}


/**
 * The host is the text between the prefix and the next ':', and a URL without that colon is
 * rejected. The name is resolved here, so an unknown host throws UnknownHostException.
 */
public static InetAddress getInetAddress(String url, String prefix) throws
    MalformedURLException, UnknownHostException {
  if (url == null) {
    throw (new MalformedURLException("bad URL: " + url));
  }
  if (!url.startsWith(prefix)) {
    throw (new MalformedURLException("bad URL: " + url));
  }
  int s = prefix.length();
  int e = url.indexOf(':', s);
  if (e == -1) {
    throw (new MalformedURLException("bad URL: " + url));
     }
  return InetAddress.getByName(url.substring(s, e));
}



/**
 * Returns everything up to and including "://", or an empty string if there is none.
 */
public static String getPrefix(String url) {
  int prefixIndex = url.indexOf("://");
  if (prefixIndex < 0) {
    return(new String());
  }
  return(url.substring(0, prefixIndex + 3));
}



public static int getPort(String url, String prefix) throws
    MalformedURLException {
  int port = 0;

  if (url == null) {
    throw (new MalformedURLException("bad URL: " + url));
     }
  if (!url.startsWith(prefix)) {
    throw (new MalformedURLException("bad URL: " + url));
     }

  try {
    int portIndex = url.indexOf(':', prefix.length());
    if (portIndex == -1) {
      throw(new MalformedURLException("bad URL: " + url));
       }
       
       // look for a trailing ':', ',', or '/'.
    int trailIndex = -1;
    // The nearest of ':', ',' and '/' ends the port.
    for(int i = 0; i<":,/".length(); i++) {
      int index = url.indexOf(":,/".charAt(i), portIndex+1);
      if(index > -1 && (trailIndex < 0 || index < trailIndex)) {
        trailIndex = index;
      }
    }
    
    if(trailIndex < 0) {
      trailIndex = url.length();
    }
    
    port = Integer.parseInt(url.substring(portIndex+1, trailIndex).trim());
  }
  catch (NumberFormatException e) {
    throw(new MalformedURLException("bad URL: " + url));
  }
  return(port);
}


protected void parseUrl(String url, String prefix)  throws
    MalformedURLException, UnknownHostException {
  String actualPrefix = getPrefix(url);
  if ((prefix != null) && !actualPrefix.equals(prefix + "://")) {
    throw (new MalformedURLException("bad URL: " + url));
  }
  this.address = getInetAddress(url, actualPrefix);
  this.port = getPort(url, actualPrefix);
}



public InetAddress getInetAddress() {
  return(address);
}


public int getPort() {
  return(port);
}

}
