/*
 * Decides whether a pair of a trace level and a trace type is wanted. A level or type matches when
 * one of the kept entries is that entry itself or one of its ancestors, and both must match. The
 * constructor first reduces each given list to its most general entries, and Trace reads the two
 * kept arrays to merge all listeners' filters.
 */
package com.sun.cgha.util.trace;

public class TraceFilter 
{
    TraceEnum[] topLevels;
    TraceEnum[] topTypes;

    public TraceFilter(TraceLevel[] levels, TraceType[] types)  {
        if ( levels == null )
            throw new IllegalArgumentException("No trace level is specified.");
        else if ( types == null )
            throw new IllegalArgumentException("No trace type is specified.");
        else {
            topLevels = getTops(levels);
            topTypes = getTops(types);
        }
    }

    public boolean isInterested(TraceNotification n)
    {
        boolean interested = false;
        if ( n != null ) {
            interested = isIn(n.type, topTypes) &&
                         isIn(n.level, topLevels);
        }
        return interested;
    }

    protected boolean isInterested(TraceLevel level, TraceType type)
    {
        return isIn(type, topTypes) && isIn(level, topLevels);
    }

    private boolean isIn( TraceEnum t, TraceEnum[] list) 
    {
        // Empty arrays match nothing, so a filter built from no entries rejects everything.
        if ( list.length == 0 || t == null) return false;

        if ( list.length == 1 ) {  //speed up
            return t.inside(list[0]);
        } else {
           int count = 0;
           for ( int i = 0; i < list.length; i++ ) {
               if ( t.inside(list[i]) ) {
                   return true;
               }
           }
           return false;
        }
    }

    private TraceEnum[] getTops(TraceEnum[] list) 
    {
        TraceEnum[] rList = new TraceEnum[list.length];
        TraceEnum[] mList = new TraceEnum[list.length];

        System.arraycopy(list, 0, rList, 0, list.length);

        int count = 0;
        for ( int i = 0; i < rList.length; i++ ) {
            boolean isSubLevel = true;
            for ( int j = i + 1; j < rList.length; j++ ) {
                // An entry covered by a later one is dropped. If it instead covers the later one,
                // it is copied into that slot and weighed again there. For example, with A the
                // parent of B, both [B, A] and [A, B] reduce to [A], and duplicates keep one copy.
                if ( rList[i].inside(rList[j]) ) {
                    isSubLevel = false; //a sub-level
                    break;
                } else if ( rList[j].inside(rList[i])) {
                    rList[j] = rList[i];
                    isSubLevel = false;
                    break;
                }
            }

            if ( isSubLevel ) {
                mList[count] = rList[i];
                count++;
            }
        }

        TraceEnum[] topList = new TraceEnum[count];  //may need improvement
        System.arraycopy(mList, 0, topList, 0, count);
        return topList;
    }


}
