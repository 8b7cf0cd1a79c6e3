package com.sun.cgha.util.trace;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 *  Trace is a static class which provides functions to send
 *  TraceNotification to interested TraceListener objects.
 *  <p>
 *  An application should register interested listeners 
 *  to it and send TraceNotification out whenever appropriate. 
 *  The status of interest of a listener is specifed by a TraceFilter object. 
 *  For a TraceNotification object whose TraceLevel or TraceType matches
 *  TraceLevel or TraceType specified in the filter, 
 *  the listener is notfied about the object.
 *  <p>
 *  Generally, the trace mechanism is disabled. An application should 
 *  uses a static method call "boolean isInterested(TraceLevel, TraceType)" 
 *  to know whether the application enables the trace with given Level or Type 
 *  before it continues to send TraceNotification object. 
 *  This makes sure that the application pays costs of object creation 
 *  only if the trace is really enabled.
 *  <p>
 *  Helper method <tt>boolean send(leve, type, cName, mName, message)</tt>
 *  will check with <tt>isInterested()</tt> before allocating any TraceNotification object.
 *  It can be used to simplify the code; however, the costs of converting
 *  parameters may be paid even though the trace is disabled.
 *  Therefore, The performance critical code may not be a good place that
 *  this method can be used.
 **/
public class Trace 
{
    public static final TraceLevel ALL_LEVEL = TraceLevel.getRoot();
    public static final TraceType  ALL_TYPE = TraceType.getRoot();

    protected Trace() {}

    /**
     * Check whether the specified level and type
     *  satisfies the filter. */
    public static boolean isInterested(TraceLevel level, TraceType type) {
        // Reads the combined filter rebuilt on each listener change, so this check is cheap and
        // never walks the listeners.
        return filter.isInterested(level, type);
    }

    /**
      * Check the java system properties
      * for those properties whose names can be stored as 
      * TraceLevel and TraceType objects. If there is at least one
      * valid property or a TRACE_OUT property, construct a trace
      * handler with them. Otherwise, no action is issued.
     */
    public static void parseTraceProperties() throws IOException 
    {
        parseTraceProperties(null, null);
    }

    /**
      * Check the specified properties (the java system properties if null)
      * for those properties whose names can be stored as 
      * TraceLevel and TraceType objects. If there is at least one
      * valid property or a TRACE_OUT property, construct a trace
      * handler with them. Otherwise, no action is issued.
     */

