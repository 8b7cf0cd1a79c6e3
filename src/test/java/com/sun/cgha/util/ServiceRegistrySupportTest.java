/*
 * Checks that a child registry answers from its own entries first, falls back to its parent for
 * names it lacks, shows the parent's entry again once its own is unregistered, and gives null for
 * a name neither holds.
 */
package com.sun.cgha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ServiceRegistrySupportTest {

    @Test
    public void childShadowsAndFallsBackToItsParent() {
        ServiceRegistrySupport parent = new ServiceRegistrySupport();
        ServiceRegistrySupport child = new ServiceRegistrySupport(parent);
        parent.registerService("a", "parent a");
        parent.registerService("b", "parent b");
        child.registerService("a", "child a");
        assertEquals("child a", child.getService("a"));
        assertEquals("parent b", child.getService("b"));
        assertEquals("child a", child.unregisterService("a"));
        assertEquals("parent a", child.getService("a"));
        assertNull(child.getService("c"));
    }
}
