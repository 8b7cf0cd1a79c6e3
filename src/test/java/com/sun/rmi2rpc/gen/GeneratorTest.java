/*
 * Drives the rmi2rpc generator end to end. Each test runs Main in a child JVM with a temporary
 * directory as working directory, compiles the Java it wrote with the system compiler, and loads
 * the result through a URLClassLoader. The loaded code is then called over a loopback TcpRpcServer
 * or through static xdrWrite and xdrRead methods. Where the toolchain is present, checkWithRpcgen
 * runs rpcgen and gcc on the .x and C output, so the same files must satisfy both the Java side
 * and the C tools. Output is compared after whitespace is collapsed, so assertions look for
 * phrases rather than exact layout.
 */
package com.sun.rmi2rpc.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.rmi2rpc.Rmi2RpcImplFactory;
import com.sun.rmi2rpc.Rmi2RpcReference;
import com.sun.rmi2rpc.RpcStubCalls;
import com.sun.rmi2rpc.RpcStubFactory;
import com.sun.rmi2rpc.TypeCode;
import com.sun.rmi2rpc.gen.format.Indenter;
import com.sun.rmi2rpc.rpc.RpcClient;
import com.sun.rmi2rpc.rpc.RpcServer;
import com.sun.rmi2rpc.rpc.TcpRpcClient;
import com.sun.rmi2rpc.rpc.TcpRpcServer;
import com.sun.rmi2rpc.rpc.XdrInputStream;
import com.sun.rmi2rpc.rpc.XdrOutputStream;
import fixture.Fixtures;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import javax.tools.ToolProvider;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import test.Service;
import test.TestServer;

/**
 * Runs the generator as its users do, in a process of its own, and uses what it writes.
 */
public class GeneratorTest {
    /**
     * Both the main and the test class trees go on the path, because the generator reads test
     * types such as test.Service and fixture.Fixtures, and the compiled output refers to the
     * runtime classes. The paths are made absolute because child processes and the compiler run in
     * the temporary folder, not the project root.
     */
    private static final String CLASSPATH = new File("target/classes").getAbsolutePath()
        + File.pathSeparator + new File("target/test-classes").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void helpShowsOptionsAndPatternSyntax() throws Exception {
        // The second argument is the expected exit status; generate fails the test on any other.
        String out = generate(tmp.getRoot(), 0, "-help", "-helpregexp");
        assertTrue(out, out.contains("-javaclientname"));
        assertTrue(out, out.contains("Regular expressions"));
    }

    @Test
    public void generatedServiceClientCallsGeneratedServer() throws Exception {
        File dir = tmp.getRoot();
        // The generated server and stub land in package gen under out, which is why they are
        // loaded below as gen.ServiceServ and gen.ServiceStub.
        generate(dir, 0, "-rpcout", "service.x", "-javaclient", "-javaserver",
                 "-javaoutdir", "out", "-packageout", "gen", "test.Service", "test.PortMap");
        ClassLoader loader = compile(dir);
        // Port 0 lets the system pick a free port, which is read back with getPort.
        TcpRpcServer server = new TcpRpcServer(0);
        server.setMaxThreads(2);
        try {
            Object serv = loader.loadClass("gen.ServiceServ")
                .getConstructor(Service.class, RpcStubFactory.class)
                .newInstance(new TestServer.ServiceImpl(), null);
            // The procedures must be registered on the server before the stub's first call, or
            // that call gets an error reply instead of a result.
            serv.getClass().getMethod("register", RpcServer.class).invoke(serv, server);
            // The stub comes from a class in the generated loader but is cast to the Service of
            // the test classpath. This works because that loader delegates to the test's own
            // loader, so both see one Service class.
            Service service = (Service) loader.loadClass("gen.ServiceStub")
                .getConstructor(RpcClient.class, RpcStubCalls.class)
                .newInstance(new TcpRpcClient(InetAddress.getLoopbackAddress(), server.getPort()),
                             null);
            service.ping();
            assertEquals(8, service.add(3, 5));
            // Integer.MAX_VALUE checks that the largest int crosses intact and comes back as its
            // decimal string.
            assertEquals("2147483647", service.itoa(Integer.MAX_VALUE));
        } finally {
            server.close();
        }
        // Runs only after the server is closed; through an assumption it skips the rest of the
        // test when rpcgen or the tirpc headers are missing.
        checkWithRpcgen(dir);
    }

