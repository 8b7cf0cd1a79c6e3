package com.sun.cgha.util;

/**
 * A state-transition machine.
 */

public class StateMachine {

/*
 * _ StateMachine is too generic a name
 */

    private StateEnum states;
    private EnumValue state;


    /**
     * Initializes a new state machine with the specified initial
     * state.
     *
     * _ should state be required to belong to the enumeration?
     * _ type check?
     */

    public StateMachine(EnumValue initState) {
        this.state      = initState;
        // The enumeration is taken from the initial state, so the state must come from a StateEnum
        // or this cast fails.
        this.states     = (StateEnum) initState.getEnum();
    }


    /**
     * Returns the current state of the state machine.
     */

    public EnumValue getState() {
        return state;
    }


    /**
     * Sets the current state of the state machine.
     * This method is synchronized.
     *
     * @throws  IllegalArgumentException
     *          If the attempted state transition is not valid
     */

    public synchronized void setState(EnumValue s)
                                throws IllegalArgumentException {
        // The check and the assignment are both under the lock, so two concurrent setState calls
        // cannot both pass the check against the same old state.
        if (!canSetState(s))
            throw new IllegalArgumentException(
                        "Invalid transition: " +
                        state + " -> " + s);

        // _ type check
        // _ save actual transition?

        state = s;
    }


    /**
     * Returns <code>true</code> if and only if the current state can be
     * transitioned to the specified state via a setState call.
     * This method is NOT synchronized.
     *
     * @throws  IllegalArgumentException
     *          If <code>s</code> is not a member of the enumerated state
     *          type for this machine.
     */

    public boolean canSetState(EnumValue s)
                                throws IllegalArgumentException {
        // Reads state without the lock, so the answer can be stale by the time a later setState
        // runs.
        return states.isValidTransition(state, s);
    }
}
