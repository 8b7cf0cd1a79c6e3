package com.sun.cgha.util;

/**
 * A state-transition enumeration.  Like a normal enumeration, a
 * state-transition enumeration consists of a set of {@link EnumValue}s.
 * In addition, a state-transition enumeration consists of a set of allowed
 * (ordered) pairs of enumerated values or "transitions".  Conceptually,
 * perhaps the most intuitive way to think of this is as being applied to
 * state-transition machinery (such as that implemented by the
 * {@link StateMachine} class), and hence the name of this interface,
 * but a more general interpretation is as a directed graph.
 * <p>
 * Note that the constructors provided by state-transition enumeration
 * classes should throw an exception if the set of valid transitions
 * isn't consistent with the enumerated type (i.e., if the set of valid
 * transitions includes ordered pairs that contain a value that isn't
 * a member of the enumerated type).  For example, the enumerated values
 * for an enumeration of states are likely to be the set of all states.
 * And if a legal transition <i>s1</i> &rarr; <i>s2</i> is defined,
 * both of <i>s1</i> and <i>s2</i> would be required to be members
 * of the enumeration's set of states.
 */

public interface StateEnum extends Enum {

    /**
     * Determines whether or not the specified ordered pair of values
     * belongs to this enumeration type, i.e., is a valid transition.
     * Both arguments to this method must be members of the enumerated
     * type.
     *
     * @throws  IllegalArgumentException
     *          If either of the arguments are not members of the
     *          enumerated type defined by this object.
     */

    public boolean isValidTransition(EnumValue fromValue,
                                     EnumValue toValue)
                                    throws IllegalArgumentException;
}
