/*
 * Checks the static TypeCode registry, which maps a numeric code to a remote interface and its
 * stub class. forInterface finds the code from either the interface or the stub, and newClient
 * builds a stub holding the given reference. The registry is process-wide, so the codes 4711 to
 * 4714 used here share one table with anything else registered in the same JVM.
 */
package com.sun.rmi2rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sun.rmi2rpc.rpc.RpcClient;
import java.rmi.Remote;
import java.rmi.StubNotFoundException;
import org.junit.Test;

public class TypeCodeTest {

    public interface Thing extends Remote {
    }

    public interface Other extends Remote {
    }

    /**
     * newClient calls this constructor with its two arguments, as the returned stub carrying the
     * same reference shows.
     */
    public static class ThingStub extends Rmi2RpcStub implements Thing {
        public ThingStub(RpcClient rpcClient, Rmi2RpcReference reference) {
            super(rpcClient, null, reference);
        }
    }

    @Test
    public void registeredInterfaceMapsToItsStub() throws Exception {
        TypeCode.register(4711, Thing.class, ThingStub.class);
        TypeCode code = TypeCode.forInterface(Thing.class);
        assertEquals(new TypeCode(4711), code);
        assertEquals(code, TypeCode.forInterface(ThingStub.class));
        assertSame(ThingStub.class, code.toImplementation());
        Rmi2RpcReference reference = new Rmi2RpcReference();
        reference.type = code;
        ThingStub stub = (ThingStub) code.newClient(null, reference);
        assertSame(reference, stub.getRemoteReference());

        // An unregistered interface and an unregistered code both give StubNotFoundException.
        // Registering Thing a second time under another code is refused with a RuntimeException,
        // and so is registering Object, which neither extends Rmi2RpcStub nor implements the
        // interface.
        try {
            TypeCode.forInterface(Other.class);
            fail();
        } catch (StubNotFoundException e) {
        }
        try {
            new TypeCode(4712).newClient(null, reference);
            fail();
        } catch (StubNotFoundException e) {
        }
        try {
            TypeCode.register(4713, Thing.class, ThingStub.class);
            fail();
        } catch (RuntimeException e) {
        }
        try {
            TypeCode.register(4714, Other.class, Object.class);
            fail();
        } catch (RuntimeException e) {
        }
    }
}
