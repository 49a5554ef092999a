/*
 * Checks how a CloverleafException becomes the three strings a host reads back (the error value,
 * the error info and the error code), all cut from one consolidated stack trace. It also covers
 * ordinary exceptions passed to the same static helpers, and printing the trace to a stream.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class CloverleafExceptionTest {

    @Test
    void hostReadsValueInfoAndCodeFromTheConsolidatedTrace() {
        CloverleafException e = new CloverleafException("bad thing", new IllegalStateException("root"));
        String trace = CloverleafException.getConsolidatedStackTrace(e);
        // The trace is expected to use bare newlines only and to have no trailing line end, so
        // splitting it into a value line and info lines leaves no empty piece.
        assertFalse(trace.contains("\r"));
        assertFalse(trace.endsWith("\n"));
        assertEquals("com.teldatix.cloverleaf.upoc.CloverleafException: bad thing", CloverleafException.getErrorValue(e));
        String info = CloverleafException.getErrorInfo(e);
        // The info part is everything after the first line: the frames, which start with a tab,
        // and then the cause section.
        assertTrue(info.startsWith("\tat com.teldatix.cloverleaf.upoc.CloverleafExceptionTest"), info);
        assertTrue(info.contains("Caused by: java.lang.IllegalStateException: root"), info);
        // With errorCode unset, the code falls back to the exception's class name; setting the
        // field replaces it.
        assertEquals(CloverleafException.class.getName(), CloverleafException.getErrorCode(e));
        e.errorCode = "E42";
        assertEquals("E42", CloverleafException.getErrorCode(e));
    }

    @Test
    void otherExceptionsAreTracedWhenAsked() {
        IllegalArgumentException other = new IllegalArgumentException("nope");
        assertEquals("java.lang.IllegalArgumentException: nope", CloverleafException.getErrorValue(other));
        assertEquals(IllegalArgumentException.class.getName(), CloverleafException.getErrorCode(other));
        // A wrapped exception with no message of its own yields a value whose text after the last
        // ": " is the cause's class name.
        assertEquals("java.lang.NullPointerException", CloverleafException.getErrorValue(new CloverleafException(new NullPointerException())).replaceFirst(".*: ", ""));
    }

    @Test
    void printConsolidatedStackTracePrintsEveryLine() {
        CloverleafException e = new CloverleafException("printed");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.printConsolidatedStackTrace(new PrintStream(out, true));
        // Line ends are normalized to a newline so the comparison holds on any platform.
        String printed = out.toString().replace(System.lineSeparator(), "\n");
        assertEquals(e.consolidatedStackTrace + "\n", printed);
    }
}
