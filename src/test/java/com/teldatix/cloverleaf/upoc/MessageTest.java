/*
 * Exercises Message from inside real TPS calls against the Tcl engine, checking each change both
 * through the Java object and through msgget on the engine side. The tests cover text and byte
 * reads and edits with out-of-range offsets, searches and typed objects. They also cover making,
 * copying and destroying messages, locks, dumping, character and byte mapping, routes, metadata
 * and flags. The last tests use the reader and writer classes that move data into and out of a
 * message. A fresh Engine for each test means the first message made gets the handle message1.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageTest {

    private Engine engine;

    @BeforeEach
    void start() throws Exception {
        engine = new Engine();
    }

    /** Runs the body inside a TPS call on a new message holding this data. */
    private void onMessage(String data, BodyTps.Body body) throws Exception {
        // The data is quoted as one Tcl list element so spaces and braces reach msgcreate
        // unchanged; the new handle is then passed to BodyTps.run.
        BodyTps.run(engine, engine.eval("msgcreate -- " + TclList.Tcl_ConvertCountedElement(data)), body);
    }

    /**
     * ISO-8859-1 maps each char below 256 to one byte, so engine text can be compared byte for
     * byte.
     */
    private static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void textIsReadAndChangedInClampedRanges() throws Exception {
        onMessage("ABCDEF", (env, msg) -> {
            assertEquals("ABCDEF", msg.getContent());
            // Ranges are an offset and a length, clamped to the content: offset 4 with length 10
            // on six chars gives "EF".
            assertEquals("EF", msg.getContent(4, 10));
            assertEquals("CD", msg.getContent(2, 2));
            // A negative offset reads from the start; an offset at or past the end gives an empty
            // string.
            assertEquals("ABCDEF", msg.getContent(-3));
            assertEquals("", msg.getContent(6));
            assertEquals("", msg.getContent(9));
            // Length 10 from offset 2 runs past the end, so everything from offset 2 on is
            // replaced: ABCDEF becomes ABxy.
            msg.setContent("xy", 2, 10);
            assertEquals("ABxy", engine.eval("msgget message1"));
            // An offset past the end lands at the end, so "!" is added after ABxy. Inserts at 0
            // and at 2 and then an append give <A-Bxy! end.
            msg.setContent("!", 9);
            msg.insert("<");
            msg.insert("-", 2);
            msg.append(" end");
            assertEquals("<A-Bxy! end", msg.getContent());
            assertEquals("<A-Bxy! end", engine.eval("msgget message1"));
            assertEquals(11, msg.length());
            // Null and empty text leave the message as it is, as the next check confirms, while
            // setContent("new") does replace it.
            msg.setContent(null);
            msg.setContent("");
            msg.append((String) null);
            msg.setContent(null, 0, 1);
            assertEquals("<A-Bxy! end", engine.eval("msgget message1"));
            msg.setContent("new");
            assertEquals("new", engine.eval("msgget message1"));
        });
    }

    @Test
    void findsAndTypedObjectsInText() throws Exception {
        onMessage("AZ12.50", (env, msg) -> {
            // findChar gives the index of the first match, or -1; a search that starts at the end
            // finds nothing.
            assertEquals(1, msg.findChar('Z'));
            assertEquals(-1, msg.findChar('Z', 2));
            assertEquals(-1, msg.findChar('2', 0, 3));
            assertEquals(-1, msg.findChar('A', 7));
            // The findLowestChar results here are one past the highest character at or above the
            // start character in the searched text. When no such character is there, the start
            // character itself comes back, as with '~' and with the search past the end.
            assertEquals('[', msg.findLowestChar('B'));
            assertEquals('~', msg.findLowestChar('~'));
            assertEquals('6', msg.findLowestChar('0', 2));
            assertEquals('3', msg.findLowestChar('0', 2, 4));
            assertEquals('x', msg.findLowestChar('x', 9));
            // "12.50" read as nm over a shorter slice gives 12.5 and over the rest gives 12.50, so
            // the scale follows the text.
            assertEquals(new BigDecimal("12.5"), msg.getObject(2, 4, "nm"));
            assertEquals(new BigDecimal("12.50"), msg.getObject(2, "nm"));
            assertEquals("AZ12.50", msg.getObject("ch"));
            // An unknown type code throws.
            assertThrows(CloverleafException.class, () -> msg.getObject("zz"));
        });
    }

    @Test
    void bytesPassUnchangedAndAreEditedInClampedRanges() throws Exception {
        onMessage("", (env, msg) -> {
            // Bytes 0x80 and 0xFF reach the engine unchanged and read back as the same ISO-8859-1
            // chars.
            msg.setBytes(new byte[] {1, (byte) 0x80, (byte) 0xFF, 2});
            assertArrayEquals(new byte[] {1, (byte) 0x80, (byte) 0xFF, 2}, engine.eval("msgget message1").getBytes(StandardCharsets.ISO_8859_1));
            assertEquals(4, msg.byteLength());
            // Byte ranges clamp like text ranges: offset 2 with length 9 on four bytes gives the
            // last two.
            assertArrayEquals(new byte[] {(byte) 0xFF, 2}, msg.getBytes(2, 9));
            assertArrayEquals(new byte[] {(byte) 0x80}, msg.getBytes(1, 1));
            // An offset equal to the length gives an empty array, but one past it gives null,
            // unlike getContent, which returns "".
            assertArrayEquals(new byte[0], msg.getBytes(4));
            assertNull(msg.getBytes(5));
            // Three bytes replace the two at offsets 1 and 2, so {1,80,FF,2} becomes {1,9,9,9,2}.
            // {7} from offset 3 then replaces to the end, giving {1,9,9,7}. An append, an insert
            // at 0 and an insert at 1 give {0,5,1,9,9,7,FE}, and setBytes(null) changes nothing.
            msg.setBytes(new byte[] {9, 9, 9}, 1, 2);
            assertArrayEquals(new byte[] {1, 9, 9, 9, 2}, msg.getBytes());
            msg.setBytes(new byte[] {7}, 3);
            msg.append(new byte[] {(byte) 0xFE});
            msg.insert(new byte[] {0});
            msg.insert(new byte[] {5}, 1);
            msg.setBytes(null);
            assertArrayEquals(new byte[] {0, 5, 1, 9, 9, 7, (byte) 0xFE}, msg.getBytes());
            // findByte searches from the given offset, so starting at 4 finds the second 9 at
            // index 4. The offset-and-length form over the first five bytes misses the 7 at index
            // 5.
            assertEquals(3, msg.findByte((byte) 9));
            assertEquals(4, msg.findByte((byte) 9, 4));
            assertEquals(-1, msg.findByte((byte) 7, 0, 5));
            assertEquals(-1, msg.findByte((byte) 0, 7));
            // Bytes compare unsigned here: the highest is 0xFE, so the result is 0xFF.
            assertEquals((byte) 0xFF, msg.findLowestByte((byte) 0x10));
            assertEquals((byte) 0x0A, msg.findLowestByte((byte) 0, 1, 5));
            assertEquals((byte) 0x42, msg.findLowestByte((byte) 0x42, 8));
            msg.setBytes(new byte[] {(byte) 0xFF});
            // With 0xFF present there is no byte above it, and the start byte itself comes back.
            assertEquals((byte) 0x33, msg.findLowestByte((byte) 0x33));
            // The single 0xFF byte reads as the one char U+00FF.
            assertEquals("\u00ff", msg.getContent());
        });
    }

    @Test
    void messagesAreMadeCopiedComparedAndDestroyed() throws Exception {
        engine.eval("set ::econtrol(bad) {message was bad}");
        // NULL as the handle means the TPS gets no message, so inMsg is null.
        BodyTps.run(engine, "NULL", (env, none) -> {
            assertNull(none);
            Message plain = env.makeMessage("plain");
            // makeMessage with just text gives data type, engine class and no flags.
            assertEquals("data engine {}", plain.metadata.get("TYPE") + " " + plain.metadata.get("CLASS") + " {" + plain.metadata.get("FLAGS") + "}");
            Message reply = env.makeMessage("r {x}", Message.REPLY_TYPE, Message.PROTOCOL_CLASS, true);
            assertEquals("reply protocol recovered", reply.metadata.get("TYPE") + " " + reply.metadata.get("CLASS") + " " + reply.metadata.get("FLAGS"));
            assertEquals("r {x}", reply.getContent());
            // These bytes are kept as given, not decoded as text.
            Message bytes = env.makeMessage(new byte[] {(byte) 0xC3, (byte) 0x80, 0x24}, Message.DATA_TYPE, Message.ENGINE_CLASS, false);
            assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0x80, 0x24}, bytes.getBytes());

            Message copy = plain.copy();
            assertEquals("plain", copy.getContent());
            // The copy's mid ends in 4 because it is the fourth message made in this run, after
            // plain, reply and bytes.
            assertArrayEquals(new int[] {0, 0, 4}, copy.metadata.getMid());
            // A copy with the same content is not equal to its source, while its own entry in
            // getAllMessages does equal it.
            assertFalse(copy.equals(plain));
            Vector all = env.getAllMessages();
            assertEquals(4, all.size());
            assertTrue(((Message) all.get(3)).equals(copy));

            // error looks the name up in ::econtrol, returns its text and records the name in
            // ECONTROL; a name not there throws.
            assertEquals("message was bad", plain.error("bad"));
            assertEquals("bad", plain.metadata.get("ECONTROL"));
            assertThrows(CloverleafException.class, () -> plain.error("unknown"));
            // The statistics give LENGTH as a string: 5 for "plain".
            assertEquals("5", copy.getStatistics().getString("LENGTH"));

            // Destroying removes the message from the engine's list, and using it afterwards
            // throws.
            copy.destroy();
            assertEquals(3, env.getAllMessages().size());
            assertThrows(CloverleafException.class, () -> copy.copy());
        });
    }

    @Test
    void lockedMessagesRefuseDestroyAndWrite() throws Exception {
        onMessage("locked", (env, msg) -> {
            // A new message starts destroyable and writable, and each flag changes on its own.
            assertTrue(msg.isDestroyable());
            assertTrue(msg.isWritable());
            msg.setDestroyable(true);
            msg.setWritable(true);
            assertTrue(msg.isDestroyable() && msg.isWritable());
            msg.setDestroyable(false);
            assertFalse(msg.isDestroyable());
            assertTrue(msg.isWritable());
            assertThrows(CloverleafException.class, msg::destroy);
            msg.setWritable(false);
            assertFalse(msg.isWritable());
            // Refused writes to a read-only message leave the engine text as it was.
            assertThrows(CloverleafException.class, () -> msg.setContent("changed"));
            assertThrows(CloverleafException.class, () -> msg.setBytes(new byte[] {1}));
            assertEquals("locked", engine.eval("msgget message1"));
        });
    }

    @Test
    void dumpPrintsTheMessage() throws Exception {
        // Defines a Tcl channel transform that appends everything written to stdout into ::dumped,
        // so the dump can be read back.
        engine.eval("namespace eval capture {"
            + " proc initialize {h mode} {return {initialize finalize write}};"
            + " proc finalize h {}; proc write {h data} {append ::dumped $data; return {}};"
            + " namespace export *; namespace ensemble create }");
        onMessage("dumped data", (env, msg) -> {
            // Pushed inside the body so only the dump is caught. The flush and pop run in finally,
            // so stdout is restored even if dump throws.
            engine.eval("chan push stdout capture");
            try {
                msg.dump();
            } finally {
                engine.eval("flush stdout; chan pop stdout");
            }
        });
        String dumped = engine.eval("set ::dumped");
        assertTrue(dumped.startsWith("message1 "), dumped);
        // The dump starts with the handle, carries metadata such as {NUM 1}, and ends with the
        // data and a newline.
        assertTrue(dumped.contains("{NUM 1}") && dumped.endsWith("dumped data\n"), dumped);
    }

    @Test
    void mapDataChangesTheData() throws Exception {
        onMessage("abcab", (env, msg) -> {
            HashMap chars = new HashMap();
            chars.put('a', 'b');
            chars.put('b', 'a');
            // Both entries apply in one pass, so a and b trade places: abcab becomes bacba, not
            // all a or all b.
            msg.mapData(new CharMap(chars));
            assertEquals("bacba", engine.eval("msgget message1"));
            HashMap bytes = new HashMap();
            bytes.put((byte) 'c', (byte) 0xE9);
            // Mapping c to 0xE9 stores that single byte, which reads back as U+00E9 in ISO-8859-1.
            msg.mapData(new ByteMap(bytes));
            assertArrayEquals(latin1("ba\u00e9ba"), engine.eval("msgget message1").getBytes(StandardCharsets.ISO_8859_1));
            assertEquals("ba\u00e9ba", msg.getContent());
        });
    }

    @Test
    void routesAndMetadataRoundTrip() throws Exception {
        onMessage("m", (env, msg) -> {
            // A new message has no routes and returns an empty array.
            assertEquals(0, msg.getRoutes().length);
            // Routes are parsed from keyed lists and nested keys are read with dotted paths; a
            // value holding a space survives the round trip.
            PropertyTree a = PropertyTree.PropertyTreeFromKeyedList("{DEST ob_1} {PROCS {{tps x}}}");
            PropertyTree b = PropertyTree.PropertyTreeFromKeyedList("{DEST {ob 2}}");
            msg.setRoutes(new PropertyTree[] {a, b});
            PropertyTree[] routes = msg.getRoutes();
            assertEquals(2, routes.length);
            assertEquals("x", routes[0].getString("PROCS.tps"));
            assertEquals("ob 2", routes[1].getString("DEST"));

            PropertyTree user = new PropertyTree();
            user.put("patient.id", "42");
            msg.setUserdata(user);
            assertEquals("42", msg.getUserdata().getString("patient.id"));
            // Userdata set through the message reads the same through metadata.
            assertEquals("42", msg.metadata.getUserdata().getString("patient.id"));
            assertEquals(0, msg.metadata.getDriverctl().size());
            msg.metadata.setDriverctl(user);
            // Dotted keys nest when written back: patient.id 42 is stored as {patient {{id 42}}}.
            assertEquals("{patient {{id 42}}}", msg.metadata.get("DRIVERCTL"));
            msg.metadata.set("TYPE", "reply");
            assertEquals("reply", msg.metadata.get("TYPE"));
            // The mid ends in 1 because this is the only message made in the test.
            assertArrayEquals(new int[] {0, 0, 1}, msg.metadata.getMid());
        });
    }

    @Test
    void flagsAreReadWithDefaultsAndOnlyReadWriteOnesAreSet() throws Exception {
        // -recover makes the message start with the recovered flag set.
        engine.eval("msgcreate -recover -- x");
        BodyTps.run(engine, "message1", (env, msg) -> {
            PropertyTree flags = msg.metadata.getFlags();
            // getFlags returns all 14 flags, with unset ones as "0".
            assertEquals(14, flags.size());
            assertEquals("1", flags.getString("recovered"));
            assertEquals("0", flags.getString("is_resent"));
            flags.put("is_resent", "1");
            flags.put("recovered", "0");
            flags.put("is_on_disk", "1");
            // getRwFlags keeps only the six writable flags, so is_on_disk is dropped.
            PropertyTree rw = MessageMetadata.getRwFlags(flags);
            assertEquals(6, rw.size());
            assertNull(rw.getString("is_on_disk"));
            msg.metadata.setFlags(rw);
            // Only flags set to 1 are written. recovered was turned to 0 and is_on_disk was not
            // writable, which leaves FLAGS as is_resent.
            assertEquals("is_resent", msg.metadata.get("FLAGS"));
            // The read-only is_on_disk still reads 0 afterwards.
            assertEquals("0", msg.metadata.getFlags().getString("is_on_disk"));

            PropertyTree unknown = new PropertyTree();
            unknown.put("no_such_flag", "1");
            // Unknown flag names, and values other than 0 and 1, are refused.
            assertThrows(CloverleafException.class, () -> MessageMetadata.getRwFlags(unknown));
            PropertyTree badValue = new PropertyTree();
            badValue.put("proto_nak", "yes");
            assertThrows(CloverleafException.class, () -> MessageMetadata.getRwFlags(badValue));
        });
    }

    @Test
    void textIsReadFromAndWrittenToMessages() throws Exception {
        onMessage("abc", (env, msg) -> {
            MsgDataReader fromMsg = new MsgDataReader(msg);
            // A reader on a message yields the whole content once and then null.
            assertEquals("abc", fromMsg.readData());
            assertNull(fromMsg.readData());

            MsgDataWriter intoMsg = new MsgDataWriter(msg);
            // The writer adds to the end of the message, giving abcde.
            intoMsg.writeData("de");
            intoMsg.flush();
            intoMsg.close();
            assertEquals("abcde", engine.eval("msgget message1"));

            // In NL mode the trailing newline is not kept, so only F is appended.
            msg.readAndAppend(new MsgDataReader(new StringReader("F\n"), MsgDataReader.NL));
            msg.readAndInsert(new MsgDataReader(new StringReader("<"), MsgDataReader.EOF));
            msg.readAndInsert(new MsgDataReader(new StringReader("-"), MsgDataReader.EOF), 2);
            assertEquals("<a-bcdeF", msg.getContent());
            // readAndSet with an offset and a length replaces "a-" with XY; with only an offset it
            // replaces from there to the end.
            msg.readAndSet(new MsgDataReader(new StringReader("XY"), MsgDataReader.EOF), 1, 2);
            assertEquals("<XYbcdeF", msg.getContent());
            msg.readAndSet(new MsgDataReader(new StringReader("!"), MsgDataReader.EOF), 7);
            assertEquals("<XYbcde!", msg.getContent());
            // Without offsets, the read text replaces the whole message.
            msg.readAndSet(new MsgDataReader(new StringReader("whole"), MsgDataReader.EOF));
            assertEquals("whole", engine.eval("msgget message1"));

            StringWriter out = new StringWriter();
            // LEN10 frames each record with its length as ten zero-padded digits, so "whole"
            // becomes 0000000005whole.
            MsgDataWriter len10 = new MsgDataWriter(out, MsgDataWriter.LEN10);
            msg.write(len10);
            // With offset 3 only "le" is written, and offset 1 with length 2 writes "ho".
            msg.write(len10, 3);
            msg.write(len10, 1, 2);
            assertEquals("0000000005whole0000000002le0000000002ho", out.toString());
        });
    }

    @Test
    void bytesAreReadFromAndWrittenToMessages() throws Exception {
        onMessage("", (env, msg) -> {
            msg.setBytes(latin1("\u00ffb"));
            MsgDataInputStream fromMsg = new MsgDataInputStream(msg);
            assertArrayEquals(latin1("\u00ffb"), fromMsg.readData());
            assertNull(fromMsg.readData());

            // The byte versions follow the text ones: the NL stream drops the newline, so 0xFF b c
            // is what the inserts start from.
            msg.readAndAppend(new MsgDataInputStream(new ByteArrayInputStream(latin1("c\n")), MsgDataInputStream.NL));
            msg.readAndInsert(new MsgDataInputStream(new ByteArrayInputStream(latin1("<")), MsgDataInputStream.EOF));
            msg.readAndInsert(new MsgDataInputStream(new ByteArrayInputStream(latin1("-")), MsgDataInputStream.EOF), 2);
            assertArrayEquals(latin1("<\u00ff-bc"), msg.getBytes());
            msg.readAndSet(new MsgDataInputStream(new ByteArrayInputStream(latin1("XY")), MsgDataInputStream.EOF), 1, 2);
            // XY replaces the two bytes at offsets 1 and 2, and ! replaces from offset 4 to the
            // end, giving <XYb!.
            msg.readAndSet(new MsgDataInputStream(new ByteArrayInputStream(latin1("!")), MsgDataInputStream.EOF), 4);
            assertArrayEquals(latin1("<XYb!"), msg.getBytes());
            msg.readAndSet(new MsgDataInputStream(new ByteArrayInputStream(latin1("\u0080all")), MsgDataInputStream.EOF));
            assertArrayEquals(latin1("\u0080all"), engine.eval("msgget message1").getBytes(StandardCharsets.ISO_8859_1));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MsgDataOutputStream len10 = new MsgDataOutputStream(out, MsgDataOutputStream.LEN10);
            msg.write(len10);
            msg.write(len10, 2);
            msg.write(len10, 0, 1);
            // An offset past the end writes no record at all, so only three framed records appear.
            msg.write(len10, 9);
            assertArrayEquals(latin1("0000000004\u0080all0000000002ll0000000001\u0080"), out.toByteArray());

            // An output stream on the message leaves it holding just the bytes written, here
            // "set".
            MsgDataOutputStream intoMsg = new MsgDataOutputStream(msg);
            intoMsg.writeData(latin1("set"));
            intoMsg.close();
            assertEquals("set", engine.eval("msgget message1"));
        });
    }
}
