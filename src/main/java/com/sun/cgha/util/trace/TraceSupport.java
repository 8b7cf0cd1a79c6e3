/*
 * Binds a trace level, type, class name and method name once, so callers can test or send traces
 * with only the changing parts. Every send forwards to Trace.send and returns false when no
 * listener's filter wants the level and type.
 */
package com.sun.cgha.util.trace;

public class TraceSupport 
{
    private TraceLevel level;
    private TraceType type;
    private String  cName;
    private String  mName;

    public TraceSupport(TraceLevel level, TraceType type, String cName, String mName)
    {
        this.level = level;
        this.type = type;
        this.cName = cName;
        this.mName = mName;
    }

    public boolean isInterested()
    {
        return Trace.isInterested(level, type);
    }

    public boolean send(String message) 
    {
        return Trace.send(level, type, cName, mName, message, (Throwable)null);
    }

    /**
     * In this and the other overloads taking mName, the parameter hides the field, so the call
     * reports under the given method name without changing the stored one.
     */
    public boolean send(String mName, String message) 
    {
        return Trace.send(level, type, cName, mName, message, (Throwable)null);
    }

    public boolean send(Throwable exception) 
    {
        return Trace.send(level, type, cName, mName, (String)null, exception);
    }

    public boolean send(String mName, Throwable exception) 
    {
        return Trace.send(level, type, cName, mName, (String)null, exception);
    }

    public boolean sendAll(String message, Throwable exception) 
    {
        return Trace.send(level, type, cName, mName, message, exception);
    }

    public boolean sendAll(String mName, String message, Throwable exception) 
    {
        return Trace.send(level, type, cName, mName, message, exception);
    }

}
