/*
 * Carries one trace event from Trace to its listeners: the level and type that filters check, the
 * reporting class and method, an optional message and an optional throwable.
 */
package com.sun.cgha.util.trace;

import java.util.EventObject;

public class TraceNotification extends EventObject
{
    public TraceLevel level;
    public TraceType type;
    public String className;
    public String methodName;
    public String info;
    public Throwable exception;

    public TraceNotification(TraceLevel level, TraceType type, String cName, String mName, String info, Throwable exception) {
        // EventObject needs a non-null source, so this form passes a fixed string. Null class or
        // method names become empty strings, while a null info stays null and TraceHandler skips
        // it.
        super("Unknown");
        this.level = level;
        this.type = type;
        this.className = cName != null ? new String(cName) : "";
        this.methodName = mName != null ? new String(mName) : "";
        this.info = info != null ? new String(info) : null;
        this.exception = exception;
    }

    public TraceNotification(Object source, TraceLevel level, TraceType type, String cName, String mName, String info, Throwable exception) {
        super(source);
        this.level = level;
        this.type = type;
        this.className = cName != null ? new String(cName) : "";
        this.methodName = mName != null ? new String(mName) : "";
        this.info = info != null ? new String(info) : null;
        this.exception = exception;
    }
}
