/*
 * Trace levels form a tree under a root with id 0, and each level built from a parent takes the
 * next value of the level counter.
 */
package com.sun.cgha.util.trace;

public class TraceLevel extends TraceEnum
{
    protected TraceLevel(int id) { 
        super(id);
    }

    public TraceLevel() {
        super(Trace.ALL_LEVEL);
    }

    public TraceLevel(TraceLevel p) {
        super(p);
    }

    static TraceLevel getRoot() {
        return rootLevel;
    } 

    protected int getID() {
        return (counter++);
    }

    private static TraceLevel rootLevel = new TraceLevel(0); //make sure they are created before isInterested() is invoked
    protected static int counter = 1;
}
