/*
 * Tests enumeration values. Color builds a SimpleEnum from its class, State builds a
 * SimpleStateEnum from a transition table, and Loose values belong to no enumeration, so they
 * serve to build inconsistent input. The first test checks lookup by name and by code, the refusal
 * of bad arrays of values, and a serialization round trip. The second test drives a StateMachine
 * through the table and checks refused transitions and malformed tables.
 */
package com.sun.cgha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

public class EnumTest {

    public static class Color extends AbstractEnumValue {
        Color(String name, int code) { super(name, code); }
        public static final Color RED = new Color("RED", 1);
        public static final Color GREEN = new Color("GREEN", 2);
        public static final Color BLUE = new Color("BLUE", 3);
        public static final Enum ENUM = new SimpleEnum(Color.class);
        public Enum getEnum() { return ENUM; }
    }

    public static class State extends AbstractEnumValue {
        State(String name, int code) { super(name, code); }
        public static final State IDLE = new State("IDLE", 1);
        public static final State RUNNING = new State("RUNNING", 2);
        public static final State DONE = new State("DONE", 3);
        /**
         * The table alternates a state with the array of states it may move to: IDLE may go only
         * to RUNNING, RUNNING may go back to IDLE or on to DONE, and DONE may go nowhere.
         */
        public static final StateEnum ENUM = new SimpleStateEnum(new Object[] {
            IDLE, new Object[] { RUNNING },
            RUNNING, new Object[] { IDLE, DONE },
            DONE, new Object[0] });
        public Enum getEnum() { return ENUM; }
    }

    /** A value that belongs to no enumeration yet. */
    static class Loose extends AbstractEnumValue {
        Loose(String name, int code) { super(name, code); }
        public Enum getEnum() { return null; }
    }

    @Test
    public void enumLooksUpChecksAndResolvesItsValues() throws Exception {
        assertEquals(3, Color.ENUM.size());
        assertSame(Color.GREEN, Color.ENUM.forName("GREEN"));
        assertSame(Color.BLUE, Color.ENUM.forCode(3));
        try {
            // The codes run from 1 to 3, so code 9 is expected to throw IllegalArgumentException
            // rather than return null.
            Color.ENUM.forCode(9);
            fail();
        } catch (IllegalArgumentException e) {
        }
        // the last value is checked too
        EnumValue[][] inconsistent = {
            { new Loose("X", 7), null },
            { new Loose("X", 7), Color.RED },
            { new Loose("X", 7), new Loose("X", 8) },
            { new Loose("X", 7), new Loose("Y", 7) },
        };
        // Each row pairs a Loose X/7 with one bad partner: null, a value of another enumeration,
        // the same name under code 8, or the same code under name Y; every row must be refused.
        for (int i = 0; i < inconsistent.length; i++) {
            try {
                new SimpleEnum(inconsistent[i]);
                fail("case " + i);
            } catch (IllegalArgumentException e) {
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reading the serialized BLUE back must give the very same instance, not an equal copy, so
        // that identity comparison of values still works after deserialization.
        new ObjectOutputStream(bytes).writeObject(Color.BLUE);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
            .readObject();
        assertSame(Color.BLUE, back);
    }

    @Test
    public void stateMachineTakesOnlyListedTransitions() {
        StateMachine machine = new StateMachine(State.IDLE);
        // From IDLE the table lists only RUNNING, so DONE cannot be reached directly.
        assertFalse(machine.canSetState(State.DONE));
        machine.setState(State.RUNNING);
        machine.setState(State.DONE);
        try {
            // DONE lists no successors, so this step is refused, and the next assertion shows that
            // the machine stays in DONE.
            machine.setState(State.IDLE);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertSame(State.DONE, machine.getState());
        assertTrue(State.ENUM.isValidTransition(State.RUNNING, State.IDLE));
        try {
            // Asking about a value from another enumeration is an error, not just a false answer.
            State.ENUM.isValidTransition(State.IDLE, Color.RED);
            fail();
        } catch (IllegalArgumentException e) {
        }
        Object[][] badTables = {
            { new Loose("A", 1), new Object[] { new Loose("B", 2) } },
            { new Loose("A", 1) },
        };
        for (int i = 0; i < badTables.length; i++) {
            try {
                // In row 0 the successor B is not itself a key of the table, and row 1 has a state
                // with no successor array, leaving the pairs uneven.
                new SimpleStateEnum(badTables[i]);
                fail("table " + i);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
