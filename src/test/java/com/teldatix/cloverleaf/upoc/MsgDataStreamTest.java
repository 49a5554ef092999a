/*
 * Round-trip tests for the character framers (MsgDataWriter, MsgDataReader) and the byte framers
 * (MsgDataOutputStream, MsgDataInputStream). Each writer frames every record by its format: LEN10
 * puts a ten-digit length header before the data, NL puts a line terminator after it, and RAW
 * writes the data as it is. The matching reader splits the stream back into records and tracks an
 * expected count and a read count. The tests also cover the EOF and RAW read formats and the
 * exceptions raised for bad LEN10 headers or a RAW reader with no length.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class MsgDataStreamTest {

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Passes null through so that assertNull can check the null that readData returns at end of
     * input.
     */
    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.ISO_8859_1);
    }

    @Test
    void writerFramesRecordsThatTheReaderReadsBack() throws Exception {
        StringWriter out = new StringWriter();
        MsgDataWriter w = new MsgDataWriter(out, MsgDataWriter.LEN10);
        w.writeData("abc");
        // The empty and null records produce no output: the expected text below frames only "abc"
        // and "hello world".
        w.writeData("");
        w.writeData(null);
        w.writeData("hello world");
        w.close();
        // A LEN10 header is the length zero-padded to ten digits, with the data following directly
        // and no separator, e.g. 3 becomes "0000000003abc" and 11 becomes "0000000011hello world".
        assertEquals("0000000003abc0000000011hello world", out.toString());
        MsgDataReader r = new MsgDataReader(new StringReader(out.toString()), MsgDataReader.LEN10);
        assertEquals("abc", r.readData());
        // getCharsExpected holds the header value of the record just read, while getCharsRead
        // counts the data chars actually read, here 11 for "hello world".
        assertEquals(3, r.getCharsExpected());
        assertEquals("hello world", r.readData());
        assertEquals(11, r.getCharsRead());
        assertNull(r.readData());
    }

    @Test
    void readerFormats() throws Exception {
        StringWriter out = new StringWriter();
        MsgDataWriter w = new MsgDataWriter(out, MsgDataWriter.NL);
        w.writeData("one");
        w.writeData("two");
        w.flush();
        assertEquals("one" + MsgDataWriter.NEWLINE + "two" + MsgDataWriter.NEWLINE, out.toString());

        // Both "\r\n" and "\n" end a record, and the "\r" is not counted, so "ab" gives 2. An
        // empty line returns null, the same value as end of input, yet the next call still returns
        // the unterminated "last".
        MsgDataReader nl = new MsgDataReader(new StringReader("ab\r\ncd\n\nlast"), MsgDataReader.NL);
        assertEquals("ab", nl.readData());
        assertEquals(2, nl.getCharsRead());
        assertEquals("cd", nl.readData());
        assertNull(nl.readData());
        assertEquals("last", nl.readData());

        // EOF format returns all remaining input as one record, newlines and spaces included.
        MsgDataReader eof = new MsgDataReader(new StringReader("x\ny z"), MsgDataReader.EOF);
        assertEquals("x\ny z", eof.readData());

        // RAW with a length reads exactly that many chars per call. After setCharsExpected(10)
        // only 4 chars remain, and the short record "defg" is returned rather than an error.
        MsgDataReader raw = new MsgDataReader(new StringReader("abcdefg"), MsgDataReader.RAW, 3);
        assertEquals("abc", raw.readData());
        raw.setCharsExpected(10);
        assertEquals("defg", raw.readData());

        StringWriter plain = new StringWriter();
        new MsgDataWriter(plain, MsgDataWriter.RAW).writeData("a b");
        assertEquals("a b", plain.toString());
    }

    @Test
    void readerRefusesRawWithoutLengthAndBadLen10Headers() {
        // A RAW reader built without a length fails on its first read with CloverleafException. A
        // LEN10 header shorter than ten chars ("00012") or holding a non-digit ("00000000x1")
        // raises InvalidDataException.
        assertThrows(CloverleafException.class,
            () -> new MsgDataReader(new StringReader("abc"), MsgDataReader.RAW).readData());
        assertThrows(InvalidDataException.class,
            () -> new MsgDataReader(new StringReader("00012"), MsgDataReader.LEN10).readData());
        assertThrows(InvalidDataException.class,
            () -> new MsgDataReader(new StringReader("00000000x1abc"), MsgDataReader.LEN10).readData());
    }

    @Test
    void outputStreamFramesRecordsThatTheInputStreamReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MsgDataOutputStream w = new MsgDataOutputStream(out, MsgDataOutputStream.LEN10);
        w.writeData(bytes("\u00ff\u0080z"));
        w.writeData(new byte[0]);
        w.writeData(bytes("0123456789ab"));
        w.close();
        // Same LEN10 framing over bytes: the zero-length array writes nothing, and 12 bytes give
        // the header "0000000012".
        assertEquals("0000000003\u00ff\u0080z00000000120123456789ab", text(out.toByteArray()));
        MsgDataInputStream r = new MsgDataInputStream(new ByteArrayInputStream(out.toByteArray()), MsgDataInputStream.LEN10);
        assertEquals("\u00ff\u0080z", text(r.readData()));
        assertEquals(3, r.getBytesExpected());
        assertEquals("0123456789ab", text(r.readData()));
        assertEquals(12, r.getBytesRead());
        assertNull(r.readData());
    }

    @Test
    void inputStreamFormats() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MsgDataOutputStream w = new MsgDataOutputStream(out, MsgDataOutputStream.NL);
        w.writeData(bytes("one"));
        w.flush();
        // Byte NL output ends each record with System.lineSeparator().
        assertEquals("one" + System.lineSeparator(), text(out.toByteArray()));

        // Same NL rules over bytes. The 0xff byte passes through as data, and the empty line
        // yields null before "end" is read.
        MsgDataInputStream nl = new MsgDataInputStream(new ByteArrayInputStream(bytes("ab\r\n\u00ff\n\nend")), MsgDataInputStream.NL);
        assertEquals("ab", text(nl.readData()));
        assertEquals(2, nl.getBytesRead());
        assertEquals("\u00ff", text(nl.readData()));
        assertNull(nl.readData());
        assertEquals("end", text(nl.readData()));

        MsgDataInputStream eof = new MsgDataInputStream(new ByteArrayInputStream(bytes("a\nb")), MsgDataInputStream.EOF);
        assertEquals("a\nb", text(eof.readData()));

        // RAW reads 4 bytes, then, with 9 expected, returns the 2 bytes that remain.
        MsgDataInputStream raw = new MsgDataInputStream(new ByteArrayInputStream(bytes("abcdef")), MsgDataInputStream.RAW, 4);
        assertEquals("abcd", text(raw.readData()));
        raw.setBytesExpected(9);
        assertEquals("ef", text(raw.readData()));
    }

    @Test
    void inputStreamRefusesRawWithoutLengthAndBadLen10Headers() {
        assertThrows(CloverleafException.class,
            () -> new MsgDataInputStream(new ByteArrayInputStream(bytes("abc")), MsgDataInputStream.RAW).readData());
        assertThrows(InvalidDataException.class,
            () -> new MsgDataInputStream(new ByteArrayInputStream(bytes("0001")), MsgDataInputStream.LEN10).readData());
        // "+000000001" has ten chars, but the leading sign is refused, so a header has to be ten
        // plain digits.
        assertThrows(InvalidDataException.class,
            () -> new MsgDataInputStream(new ByteArrayInputStream(bytes("+000000001a")), MsgDataInputStream.LEN10).readData());
    }
}