    @Test
    public void rmiInterfaceCarriesReferenceStructAndException() throws Exception {
        File dir = tmp.getRoot();
        generate(dir, 0, "-rpcout", "bank.x", "-javaclient", "-javaserver",
                 "-javainitname", "Init", "-packageout", "gen", "-javaoutdir", "out",
                 "-cout", "types.c", "-include", "bank.h", "-hout", "librmi2rpc.h",
                 "fixture.Fixtures$Account");
        ClassLoader loader = compile(dir);
        // init runs first; the TypeCode lookup on the next line relies on Account being known to
        // TypeCode by then.
        loader.loadClass("gen.Init").getMethod("init").invoke(null);
        TypeCode type = TypeCode.forInterface(Fixtures.Account.class);
        // A negative amount throws Overdrawn carrying code 7, so the client can check that the
        // exception's fields survive the trip. Any other amount is echoed back as "cents
        // currency".
        Fixtures.Account impl = amount -> {
            if (amount.cents < 0) {
                Fixtures.Overdrawn e = new Fixtures.Overdrawn("no money");
                e.code = 7;
                throw e;
            }
            return amount.cents + " " + amount.currency;
        };
        List ids = new ArrayList();
        // The factory records the id of each reference it is asked for and always returns impl, so
        // ids shows which object id each call carried.
        Rmi2RpcImplFactory factory = reference -> {
            ids.add(reference.id);
            return impl;
        };
        TcpRpcServer server = new TcpRpcServer(0);
        server.setMaxThreads(2);
        try {
            Object serv = loader.loadClass("gen.AccountServ")
                .getConstructor(Rmi2RpcImplFactory.class, RpcStubFactory.class)
                .newInstance(factory, null);
            serv.getClass().getMethod("register", RpcServer.class).invoke(serv, server);
            Rmi2RpcReference reference = new Rmi2RpcReference();
            reference.type = type;
            reference.id = 5;
            // The client is built from the TypeCode rather than from a class name, so newClient
            // must find the generated stub for Account.
            Fixtures.Account account = (Fixtures.Account) type.newClient(
                new TcpRpcClient(InetAddress.getLoopbackAddress(), server.getPort()), reference);
            Fixtures.Amount amount = new Fixtures.Amount();
            amount.cents = 250;
            amount.currency = "EUR";
            assertEquals("250 EUR", account.deposit(amount));
            amount.cents = -1;
            try {
                account.deposit(amount);
                fail();
            } catch (Fixtures.Overdrawn e) {
                assertEquals(7, e.code);
            }
            // Both calls, the one that returned and the one that threw, reached the factory with
            // id 5 from the reference, so the id travels with every call.
            assertEquals(Arrays.asList(5, 5), ids);
        } finally {
            server.close();
        }
        String c = read(new File(dir, "types.c"));
        // types.c must hold a case label for the Account type code, with the Java name in a
        // comment after it.
        assertTrue(c, c.contains("case " + type.code + ": /* fixture.Fixtures.Account */"));
        checkWithRpcgen(dir);
    }

    @Test
    public void refusesWhatItCannotTranslate() throws Exception {
        File dir = tmp.getRoot();
        // Exit status 1 marks refused input, and the output names the offending type and the
        // reason.
        String out = generate(dir, 1, "-rpcout", "x.x", "fixture.Fixtures$Lonely");
        assertTrue(out, out.contains("RMI-incompatible type interface test.Service (is a singleton)"));
        // -debug adds a stack trace to the error, which the check for AnalysedMethod.<init> relies
        // on.
        out = generate(dir, 1, "-debug", "-rpcout", "x.x", "fixture.Fixtures$Careless");
        assertTrue(out, out.contains("does not declare exception class java.rmi.RemoteException"));
        assertTrue(out, out.contains("at com.sun.rmi2rpc.gen.AnalysedMethod.<init>"));
        // Giving no type names at all is an error too.
        out = generate(dir, 1, "-rpcout", "x.x");
        assertTrue(out, out.contains("Missing argument"));
        // a private field would be left out of the struct, even below a parent with fields
        out = generate(dir, 1, "-rpcout", "x.x", "fixture.Fixtures$Secret");
        assertTrue(out, out.contains("has private field `int hidden'"));
    }

