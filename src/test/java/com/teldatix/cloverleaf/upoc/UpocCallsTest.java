/*
 * Tests the upoc base classes through CloverEnv's process entry points. Each test registers a
 * nested subclass with makeUpocInstance and gets back a key. It then passes that key, followed by
 * a handle and arguments, as one string. TPS and Trxid results come back as strings, while XLT
 * results land in the engine variables xlateOutVals and xlateOutTypes, which are read with
 * engine.eval. The tests cover TPS disposition lists, Trxid arguments, the four XLT value shapes
 * and how XLT_STYLE decides whether output is set.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpocCallsTest {

    /** Continues the message, kills a copy of it and errors a second copy with a text. */
    public static class FanOutTps extends TPS {
        public FanOutTps(CloverEnv env, PropertyTree args) { super(env, args); }
        public DispositionList process(CloverEnv env, String hsp, String handlerKey, Message msg) throws CloverleafException {
            DispositionList list = new DispositionList();
            // msg is null when processTPS is given "null" as the handle. A new message is then
            // built with the text "hsp/handlerKey".
            if (msg == null) {
                list.add(DispositionList.CONTINUE, env.makeMessage(hsp + "/" + handlerKey));
                return list;
            }
            list.add(DispositionList.CONTINUE, msg);
            list.add(DispositionList.KILL, msg.copy());
            list.add(DispositionList.ERROR, msg.copy(), "bad data");
            // The SEND entry with a null message does not appear in the expected output.
            list.add(DispositionList.SEND, null);
            return list;
        }
    }

    /** Returns the message data followed by the PREFIX argument, if any. */
    public static class EchoTrxid extends Trxid {
        public EchoTrxid() {}
        public String process(CloverEnv env, Message msg, PropertyTree pt) throws CloverleafException {
            // pt is null when no argument list follows the message handle.
            return (pt == null ? "none" : pt.getString("PREFIX")) + ":" + msg.getContent();
        }
    }

    public static class UpperString extends XLTString {
        public UpperString(CloverEnv env, PropertyTree args) { super(env, args); }
        public Object xlateString(CloverEnv env, Xpm xpm, String in) { return in.toUpperCase(); }
    }

    public static class Increment extends XLTObject {
        public Increment() {}
        public Object xlateObject(CloverEnv env, Xpm xpm, Object in) { return ((BigInteger) in).add(BigInteger.ONE); }
    }

    public static class Reverse extends XLTStrings {
        public Reverse() {}
        public Vector xlateStrings(CloverEnv env, Xpm xpm, Vector in) {
            Vector out = new Vector(in);
            Collections.reverse(out);
            return out;
        }
    }

    public static class Same extends XLTObjects {
        public Same() {}
        public Vector xlateObjects(CloverEnv env, Xpm xpm, Vector in) { return in; }
    }

    /** Copies the field named by the first in-address into "out", upper-cased. */
    public static class CopyField extends XLTCall {
        public CopyField() {}
        public void process(CloverEnv env, Xpm xpm) throws CloverleafException {
            // The in-address is the field name listed in xlateInList.
            String from = (String) xpm.getInAddresses().elementAt(0);
            xpm.setString("out", xpm.getString(from).toUpperCase());
        }
    }

    private Engine engine;
    private CloverEnv env;

    @BeforeEach
    void start() throws Exception {
        engine = new Engine();
        env = engine.cloverEnv;
    }

    /**
     * Returns the instance key that later calls put before their arguments.
     */
    private String make(Class<?> c, String base, String args) throws CloverleafException {
        return env.makeUpocInstance(c.getName(), base, args);
    }

    @Test
    void tpsReturnsItsDispositionList() throws Exception {
        String key = make(FanOutTps.class, "TPS", "");
        engine.eval("msgcreate -- {one message}");
        // Each entry prints as "{DISPOSITION handle} " with a trailing space. The two copies are
        // message2 and message3, and the error text is nested as "{{message3 bad data}}" after two
        // spaces.
        assertEquals("{CONTINUE message1} {KILL message2} {ERROR  {{message3 bad data}}} ",
            env.processTPS(key + " hsp handlerKey message1"));
        // message4 is the message created in the null branch.
        assertEquals("{CONTINUE message4} ", env.processTPS(key + " hsp handlerKey null"));
        assertEquals("hsp/handlerKey", engine.eval("msgget message4"));
    }

    @Test
    void dispositionListRefusesDuplicatesAndUnknownDispositions() throws Exception {
        engine.eval("msgcreate -- a; msgcreate -- b; msgcreate -- c");
        BodyTps.run(engine, "message1", (e, msg) -> {
            DispositionList list = new DispositionList();
            // A message may be added only once, so a second add under any disposition throws. The
            // code 8 is refused as a disposition.
            list.add(DispositionList.RETRY, msg);
            assertThrows(DispositionList.InvalidDispositionException.class, () -> list.add(DispositionList.KILL, msg));
            assertThrows(DispositionList.InvalidDispositionException.class, () -> list.add(DispositionList.KILL, msg, "x"));
            Message other = (Message) e.getAllMessages().get(1);
            assertThrows(DispositionList.InvalidDispositionException.class, () -> list.add(8, other));
            assertThrows(DispositionList.InvalidDispositionException.class, () -> list.add(8, other, "x"));
            // An empty or null text prints the same as no text. getDisposition returns the name
            // with a trailing space, and null once the message is removed.
            list.add(DispositionList.PROTO, other, "");
            list.add(DispositionList.OVER, (Message) e.getAllMessages().get(2), null);
            assertEquals("{RETRY message1} {PROTO message2} {OVER message3} ", list.toString());
            assertEquals("PROTO ", list.getDisposition(other));
            list.remove(msg);
            assertEquals("{PROTO message2} {OVER message3} ", list.toString());
            assertFalse(list.contains(msg));
            assertNull(list.getDisposition(msg));
        });
    }

    @Test
    void trxidComputesFromTheMessageAndItsArguments() throws Exception {
        String key = make(EchoTrxid.class, "Trxid", "");
        engine.eval("msgcreate -- ADT");
        // A trailing space and a missing argument both leave pt null. "{PREFIX route}" is parsed
        // into the tree.
        assertEquals("none:ADT", env.processTrxid(key + " message1 "));
        assertEquals("none:ADT", env.processTrxid(key + " message1"));
        assertEquals("route:ADT", env.processTrxid(key + " message1 {PREFIX route}"));
    }

    @Test
    void xltStringFollowsItsStyle() throws Exception {
        String single = make(UpperString.class, "XLTString", "{XLT_STYLE SINGLE}");
        // SINGLE translates only the first value, so "{a b} c" gives "{A B}". An empty first value
        // is still translated, giving "{}".
        env.processXLT(single + " xlt1 {a b} c");
        assertEquals("{A B}", engine.eval("set xlateOutVals"));
        env.processXLT(single + " xlt1 {} c");
        assertEquals("{}", engine.eval("set xlateOutVals"));

        String notEmpty = make(UpperString.class, "XLTString", "{XLT_STYLE NOT_EMPTY}");
        engine.eval("unset xlateOutVals");
        // NOT_EMPTY sets no output for an empty value.
        env.processXLT(notEmpty + " xlt1 {} c");
        assertEquals("0", engine.eval("info exists xlateOutVals"));
        env.processXLT(notEmpty + " xlt1 d");
        assertEquals("D", engine.eval("set xlateOutVals"));

        String other = make(UpperString.class, "XLTString", "{XLT_STYLE MULTIPLE}");
        engine.eval("unset xlateOutVals");
        // With the MULTIPLE style, and with SINGLE given no values, no output is set.
        env.processXLT(other + " xlt1 e");
        env.processXLT(single + " xlt1");
        assertEquals("0", engine.eval("info exists xlateOutVals"));
    }

    @Test
    void xltObjectFollowsItsStyleWithTypedValues() throws Exception {
        String single = make(Increment.class, "XLTObject", "{XLT_STYLE SINGLE}");
        // Arguments are the values followed by one type per value. Only the first value, 41 typed
        // "ai", is used: Increment gets a BigInteger, and 42 comes back with type "ai".
        env.processXLT(single + " xlt1 41 9 ai ai");
        assertEquals("42", engine.eval("set xlateOutVals"));
        assertEquals("ai", engine.eval("set xlateOutTypes"));

        String notEmpty = make(Increment.class, "XLTObject", "{XLT_STYLE NOT_EMPTY}");
        engine.eval("unset xlateOutVals xlateOutTypes");
        // Empty input, no input and the OTHER style all leave the output unset, while NOT_EMPTY
        // with "1" gives "2".
        env.processXLT(notEmpty + " xlt1 {} ai");
        env.processXLT(notEmpty + " xlt1 ");
        String other = make(Increment.class, "XLTObject", "{XLT_STYLE OTHER}");
        env.processXLT(other + " xlt1 1 ai");
        assertEquals("0", engine.eval("info exists xlateOutVals"));
        env.processXLT(notEmpty + " xlt1 1 ai");
        assertEquals("2", engine.eval("set xlateOutVals"));
    }

    @Test
    void xltStringsAndObjectsSetWholeLists() throws Exception {
        // The whole list is reversed, and the empty element stays in place as "{}".
        env.processXLT(make(Reverse.class, "XLTStrings", "") + " xlt1 a {b c} {}");
        assertEquals("{} {b c} a", engine.eval("set xlateOutVals"));
        // Six values, then six types. Every value comes back in the same text form, including the
        // "ts" value and the two empty "ch" values.
        env.processXLT(make(Same.class, "XLTObjects", "") + " xlt1 1.5 7 20260315102030.1230 {a b} {} {} nm ai ts ch ch null");
        assertEquals("1.5 7 20260315102030.1230 {a b} {} {}", engine.eval("set xlateOutVals"));
        assertEquals("nm ai ts ch ch null", engine.eval("set xlateOutTypes"));
    }

    @Test
    void xltCallWorksOnTheXpm() throws Exception {
        // xpmstore stores the value list at in.name for handle xlt7. The result is read back from
        // "out", braced because it holds a space.
        engine.eval("set xlateInList {in.name}; xpmstore -list xlt7 in.name c {{ann lee}}");
        env.processXLT(make(CopyField.class, "XLTCall", "") + " xlt7");
        assertEquals("{ANN LEE}", engine.eval("::cljava::Rm_GetStrings_xpm xlt7 out"));
    }
}
