/*
 * Arranges trace levels and types in trees: a child copies its parent's bit set and adds its own
 * id, so an entry's bits cover its whole ancestry and checking for an ancestor becomes a subset
 * test.
 */
package com.sun.cgha.util.trace;

import java.util.BitSet;

abstract class TraceEnum 
{
    protected TraceEnum parent;
    protected BitSet selectedList;

    protected TraceEnum(int id)
    {
        parent = null;
        selectedList = new BitSet(1);
        selectedList.set(id);
    }

    /**
     * getID runs during construction and returns a fresh counter value, so a root {0} gives its
     * first child {0,1}.
     */
    public TraceEnum(TraceEnum p)
    {
        if (p == null )
            throw new IllegalArgumentException("Parent cannot be null.");
        else {
            parent = p;
            selectedList = (BitSet) p.selectedList.clone();
            selectedList.set(getID());
        }
    }

    // true if every bit of list is also set in this entry
    protected boolean inside(BitSet list)
    {
        BitSet temp = (BitSet) selectedList.clone();
        temp.or(list);
        return temp.equals(selectedList);
    }

    protected boolean inside( TraceEnum t )
    {
        BitSet temp = (BitSet) selectedList.clone();
        temp.or(t.selectedList);
        return temp.equals(selectedList);
    }

    protected abstract int getID();

}