    @Test
    public void structWithAbstractParentIsSent() throws Exception {
        File dir = tmp.getRoot();
        // Square's class is named SquareXdr from group {1}; no -packageout is given, so it lands
        // in the default package. The pattern .*= matches any name and replaces it with nothing.
        generate(dir, 0, "-rpcout", "drawing.x", "-javaxdr", "-javaoutdir", "out",
                 "-javaxdrname", "fixture\\.Fixtures\\.(Square)={1}Xdr", "-javaxdrname", ".*=",
                 "fixture.Fixtures$Drawing");
        Fixtures.Square square = new Fixtures.Square();
        square.corners = 4;
        square.side = 3;
        // Both fields must come back, whichever class in Square's hierarchy declares them.
        Fixtures.Square back =
            (Fixtures.Square) roundTrip(compile(dir).loadClass("SquareXdr"), square);
        assertEquals(4, back.corners);
        assertEquals(3, back.side);
        checkWithRpcgen(dir);
    }

    @Test
    public void optionsComeFromConfigFilesAndUserAnalysers() throws Exception {
        File dir = tmp.getRoot();
        // main.cfg pulls in more.cfg through -config, resolved in the working directory. Options
        // and type names appear one per line, and a line starting with # is a comment.
        Files.write(new File(dir, "main.cfg").toPath(),
                    "-rpcout x.x\n-config more.cfg\n".getBytes());
        Files.write(new File(dir, "more.cfg").toPath(),
                    "# exceptions without their messages\n-noexceptionarg\nfixture.Fixtures$Fault\n"
                    .getBytes());
        generate(dir, 0, "-config", "main.cfg");
        // With -noexceptionarg the Fault struct is generated without a detailMessage member.
        String x = read(new File(dir, "x.x"));
        assertTrue(x, x.contains("struct Fault {"));
        assertFalse(x, x.contains("detailMessage"));
        // -analyser adds a user class; Refuser rejects java.lang.Object, and its reason appears in
        // the list of kinds the type failed to match.
        String out = generate(dir, 1, "-analyser", "fixture.Fixtures$Refuser",
                              "-rpcout", "y.x", "java.lang.Object");
        assertTrue(out, out.contains("is not: - a refused kind (refuses java.lang.Object),"));
    }

    @Test
    public void xdrClassesReadBackWhatTheyWrite() throws Exception {
        File dir = tmp.getRoot();
        // long enough for the header comment not to fit on a line
        String outDir = "out/a/folder/with/a/name/that/is/long/enough";
        generate(dir, 0, "-javaxdr", "-javaoutdir", outDir,
                 "-javaxdrname", "fixture\\.Fixtures\\.(Holder|BigFault|Shade)={1}Xdr",
                 "-javaxdrname", ".*=",
                 "fixture.Fixtures$Holder", "fixture.Fixtures$BigFault", "fixture.Fixtures$Shade");
        // The generated file opens with a line comment that starts with its output directory; even
        // when the comment is wrapped, the first line must still begin with // and the path.
        assertTrue(read(new File(dir, outDir + "/HolderXdr.java")).startsWith("// " + outDir));
        ClassLoader loader = compile(dir);

        Fixtures.Holder holder = new Fixtures.Holder();
        holder.head = new Fixtures.Node();
        holder.head.next = new Fixtures.Node();
        holder.head.next.value = 2;
        // head.next.next and point were left null, and the round trip must keep them null, so
        // absent references are not turned into empty objects.
        Fixtures.Holder holderBack =
            (Fixtures.Holder) roundTrip(loader.loadClass("HolderXdr"), holder);
        assertEquals(2, holderBack.head.next.value);
        assertNull(holderBack.head.next.next);
        assertNull(holderBack.point);

        Fixtures.BigFault fault = new Fixtures.BigFault("bad");
        fault.code = 7;
        fault.extra = 9;
        // BigFault is an exception with fields of its own; code and extra must both survive.
        Fixtures.BigFault faultBack =
            (Fixtures.BigFault) roundTrip(loader.loadClass("BigFaultXdr"), fault);
        assertEquals(7, faultBack.code);
        assertEquals(9, faultBack.extra);

        // assertSame shows that an enum is read back as the very constant, not as a new instance.
        assertSame(Fixtures.Shade.LIGHT,
                   roundTrip(loader.loadClass("ShadeXdr"), Fixtures.Shade.LIGHT));

        // default names, void and an array among the types; an empty struct is sent as rpcgen does
        File more = tmp.newFolder("more");
        generate(more, 0, "-javaxdr", "-javaoutdir", "out", "-packageout", "gen",
                 "-rpcout", "marked.x", "test.Service", "fixture.Fixtures$Marked");
        // gen.MarkedXdr is the default name given when no -javaxdrname applies.
        Class markedXdr = compile(more).loadClass("gen.MarkedXdr");
        Fixtures.Marked marked = new Fixtures.Marked();
        marked.n = 7;
        marked.values = new int[] { 3 };
        // The Java encoding is kept as hex so it can be compared with what the C program prints.
        String hex = HexFormat.of().formatHex(write(markedXdr, marked));
        assertEquals("00000000" + "00000007" + "00000001" + "00000003", hex);
        Fixtures.Marked markedBack = (Fixtures.Marked) roundTrip(markedXdr, marked);
        assertNotNull(markedBack.mark);
        assertEquals(7, markedBack.n);
        assertEquals(3, markedBack.values[0]);
        checkWithRpcgen(more);
        // The C program zeroes a Marked, then sets n and a one-element values array as the Java
        // side did. It encodes the struct into memory with rpcgen's xdr_Marked and prints each
        // written byte as two hex digits; xdr_getpos gives the number of bytes written.
        Files.write(new File(more, "main.c").toPath(), (
            "#include <stdio.h>\n#include <string.h>\n#include \"marked.h\"\n"
            + "int main(void) { char buf[64]; XDR x; Marked m; int v = 3; u_int i;\n"
            + "memset(&m, 0, sizeof m); m.n = 7;\n"
            + "m.values.int_array_len = 1; m.values.int_array_val = &v;\n"
            + "xdrmem_create(&x, buf, sizeof buf, XDR_ENCODE);\n"
            + "if (!xdr_Marked(&x, &m)) return 1;\n"
            + "for (i = 0; i < xdr_getpos(&x); i++) printf(\"%02x\", (unsigned char) buf[i]);\n"
            + "return 0; }\n").getBytes());
        // This runs after checkWithRpcgen, which produces marked_xdr.c and marked.h and skips the
        // test when the toolchain is absent; linking uses libtirpc.
        exec(more, 0, Arrays.asList("gcc", "-I/usr/include/tirpc", "-o", "main", "main.c",
                                    "marked_xdr.c", "-ltirpc"));
        // Equal hex means the Java and C sides produce identical bytes for the same value.
        assertEquals(hex, exec(more, 0, Arrays.asList("./main")));
    }

