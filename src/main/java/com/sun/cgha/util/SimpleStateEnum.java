package com.sun.cgha.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * One straight-forward implementation of a state-transition enumeration
 * ({@link StateEnum}) on top of the class {@link SimpleEnum}.  This
 * implementation defines a set of valid transitions for a given set of
 * {@link EnumValue}s, along with a method for testing whether a given
 * ordered pair of <code>EnumValue</code>s is one of the valid transitions;
 * there is no notion of a current "state".
 */

public class SimpleStateEnum extends SimpleEnum implements StateEnum {

    private Map transitions;            // must be deep clone


    /* ------------------------------------------------------------------ */

    /*
     * The Map object must create a "deep clone".  In other words, the
     * Map's values must be cloned as well.
     */

    /**
     * Creates a new state-transition enumeration with the specified
     * transitions.
     *
     * @param   transitionMap   the mapping from each state to the set
     *                          of its targets.  The values in this Map
     *                          must be Sets whose members are keys of
     *                          the Map.
     *                          <p>
     *                          Sets are accepted here as a convenience
     *                          to callers, but internally the values
     *                          are stored in <code>HashSet</code>s.
     *
     * @throws  IllegalArgumentException
     *          If <code>transitionMap</code> doesn't meet the criteria
     *          described above, or if <code>transitionMap</code> fails
     *          any of the tests specified for
     *          <code>SimpleEnum.SimpleEnum</code>.
     */

    public SimpleStateEnum(Map transitionMap)
                                    throws IllegalArgumentException {
        // The public Map constructor always copies, so later changes to the caller's map or its
        // Sets cannot alter the transitions seen by this object.
        this(transitionMap, true);
    }


    /**
     * Checks the transition map and stores it, deep-cloning it first
     * if <code>defensiveCopy</code> is set.  Without the copy, the input
     * map must be appropriately structured internally (with Sets as
     * values) and should not be modified afterwards.
     */

    private SimpleStateEnum(Map transitionMap, boolean defensiveCopy)
                                    throws IllegalArgumentException {
        // The keys of the map become the enumerated values; every state that appears must
        // therefore be a key, even one with no outgoing transitions.
        super(transitionMap.keySet());



        // Validation runs on the caller's map before any copy is made, so a rejected map is never
        // stored.
        checkTransitions(transitionMap);

        Map tempMap;

        if (defensiveCopy)
            tempMap = deepClone(transitionMap);
        else
            tempMap = transitionMap;

        this.transitions = tempMap;
    }


    /**
     * Creates a new state-transition enumeration with the specified
     * transitions.
     *
     * @param   transitionTable table represented as an array of pairs
     *                          of {@link Object}s, where the first
     *                          element of each pair is a state, and
     *                          the second element is an array of
     *                          target states.
     *                          <p>
     *                          No attempt is made to copy the input
     *                          array; the caller should be certain it
     *                          won't be modified.
     * <p>
     * Otherwise, this method behaves exactly like the similar
     * Map-based version of the constructor.
     *
     * @see Map
     */

    public SimpleStateEnum(Object[] transitionTable)
                                    throws IllegalArgumentException {
        // No copy is needed here because buildStateMap has just built a fresh HashMap of fresh
        // HashSets that no caller holds.
        this(buildStateMap(transitionTable), false);
    }


    /**
     * Determines whether or not the specified ordered pair of values
     * belongs to this enumeration type.  Specifically, the true is
     * returned if and only if the pair (<code>fromValue</code>,
     * <code>toValue</code>) was included in the map passed to the
     * constructor for this enumeration.
     * <p>
     * Both arguments to this method must be members of the enumerated
     * type.
     *
     * @throws  IllegalArgumentException
     *          If either of the arguments are not members of the
     *          enumerated type defined by this object.
     */

    public boolean isValidTransition(EnumValue fromValue,
                                     EnumValue toValue)
                                    throws IllegalArgumentException {
        if (!contains(fromValue) || !contains(toValue))
            throw new IllegalArgumentException(
                        "Arg not a value from this enumeration");

        // Every enumerated value is a key, so after the contains checks this lookup is expected to
        // find a Set rather than null.
        Set allTargets = (Set) transitions.get(fromValue);

        // _ If fromValue exists in the enumeration it must also be a
        // _ key in the table.   If it is not, table is incorrect.

        return allTargets.contains(toValue);
    }



    // verify all Sets are subset of keySet

    private static void checkTransitions(Map m)
                                    throws IllegalArgumentException {
        // _ should catch ClassCastExceptions, NullPointerExceptions

        Set mappings = m.entrySet();

        Set keys = m.keySet();

        for (Iterator m_it = mappings.iterator(); m_it.hasNext(); ) {
            Map.Entry mapping = (Map.Entry) m_it.next();

            EnumValue key = (EnumValue) mapping.getKey();
            Object matchValue = mapping.getValue();

            // A null value is rejected here too, because instanceof is false for null.
            if (!(matchValue instanceof Set))
                throw new IllegalArgumentException(
                            "Value associated with " + key +
                            " is not a set: " + matchValue);

            for (Iterator s_it = ((Set) matchValue).iterator();
                                            s_it.hasNext();
            ) {
                Object target = s_it.next();

                // Each target must itself be a state; a transition to an undeclared value makes
                // the whole map invalid.
                if (!keys.contains(target))
                    throw new IllegalArgumentException(
                                "Transition set for " + key +
                                " contains " +
                                "member not in key " +
                                "set: " + target);
            }
        }
    }


    /**
     * The table alternates state and target array, e.g. {A, {B}, B, {}} gives A to B and no
     * transitions out of B; an odd length cannot be paired.
     */
    private static Map buildStateMap(Object[] stateTable)
                                    throws IllegalArgumentException {
        // _ should catch NullPointerExceptions, ClassCastExceptions

        if ((stateTable.length % 2) != 0)
            throw new IllegalArgumentException(
                        "Odd length transition array");

        Map map = new HashMap();

        for (int i = 0; i < stateTable.length; i += 2) {
            Object nextKey = stateTable[i];
            // A state listed twice would silently replace its earlier targets, so duplicates are
            // rejected instead.
            if (map.containsKey(nextKey))
                throw new IllegalArgumentException(
                        "Transition array contains two entries for " +
                        nextKey);

            Object nextValue = stateTable[i + 1];
            if (!(nextValue instanceof Object[]))
                throw new IllegalArgumentException(
                        "Entry " + (i + 1) +
                        "in transition array " +
                        "should be an array: " + nextValue);

            // Duplicate targets within one array collapse into a single Set member.
            Set valueSet = new HashSet(
                                Arrays.asList((Object[]) nextValue));
            map.put(nextKey, valueSet);
        }

        return map;
    }


    private static Map deepClone(Map m) {
        // The copy constructor copies only the top-level map; the loop below replaces each value
        // with a new HashSet so the Sets are not shared with the caller.
        Map temp = new HashMap(m);
        // iterates over set containing Map.Entries, changing each Map.Entry
        for (Iterator it = temp.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry thisMapping = (Map.Entry) it.next();
            Set newSet = new HashSet(((Set) thisMapping.getValue()));
            // Replacing values through Map.Entry.setValue during iteration is allowed because the
            // key set does not change.
            thisMapping.setValue(newSet);
        }
        return temp;
    }
}
