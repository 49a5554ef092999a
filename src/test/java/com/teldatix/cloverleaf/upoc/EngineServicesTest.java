/*
 * Runs CloverEnv's engine services inside a real TPS call through BodyTps and checks what they
 * leave in the Tcl-side engine state. The services covered are logging, warnings and errors,
 * environment lookups, the file search, thread and process requests, driver status, table lookups,
 * MSI samples and the SMAT database. Each test starts from a fresh Engine prepared with a current
 * thread, its process and one stored message. Checks made after BodyTps.run read the Tcl variables
 * that the calls recorded.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineServicesTest {

    private Engine engine;

    @BeforeEach
    void start() throws Exception {
        engine = new Engine();
        // Makes ib_adt the current thread and maps it to process adt_proc. It also creates one
        // message, which gets the handle message1 used by the SMAT test.
        engine.eval("set HciConnName ib_adt; set ::processOf(ib_adt) adt_proc; msgcreate -- {stored message}");
    }

    @Test
    void logLevelWarningsAndExceptions() throws Exception {
        BodyTps.run(engine, "NULL", (env, msg) -> {
            env.log(1, "one");
            env.log(2, "two {braced}");
            // At the starting level this level-3 entry is dropped; after setLogLevel(3) the same
            // level is kept, as the ::log check after the run shows.
            env.log(3, "three");
            env.setLogLevel(3);
            env.log(3, "three again");
            env.notifyWarning(7, "careful");
            env.notifyWarning(8, "caught", new CloverleafException("cause"));
            // throwException builds the exception itself: the numeric code becomes the string
            // error code, and the exception is marked as a Tcl error.
            CloverleafException e = assertThrows(CloverleafException.class, () -> env.throwException(12, "it broke"));
            assertEquals("it broke", e.getMessage());
            assertEquals("12", CloverleafException.getErrorCode(e));
            assertTrue(e.exceptionIsTclError);
            e = assertThrows(CloverleafException.class,
                () -> env.throwException(13, "caught it", new IllegalStateException("inner")));
            assertEquals("13", CloverleafException.getErrorCode(e));
            assertEquals("a b", env.tclEval(new String[] {"list", "a", "b"}));
            // ::errorInfo is expected to start with the cause's trace rather than with the message
            // given to throwException.
            assertTrue(engine.eval("set ::errorInfo").startsWith("java.lang.IllegalStateException: inner"));
            e = assertThrows(CloverleafException.class, () -> env.tclEval(new String[] {"error", "plain"}));
            // A plain Tcl error reaches Java with the class name as its code, since no code was
            // given.
            assertEquals(CloverleafException.class.getName(), CloverleafException.getErrorCode(e));
        });
        // Each log entry is a level-and-text pair; text holding braces is kept as one list
        // element.
        assertEquals("{1 one} {2 {two {braced}}} {3 {three again}}", engine.eval("set ::log"));
        assertEquals("7 careful", engine.eval("lindex $::warnings 0"));
        assertEquals("caught", engine.eval("lindex $::warnings 1 1"));
        // The third element of a warning given an exception holds that exception's consolidated
        // trace.
        assertTrue(engine.eval("lindex $::warnings 1 2").startsWith("com.teldatix.cloverleaf.upoc.CloverleafException: cause\n\tat "));
    }

    @Test
    void environmentNamesAndThreadAndProcess() throws Exception {
        engine.eval("array set ::env {HCISITE s1 HCISITEDIR /sites/s1 HCIMASTERSITE m HCIMASTERSITEDIR /sites/m HCIROOT /root}");
        BodyTps.run(engine, "NULL", (env, msg) -> {
            assertEquals("s1", env.getSiteName());
            assertEquals("/sites/s1", env.getSiteDirName());
            assertEquals("m", env.getMasteSiteName());
            assertEquals("/sites/m", env.getMasterSiteDirName());
            assertEquals("/root", env.getRootName());
            // An unset environment variable gives null, not an empty string.
            assertNull(env.getEnvVar("NO_SUCH_VARIABLE_HERE"));
            assertEquals("ib_adt", env.getThreadName());
            // The process name comes from ::processOf for the current thread; a thread with no
            // entry throws.
            assertEquals("adt_proc", env.getProcessName());
            assertThrows(CloverleafException.class, () -> env.getProcessName("unknown_thread"));
        });
    }

    @Test
    void getFullNameSearchesSiteThenMasterSiteThenRoot(@TempDir Path dir) throws Exception {
        for (String base : new String[] {"site", "master", "root"})
            Files.createDirectories(dir.resolve(base).resolve("tables"));
        Files.writeString(dir.resolve("root/tables/all.tbl"), "");
        Files.writeString(dir.resolve("master/tables/all.tbl"), "");
        Files.writeString(dir.resolve("site/tables/all.tbl"), "");
        Files.writeString(dir.resolve("root/tables/rootonly.tbl"), "");
        Files.writeString(dir.resolve("master/tables/masteronly.tbl"), "");
        // A directory named rootonly.tbl under site must be passed over, so a match has to be a
        // file, and the search falls through to root.
        Files.createDirectories(dir.resolve("site/tables/rootonly.tbl"));
        // Puts the three base directories in ::env so getFullName can find them; the finally block
        // unsets them so other tests do not see them.
        engine.eval("array set ::env [list HCISITEDIR " + dir.resolve("site") + " HCIMASTERSITEDIR " + dir.resolve("master")
            + " HCIROOT " + dir.resolve("root") + "]");
        try {
            BodyTps.run(engine, "NULL", (env, msg) -> {
                // all.tbl exists in all three trees, and the site copy wins.
                assertEquals(dir + "/site/tables/all.tbl", env.getFullName("tables", "all.tbl"));
                // Leading and trailing backslashes or slashes around the directory are accepted.
                assertEquals(dir + "/root/tables/rootonly.tbl", env.getFullName("\\tables\\", "rootonly.tbl"));
                assertEquals(dir + "/master/tables/masteronly.tbl", env.getFullName("/tables", "masteronly.tbl"));
                // A name found in none of the three yields null.
                assertNull(env.getFullName("tables", "none.tbl"));
            });
        } finally {
            engine.eval("unset ::env(HCISITEDIR) ::env(HCIMASTERSITEDIR) ::env(HCIROOT)");
        }
    }

    @Test
    void controlRequestsStatusAndTables() throws Exception {
        engine.eval("set ::tables(codes) {M Male F Female}");
        BodyTps.run(engine, "NULL", (env, msg) -> {
            env.requestThreadStop("ob_1");
            env.requestThreadStart("ob_2");
            env.requestProcessStop("p1");
            env.requestProcessStart("p1");
            env.requestSiteStop("s1");
            env.requestSiteStart("s1");
            env.throwProtocolStartupSwitch();
            env.setProtocolDriverStatus(CloverEnv.PDSTATUS_UP);
            env.setProtocolDriverStatus("ob_1", CloverEnv.PDSTATUS_ERROR);
            // The two-argument tableLookup matches a key the way the input form does, and the
            // output form maps a value back to its key. An unmatched key gives an empty string,
            // and a missing table throws.
            assertEquals("Female", env.tableLookup("codes", "F"));
            assertEquals("M", env.tableLookup("codes", "output", "Male"));
            assertEquals("Female", env.tableLookup("codes", "input", "F"));
            assertEquals("", env.tableLookup("codes", "X"));
            assertThrows(CloverleafException.class, () -> env.tableLookup("nosuch", "F"));
        });
        // Requests are recorded in call order, and throwProtocolStartupSwitch shows up as
        // engpswthrow.
        assertEquals("{thread ob_1 stop} {thread ob_2 start} {process p1 stop} {process p1 start} {site s1 stop} {site s1 start} engpswthrow",
            engine.eval("set ::requests"));
        // The one-argument setProtocolDriverStatus applies to the current thread, ib_adt.
        assertEquals("up error", engine.eval("list $::pdstatus(ib_adt) $::pdstatus(ob_1)"));
    }

    @Test
    void msiSamplesAttachOnlyUntilAttached() throws Exception {
        // Moves the real msiAttach aside and puts in a proc that counts its calls and fails, to
        // show when an attach is tried.
        engine.eval("rename msiAttach realAttach; proc msiAttach {} {incr ::msiAttached; error {not yet}}");
        BodyTps.run(engine, "NULL", (env, msg) -> {
            PropertyTree sample = env.getMsiSample("ob_1");
            // Even with the attach failing, a sample comes back, reporting a driver that has never
            // run.
            assertEquals("never run", Msi.ProtocolStatus(sample));
            // Restores the real msiAttach so the next getMsiSample can attach.
            engine.eval("rename msiAttach {}; rename realAttach msiAttach");
            env.getMsiSample("ob_1");
            env.setProtocolDriverStatus("ob_1", CloverEnv.PDSTATUS_OPENING);
            assertEquals("opening", Msi.ProtocolStatus(env.getMsiSample("ob_1")));
            env.requestThreadStop("ob_1");
            assertEquals("dead", Msi.ProtocolStatus(env.getMsiSample("ob_1")));
        });
        // Two attach attempts in all, the failed one and the one that succeeded; the last two
        // getMsiSample calls did not attach again.
        assertEquals("2", engine.eval("set ::msiAttached"));
        // Msi.ToDate reads whole seconds since the epoch, so 60 becomes 60,000 ms; non-numeric
        // text throws NumberFormatException.
        assertEquals(new Date(60_000), Msi.ToDate("60"));
        assertThrows(NumberFormatException.class, () -> Msi.ToDate("soon"));
    }

    @Test
    void smatDatabaseStoresAndReturnsCopies() throws Exception {
        // Runs on message1, the message made in start.
        BodyTps.run(engine, "message1", (env, msg) -> {
            SMATDB db = new SMATDB(env, "/tmp/ib_adt.smatdb");
            db.open();
            // An empty database gives null from search, not an empty array.
            assertNull(db.search());
            db.insert(msg);
            db.insert(env.makeMessage("second"), "-raw");
            assertEquals(2, db.count());
            // The where clause is accepted, and the count still covers both rows here.
            assertEquals(2, db.count("-where x"));
            Message[] found = db.search();
            assertEquals(2, found.length);
            assertEquals("stored message", found[0].getContent());
            assertEquals("second", found[1].getContent());
            assertEquals(2, db.search("-limit", "10").length);
            assertEquals(2, db.delete());
            assertEquals(0, db.count());
            db.insert(msg);
            // A second handle on the same file, this one given an encoding, sees the row inserted
            // through the first.
            SMATDB again = new SMATDB(env, "/tmp/ib_adt.smatdb", "iso8859-1");
            again.open();
            assertEquals(1, again.search("-all").length);
            assertEquals(1, again.delete("-all"));
            db.insert(msg);
            // cycle returns 1 for the one stored row and leaves the count at 0.
            assertEquals(1, db.cycle());
            assertEquals(0, db.count());
            assertEquals(0, db.close());
            // Once closed, the handle refuses further calls.
            assertThrows(CloverleafException.class, db::count);
        });
    }
}