    public static void parseTraceProperties(Properties prop, ClassLoader loader) throws IOException
    {
        TraceLevel levelValue = null;
        ArrayList levels = new ArrayList();
        TraceType typeValue = null;
        ArrayList types = new ArrayList();

        Class aClass = null;
        Field aField = null;
        Object obj = null;
        
        Properties tracePrpty = prop;
        // With null, every JVM system property is scanned.
        if (tracePrpty == null) tracePrpty = System.getProperties();

        // Property names are "<class name>.<static field name>"
        Enumeration e = tracePrpty.propertyNames();
        while ( e.hasMoreElements() ) {
            String propertyName = (String) e.nextElement();
            // The last dot splits the class name from the field name; a name with no dot, or
            // starting with a dot, is skipped.
            int splitPoint = propertyName.lastIndexOf(".");

            if ( splitPoint > 0 ) {
                try {
                    String className = propertyName.substring(0, splitPoint);
                    String fieldName = propertyName.substring(splitPoint + 1);
                    if (loader != null)
                    	aClass = Class.forName(className, true, loader);
                    else
                    	aClass = Class.forName(className);
                    aField = aClass.getDeclaredField(fieldName);
                    // Only static fields resolve with a null instance; any lookup or access
                    // failure is caught below and the property is ignored.
                    obj = aField.get(null);
                    
                    // Only the property name is used; its value is never read, so any value
                    // enables that level or type.
                    if ( obj instanceof TraceLevel ) {  //assignable
                        levels.add(obj);
                    } else if ( obj instanceof TraceType ) {  //assignable
                        types.add(obj);
                    }
                } catch ( Exception eClass ) {
                    // bad properties: skip it
                }

            }
        }

    	// construct a TraceHandler for a matching TraceType
        // and TraceLevel
        String traceOut =  tracePrpty.getProperty("TRACE_OUT");
        // Nothing changes unless at least one level or type resolved or TRACE_OUT is set.
        if ( levels.size() > 0 || types.size() > 0 || traceOut != null) {
            // Calling again replaces the earlier handler instead of adding a second one.
            removeTraceListener(traceHandler);  //remove the older one
            if (traceHandler != null) traceHandler.close();

            TraceLevel[] topLevel;
            TraceType[] topType;

            // With no level named, the root level is used so every level passes.
            if (levels.size() > 0) {
                topLevel = new TraceLevel[levels.size()];
                topLevel = (TraceLevel[]) levels.toArray(topLevel);
            } else {
                topLevel = new TraceLevel[1];
                topLevel[0] = ALL_LEVEL;
            }

            if (types.size() > 0) {
                topType = new TraceType[types.size()];
                topType = (TraceType[]) types.toArray(topType);
            } else {
                topType = new TraceType[1];
                topType[0] = ALL_TYPE;
            }

            // SYSTEM_OUT and SYSTEM_ERR are reserved words; any other value is treated as a file
            // path, opened in append mode, and may throw IOException.
            if (traceOut != null) {
                if (traceOut.equals("SYSTEM_OUT")) {
                     traceHandler = new TraceHandler();
                } else if (traceOut.equals("SYSTEM_ERR")) {
                     traceHandler = new TraceHandler(System.err);
                } else {
                     traceHandler = new TraceHandler(traceOut);
                } 
            } else {
                traceHandler = new TraceHandler();
            }
            addTraceListener(traceHandler, new TraceFilter(topLevel, topType));
        }
    }
        
    /**
     * Send a TraceNotification with the given information to
     * interested listeners if the specified TraceLevel and TraceType
     * match with the filters of the listeners. This send method may not be proper for
     * performance critical code since invoking <tt>isInterested()</tt> 
     * not only causes an extra function call easily,  but also may cause the costs 
     * of object construction even before knowing it has  interested listeners.
     **/
    public static boolean send(TraceLevel level, TraceType type, String cName, String mName, String message)
    {
        return send(level, type, cName, mName, message, (Throwable)null);
    }

    /**
     * Sent a TraceNotification with the 
     * specified exception to
     * interested listeners if the specified TraceLevel and TraceType
     * matches the filters of the listeners. This send method may not be proper for
     * performance critical code since invoking <tt>isInterested()</tt> 
     * not only causes an extra function call easily,  but also may cause the costs 
     * of object construction even before knowing it has  interested listeners.
     **/
    public static boolean send(TraceLevel level, TraceType type, String cName, String mName, Throwable exception )
    {
        return send(level, type, cName, mName, (String)null, exception);
    }

    /**
     * Sent a TraceNotification with the specified level, type, message and exception to
     * interested listeners if the specified TraceLevel and TraceType
     * match with the filters of the listeners. This send method may not be proper for
     * performance critical code since invoking <tt>isInterested()</tt> 
     * not only causes an extra function call easily,  but also may cause the costs 
     * of object construction even before knowing it has  interested listeners.
     **/
    public static boolean send(TraceLevel level, TraceType type, String cName, String mName, String message, Throwable exception )
    {
        // Returns false without allocating a notification when no listener can match.
        if ( !filter.isInterested(level, type) ) return false;

        else distribute(new TraceNotification(level, type, cName, mName, message, exception));

        return true;

    }

    /**
      * Add a listener with its filter.
      * For each sent TraceNotification object,
      * the listener will be notified if the object matches
      * the level or type specified in the filter.
     **/
    public static void addTraceListener(TraceListener listener, TraceFilter filter) 
    {
        if (listener == null)
            throw new IllegalArgumentException("A listener should be specified.");
        else if (filter == null )
            throw new IllegalArgumentException("Illegal filter.");
        else {
            // The same listener may be added more than once; each entry is notified separately.
            synchronized( listeners ) {
                listeners.add( new ListenerInfo(listener, filter) );
            }
           
            // The combined filter must be rebuilt, or isInterested would keep rejecting the new
            // listener's levels and types.
            updateFilter(); //update the received isInterested value
        }

    }

