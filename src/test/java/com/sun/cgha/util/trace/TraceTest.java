/*
 * Checks trace dispatch. Trace.send and isInterested report whether any registered listener's
 * TraceFilter accepts a level and type, and TraceSupport sends through the same registry. A
 * listener that throws is dropped from the registry. parseTraceProperties sets up a file handler
 * from a Properties set. The listener registry is static, so removeListeners clears it after each
 * test to keep one test's listeners from hearing another's messages.
 */
package com.sun.cgha.util.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.cgha.util.CGHATrace;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void removeListeners() {
        Trace.removeAllListeners();
    }

    @Test
    public void listenersGetWhatTheirFiltersSelect() {
        TraceType net = new TraceType();
        TraceType tcp = new TraceType(net);
        TraceType disk = new TraceType();
        List got = new ArrayList();
        // The filter admits TRACE_LEVEL and the types net and tcp, where tcp was built with net as
        // its parent. The three sends below show how it filters: ERROR_LEVEL passes a TRACE_LEVEL
        // filter, DEBUG_LEVEL does not, and disk, outside the filter's types, is refused. send
        // returns whether any listener took the message.
        Trace.addTraceListener(n -> got.add(n.info), new TraceFilter(
            new TraceLevel[] { CGHATrace.TRACE_LEVEL }, new TraceType[] { net, tcp }));
        assertTrue(Trace.send(CGHATrace.ERROR_LEVEL, tcp, "C", "m", "under both"));
        assertFalse(Trace.send(CGHATrace.DEBUG_LEVEL, tcp, "C", "m", "level above"));
        assertFalse(Trace.send(CGHATrace.ERROR_LEVEL, disk, "C", "m", "other type"));
        // TraceSupport fixes level, type, class and method once; isInterested must be true here
        // for its send to reach got.
        TraceSupport support = new TraceSupport(CGHATrace.TRACE_LEVEL, net, "C", "m");
        assertTrue(support.isInterested());
        support.send("support");
        assertEquals(Arrays.asList("under both", "support"), got);

        // a listener that throws is removed; the one after it still hears that message
        TraceType tape = new TraceType();
        // The throwing listener is the only one registered for tape, so isInterested on tape
        // turning false after the send shows that listener was removed.
        Trace.addTraceListener(n -> { throw new IllegalStateException(); }, new TraceFilter(
            new TraceLevel[] { Trace.ALL_LEVEL }, new TraceType[] { disk, tape }));
        Trace.addTraceListener(n -> got.add(n.info), new TraceFilter(
            new TraceLevel[] { Trace.ALL_LEVEL }, new TraceType[] { disk }));
        assertTrue(Trace.isInterested(CGHATrace.ERROR_LEVEL, tape));
        Trace.send(CGHATrace.ERROR_LEVEL, disk, "C", "m", "fails");
        assertFalse(Trace.isInterested(CGHATrace.ERROR_LEVEL, tape));
        assertEquals(Arrays.asList("under both", "support", "fails"), got);
    }

    @Test
    public void tracePropertiesInstallAHandler() throws Exception {
        File out = tmp.newFile();
        Properties properties = new Properties();
        properties.setProperty("com.sun.cgha.util.CGHATrace.TRACE_LEVEL", "");
        properties.setProperty("no.such.Class.FIELD", "");
        properties.setProperty("TRACE_OUT", out.getPath());
        // The property named after the TRACE_LEVEL constant sets the threshold, so DEBUG_LEVEL is
        // not wanted while ERROR_LEVEL is. The unknown class name does not make parsing fail, and
        // TRACE_OUT names the file the handler writes to.
        Trace.parseTraceProperties(properties, null);
        assertFalse(Trace.isInterested(CGHATrace.DEBUG_LEVEL, CGHATrace.CGHA_TYPE));
        assertTrue(Trace.send(CGHATrace.ERROR_LEVEL, CGHATrace.CGHA_TYPE, "Cls", "meth", "hello"));
        // Each message is written as "(class method) text"; trim drops the line end.
        assertEquals("(Cls meth) hello", new String(Files.readAllBytes(out.toPath())).trim());
    }
}