    @Test
    public void rpcFilePerTypeIncludesTheTypesItUses() throws Exception {
        File dir = tmp.getRoot();
        // The (.*)={1}.x pattern writes one .x file per type, named after the type as -underscore
        // spells it, such as sample.x. Each file includes the headers of the types it uses.
        generate(dir, 0, "-rpcoutname", "(.*)={1}.x", "-underscore", "fixture.Fixtures$Sample");
        String sample = read(new File(dir, "sample.x"));
        assertTrue(sample, sample.contains("%#include \"type_code.h\""));
        assertTrue(sample, sample.contains("%#include \"point.h\""));
        assertTrue(sample, sample.contains("%#include \"shade.h\""));
        String array = read(new File(dir, "unsigned_char_array.x"));
        // The byte array type gets its own file, defined as variable-length opaque data.
        assertTrue(array, array.contains("typedef opaque unsigned_char_array<>;"));
        checkWithRpcgen(dir);
    }

    @Test
    public void patternsMatchAndReplaceWholeNames() throws Exception {
        // RegExp matches whole names only, so ab* fails on abbx because of the trailing x.
        assertNotNull(new RegExp("ab?c").match("abc"));
        assertNotNull(new RegExp("ab?c").match("ac"));
        assertNull(new RegExp("ab*").match("abbx"));
        // Groups are numbered from 1 and can be placed in any order. The first (.*) is greedy, so
        // it takes a.b and the second takes c, giving c:a.b.
        assertEquals("c:a.b", new Replacement("(.*)\\.(.*)={2}:{1}").replace("a.b.c"));
        // x|y matches x or y alone and never xy, and replace returns null when there is no whole
        // match.
        assertNull(new Replacement("x|y=z").replace("xy"));

        StringWriter shown = new StringWriter();
        // Given a PrintWriter, the Replacement reports each use as /pattern/ -> template ->
        // result.
        new Replacement("Poi*nt=p.x", new PrintWriter(shown, true)).replace("Point");
        assertTrue(shown.toString(), shown.toString().contains("/Poi*nt/ -> p.x -> p.x"));

        // a comment with no blank in a line too long for one
        String line = "x = " + "a + ".repeat(20) + "/*note*/ b;";
        String wrapped = new Indenter(4, 8, 79).indent(line);
        // Wrapping only moves whitespace: collapsing it gives back the original line, so the
        // comment with no blank in it is kept whole.
        assertEquals(line, wrapped.replaceAll("\\s+", " ").trim());

        // Each pattern is rejected with Bad: unbalanced parentheses or brackets, a doubled star, a
        // star on a starred group, and a pattern with no =.
        String[] bad = { "a)", "(a", "[a", "a*b**", "(a*)*", "x" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new Replacement(bad[i]);
                fail(bad[i]);
            } catch (Bad e) {
            }
        }
    }

    /**
     * Runs the generator in dir and returns what it printed.
     */
    private static String generate(File dir, int status, String... args) throws Exception {
        // The child uses the same JDK as the test, found through java.home, with Main as its entry
        // point.
        List command = new ArrayList(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", CLASSPATH, Main.class.getName()));
        command.addAll(Arrays.asList(args));
        return exec(dir, status, command);
    }

    private static String exec(File dir, int status, List command) throws Exception {
        // Standard error is merged into standard output, so error messages and stack traces are in
        // the returned text. Running in dir makes relative output paths land there.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that writes more than the pipe holds
        // cannot block; each run of whitespace becomes one space.
        String out = new String(p.getInputStream().readAllBytes()).replaceAll("\\s+", " ");
        // The failure message carries the command and its output, so a wrong exit status shows
        // why.
        assertEquals(command + ": " + out, status, p.waitFor());
        return out;
    }

    /**
     * rpcgen -N accepts every .x file in dir, and gcc compiles every C file there.
     */
    private static void checkWithRpcgen(File dir) throws Exception {
        // Assume marks the test as skipped rather than failed when rpcgen or the tirpc header is
        // absent; checks made before this call still count.
        Assume.assumeTrue("needs rpcgen, gcc and libtirpc-dev",
                          new File("/usr/bin/rpcgen").exists()
                          && new File("/usr/include/tirpc/rpc/rpc.h").exists());
        File[] xs = dir.listFiles((d, name) -> name.endsWith(".x"));
        // At least one .x file must exist; otherwise the check would pass without testing
        // anything.
        assertTrue(xs.length > 0);
        for (int i = 0; i < xs.length; i++)
            exec(dir, 0, Arrays.asList("rpcgen", "-N", xs[i].getName()));
        // The .c files are listed after rpcgen has run on every .x file, so the C files it wrote
        // in dir are compiled too.
        File[] cs = dir.listFiles((d, name) -> name.endsWith(".c"));
        for (int i = 0; i < cs.length; i++)
            exec(dir, 0, Arrays.asList("gcc", "-c", "-I/usr/include/tirpc", cs[i].getName()));
    }

    /**
     * Compiles the Java files under dir into dir and loads from there.
     */
    private static ClassLoader compile(File dir) throws Exception {
        // -proc:none skips annotation processing, and the generated sources compile against the
        // same class path the generator ran with.
        List args = new ArrayList(Arrays.asList("-nowarn", "-proc:none", "-cp", CLASSPATH,
                                                "-d", dir.getPath()));
        // Files.walk also finds sources in nested output folders such as out/gen.
        Files.walk(dir.toPath()).filter(p -> p.toString().endsWith(".java"))
            .forEach(p -> args.add(p.toString()));
        // run returns 0 only when compilation succeeds; the null streams send diagnostics to the
        // console.
        assertEquals(0, ToolProvider.getSystemJavaCompiler()
                     .run(null, null, null, (String[]) args.toArray(new String[0])));
        // The test's own loader is the parent, so the generated classes link against the test's
        // Service, TypeCode and other classes instead of loading copies of them.
        return new URLClassLoader(new URL[] { dir.toURI().toURL() },
                                  GeneratorTest.class.getClassLoader());
    }

    private static Object roundTrip(Class xdr, Object value) throws Exception {
        // xdrRead is a static method of the generated class; it reads back the bytes that write
        // produced.
        return xdr.getMethod("xdrRead", XdrInputStream.class)
            .invoke(null, new XdrInputStream(new ByteArrayInputStream(write(xdr, value))));
    }

    private static byte[] write(Class xdr, Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // xdrWrite is looked up by the value's runtime class, so the value must be exactly the
        // type the generated method declares.
        xdr.getMethod("xdrWrite", XdrOutputStream.class, value.getClass())
            .invoke(null, new XdrOutputStream(bytes), value);
        return bytes.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