    /**
      * Remove a listener from the Trace if 
      * the listener is on the Trace.
     **/
    public static void removeTraceListener(TraceListener listener) 
    {
        boolean found = false;
        synchronized( listeners ) {
            for ( int i = 0; i < listeners.size(); i++ ) {
                ListenerInfo tmp = (ListenerInfo) listeners.get(i);
                // Matches by identity and removes only the first entry for that listener.
                if ( tmp.listener == listener) { 
                    listeners.remove(i);
                    found = true;
                    break;
                }
            }
        }
        if ( found ) updateFilter(); //update the received isInterested
    }

    /**
     * An internal method used to remove
     * all the listeners from the Trace.
     * Normal application should not use it.
     **/
    public static void removeAllListeners() 
    {
        // Also closes and drops the handler, so a later parseTraceProperties has nothing to remove.
        synchronized( listeners ) {
            listeners.clear();
        }
        if (traceHandler != null) traceHandler.close();
        traceHandler = null;
        updateFilter(); //update the received isInterested
    }

    private static class ListenerInfo 
    {
        public TraceListener listener;
        public TraceFilter filter;

        public ListenerInfo(TraceListener l, TraceFilter f) 
        {
            listener = l;
            filter = f;
        }
    }

    /**
     * Distribute a TraceNotification
     * to every interested listener as per its filter
     **/
    private static void distribute(TraceNotification n) 
    {
        synchronized( listeners ) {
            for ( int i = 0; i < listeners.size(); i++ ) {
                ListenerInfo tmp = (ListenerInfo) listeners.get(i);
                // Each listener is checked against its own filter, because the combined filter
                // only decides whether anything matches at all.
                if ( tmp.filter.isInterested(n) ) {
                    try {
                        tmp.listener.handleTrace(n);  //may cause problem in multi-thread
                    } catch ( Exception e ) {
                        // A listener that throws is unregistered. Removal shifts the list, so the
                        // index steps back to reach the entry after it.
                        removeTraceListener(tmp.listener);
                        i--;
                    }
                }
            }
        }
    }


    /**
     * Update filter whenever addition or removal of the listeners
     **/
    private static TraceFilter updateFilter() 
    {
        // Starts empty, so with no listeners the filter rejects everything.
        TraceType[] types = new TraceType[0];
        TraceLevel[] levels = new TraceLevel[0];

        synchronized( listeners ) {
            for ( int i = 0; i < listeners.size(); i++ ) {
                ListenerInfo tmp = (ListenerInfo) listeners.get(i);
                
                TraceType[] newTypes = new TraceType[types.length + tmp.filter.topTypes.length];
                System.arraycopy(types, 0, newTypes, 0, types.length);
                System.arraycopy(tmp.filter.topTypes, 0, newTypes, types.length, 
                                                 tmp.filter.topTypes.length );    
                types = newTypes; 

                TraceLevel[] newLevels = new TraceLevel[levels.length + tmp.filter.topLevels.length];
                System.arraycopy(levels, 0, newLevels, 0, levels.length);
                System.arraycopy(tmp.filter.topLevels, 0, newLevels, levels.length,
                                                 tmp.filter.topLevels.length );    
                levels = newLevels;
            }

            // Concatenates every listener's tops; TraceFilter reduces them again. Set under the
            // lock, so the last change to the listeners also sets the filter last.
            filter = new TraceFilter(levels, types);
        }
        return filter;
    }

    private static ArrayList listeners = new ArrayList();
    /**
     * Must be declared after listeners, because static initialisers run in order and updateFilter
     * reads the list.
     */
    private static TraceFilter filter = updateFilter();  //initially, no one is interested
    private static TraceHandler traceHandler = null;
}
