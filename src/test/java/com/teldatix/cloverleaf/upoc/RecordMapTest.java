/*
 * Tests the record-map modules. Every make...M factory, called either on a CloverEnv or on a
 * Message, returns a Grm whose handle is numbered in creation order. Before each test a fresh
 * Engine is started with HCIROOT set and one message created. BodyTps.run runs a lambda with the
 * environment and that message, and XpmCall does the same with an Xpm handed in through an XLT
 * call. Field get and set for strings and typed objects, encoding to a message, bulk copy, destroy
 * and Xpm metadata are all checked.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecordMapTest {

    /**
     * Lets a single loop drive each factory with the same environment and message.
     */
    interface Builder {
        Grm make(CloverEnv env, Message msg) throws CloverleafException;
    }

    interface XpmBody {
        void run(Xpm xpm) throws CloverleafException;
    }

    /** Each call to process runs the test's body on the Xpm. */
    public static class XpmCall extends XLTCall {
        /**
         * XpmCall is created from its class name by makeUpocInstance, so the test reaches the
         * instance only through this static field. It has to be set before processXLT runs.
         */
        static XpmBody body;
        public XpmCall() {}
        public void process(CloverEnv env, Xpm xpm) throws CloverleafException {
            body.run(xpm);
        }
    }

    private Engine engine;

    @BeforeEach
    void start() throws Exception {
        engine = new Engine();
        // msgcreate makes message1, which BodyTps.run looks up by name. HCIROOT shows up again as
        // HciRootDir at the end of the first test.
        engine.eval("set ::env(HCIROOT) /opt/integrator; msgcreate -- {MSH|x}");
    }

    @Test
    void everyModuleIsBuiltFromTheEnvironmentAndFromAMessage() throws Exception {
        // 24 builders alternate between environment and message factories. The expected handles
        // grm1 to grm24 follow call order, so the numbering is shared by both kinds.
        List<Builder> builders = Arrays.asList(
            (e, m) -> e.makeFrlM("spec.frl"), (e, m) -> m.makeFrlM("spec.frl"),
            (e, m) -> e.makeHrlM("spec.hrl"), (e, m) -> m.makeHrlM("spec.hrl"),
            (e, m) -> e.makeVrlM("spec.vrl"), (e, m) -> m.makeVrlM("spec.vrl"),
            (e, m) -> e.makeHl7M("2.5 ADT_A01", null, "MSH|x"), (e, m) -> m.makeHl7M("2.5 ADT_A01", null, "-nocheck"),
            (e, m) -> e.makeX12M("4010 837", "-o", "ISA*"), (e, m) -> m.makeX12M("4010 837", "ISA*", null),
            (e, m) -> e.makeNcpdpM("5.1 B1", null, "data"), (e, m) -> m.makeNcpdpM("5.1 B1", null, null),
            (e, m) -> e.makeNcpdpScriptM("10.6 NEWRX", null, "data"), (e, m) -> m.makeNcpdpScriptM("10.6 NEWRX", "x", "y"),
            (e, m) -> e.makeNcpdpFabM("1.0 F", null, "data"), (e, m) -> m.makeNcpdpFabM("1.0 F", null, null),
            (e, m) -> e.makeHprimM("2.1 H", null, "data"), (e, m) -> m.makeHprimM("2.1 H", null, null),
            (e, m) -> e.makeXmlM("order.xsd", "<a/>"), (e, m) -> m.makeXmlM("order.xsd", null),
            (e, m) -> e.makeJsonM("order.json", "{}"), (e, m) -> m.makeJsonM("order.json", "{}"),
            (e, m) -> e.makeEdifactM("D96A ORDERS", null, "UNB+"), (e, m) -> m.makeEdifactM("D96A ORDERS", null, null));
        BodyTps.run(engine, "message1", (env, msg) -> {
            for (int i = 0; i < builders.size(); i++) {
                Grm grm = builders.get(i).make(env, msg);
                assertEquals("grm" + (i + 1), grm.rmHandle);
                grm.setString("f", "v " + i);
                assertEquals("v " + i, grm.getString("f"));
            }
        });
        assertEquals("/opt/integrator", engine.eval("set HciRootDir"));
    }

    @Test
    void fieldsHoldStringsAndTypedObjectsWithNulls() throws Exception {
        BodyTps.run(engine, "message1", (env, msg) -> {
            Hl7M grm = msg.makeHl7M("2.5 ADT_A01", null, null);
            // getString returns the first stored string. A missing field reads as "" or as an
            // empty list, not as null.
            grm.setStrings("PID.5", new Vector(List.of("ann lee", "", "x")));
            assertEquals(List.of("ann lee", "", "x"), grm.getStrings("PID.5"));
            assertEquals("ann lee", grm.getString("PID.5"));
            assertEquals("", grm.getString("missing"));
            assertEquals(List.of(), grm.getStrings("missing"));

            Date when = new Date(1773570030123L);
            // A mixed list that includes a null entry round-trips intact, and getObject returns
            // its first element.
            Vector objects = new Vector(Arrays.asList(new BigDecimal("1.5"), null, "x y", when, new BigInteger("7")));
            grm.setObjects("OBX.5", objects);
            assertEquals(objects, grm.getObjects("OBX.5"));
            assertEquals(new BigDecimal("1.5"), grm.getObject("OBX.5"));
            grm.setObject("ai", new BigInteger("-3"));
            assertEquals(new BigInteger("-3"), grm.getObject("ai"));
            grm.setObject("text", "a {b} c");
            assertEquals("a {b} c", grm.getObject("text"));
            grm.setString("empty", "");
            assertEquals("", grm.getObject("empty"));
            // A list holding only null reads back as null, and so does a missing field, unlike
            // getString's "".
            grm.setObjects("nothing", new Vector(Arrays.asList((Object) null)));
            assertNull(grm.getObject("nothing"));
            assertNull(grm.getObject("missing"));
        });
    }

    @Test
    void modulesEncodeCopyAndAreDestroyed() throws Exception {
        BodyTps.run(engine, "message1", (env, msg) -> {
            FrlM src = env.makeFrlM("a.frl");
            src.setStrings("name", new Vector(List.of("ann", "lee")));
            src.setString("id", "42");
            // makeMessage encodes fields as a keyed list in insertion order, with the multi-value
            // field braced.
            assertEquals("{name {ann lee}} {id 42}", src.makeMessage().getContent());
            FrlM dest = msg.makeFrlM("a.frl");
            dest.setString("old", "gone");
            // bulkcopy replaces the destination's contents, so "old" reads as "". The copy is then
            // independent of the source ("42" stays after the source changes).
            FrlM.bulkcopy(src, dest);
            assertEquals("42", dest.getString("id"));
            assertEquals("", dest.getString("old"));
            src.setString("id", "43");
            assertEquals("42", dest.getString("id"));
            JsonM json = env.makeJsonM("j", "{}");
            JsonM.bulkcopy(json, env.makeJsonM("j", "{}"));
            // After destroy, any use of the module throws, including use as a bulkcopy source.
            src.destroy();
            assertThrows(CloverleafException.class, () -> src.getString("id"));
            assertThrows(CloverleafException.class, () -> FrlM.bulkcopy(src, dest));
        });
    }

    @Test
    void xpmFieldsAddressesEncodingAndMetadata() throws Exception {
        // xlateInList gives the in-addresses: the braced element "{PID.5 0}" comes back as the
        // single string "PID.5 0".
        engine.eval("set xlateInList {{PID.5 0} PID.7}");
        XpmCall.body = xpm -> {
            // No data has been stored at PID.5, and reading it throws.
            assertThrows(CloverleafException.class, () -> xpm.getString("PID.5"));
            assertEquals(List.of("PID.5 0", "PID.7"), xpm.getInAddresses());
            xpm.setObjects("out", new Vector(Arrays.asList("a b", null, new BigInteger("5"))));
            assertEquals(Arrays.asList("a b", null, new BigInteger("5")), xpm.getObjects("out"));
            xpm.setStrings("list", new Vector(List.of("x", "y z")));
            assertEquals("y z", xpm.getStrings("list").get(1));
            // null encodes as "{}", and values with spaces are braced. After xpmDispose the
            // encoded message is no longer usable, so copy throws.
            Message encoded = xpm.xpmEncode();
            assertEquals("{out {{a b} {} 5}} {list {x {y z}}}", encoded.getContent());
            xpm.xpmDispose("encodedObj", encoded);
            assertThrows(CloverleafException.class, encoded::copy);
            // USERDATA is keyed-list text that getUserdata returns as a PropertyTree. The value
            // set here is also read back by xpmmetaget after the call.
            xpm.metadata.set("USERDATA", "{k v}");
            assertEquals("v", xpm.metadata.getUserdata().getString("k"));
        };
        CloverEnv env = engine.cloverEnv;
        // processXLT takes the instance key followed by the Xpm handle, xlt3.
        env.processXLT(env.makeUpocInstance(XpmCall.class.getName(), "XLTCall", "") + " xlt3");
        assertEquals("{k v}", engine.eval("xpmmetaget xlt3 USERDATA"));
    }
}
