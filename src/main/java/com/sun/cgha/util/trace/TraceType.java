/*
 * Trace types form a tree under a root with id 0, and each type built from a parent takes the next
 * value of its own counter, separate from the level counter.
 */
package com.sun.cgha.util.trace;

public class TraceType extends TraceEnum {
    
    protected TraceType(int id) { 
        super(id);
    }

    public TraceType() {
        super(Trace.ALL_TYPE);
    }

    public TraceType(TraceType p) {
        super(p);
    }

    static TraceType getRoot() {
        return rootType;
    }

    protected int getID() {
        return (counter++);
    }

    private static TraceType rootType = new TraceType(0); //make sure they are created before isInterested() is invoked
    private static int counter = 1;

}
