/*
 * Tests how the host side creates, numbers, checks and destroys UPoC instances through a CloverEnv
 * that a fresh Engine provides. Each test calls makeUpocInstance by class name, kind and
 * keyed-list arguments, then checks the returned key or the refusal message. The nested UPoC
 * classes record their argument validation and destroy calls in the shared static events list,
 * which the tests read. Other tests check that destroy reaches every instance and that a CloverEnv
 * refuses use outside a call or from a foreign thread.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpocHostingTest {

    /**
     * Static because the host builds the UPoCs by reflection, so the tests cannot reach the
     * instances; start() empties it before each test.
     */
    static final List<String> events = new ArrayList<>();
    static final CloverleafException refusal = new CloverleafException("constructor refuses");

    /**
     * Logs each validation and destroy with its arguments; the REFUSE key makes validation fail
     * and the FAIL key makes destroy fail.
     */
    public static class ArgsTps extends TPS {
        public ArgsTps(CloverEnv env, PropertyTree args) { super(env, args); }
        public DispositionList process(CloverEnv env, String hsp, String key, Message m) { return null; }
        protected void extractAndValidateUserArguments(CloverEnv env, PropertyTree pt) throws CloverleafException {
            events.add("validate " + pt);
            if (pt.getString("REFUSE") != null) throw new CloverleafException("bad arguments");
        }
        protected void destroy(CloverEnv env) throws CloverleafException {
            events.add("destroy " + userArgs);
            if (userArgs.getString("FAIL") != null) throw new CloverleafException("destroy fails");
        }
    }
    public static class PlainTps extends ArgsTps {
        public PlainTps() { super(null, null); }
    }
    public static class PlainTrxid extends Trxid {
        public PlainTrxid() {}
        public String process(CloverEnv env, Message m, PropertyTree pt) { return ""; }
    }
    public static class ACall extends XLTCall {
        public ACall(CloverEnv env, PropertyTree args) { super(env, args); }
        public void process(CloverEnv env, Xpm xpm) {}
    }
    public static class AString extends XLTString {
        public AString() {}
        public Object xlateString(CloverEnv env, Xpm xpm, String in) { return in; }
    }
    public static class AStrings extends XLTStrings {
        public AStrings(CloverEnv env, PropertyTree args) { super(env, args); }
        public Vector xlateStrings(CloverEnv env, Xpm xpm, Vector in) { return in; }
    }
    public static class AnObject extends XLTObject {
        public AnObject() {}
        public Object xlateObject(CloverEnv env, Xpm xpm, Object in) { return in; }
    }
    public static class AnObjects extends XLTObjects {
        public AnObjects(CloverEnv env, PropertyTree args) { super(env, args); }
        public Vector xlateObjects(CloverEnv env, Xpm xpm, Vector in) { return in; }
    }
    /**
     * Offers only a String constructor, which the host does not accept.
     */
    public static class NoUsableConstructor extends TPS {
        public NoUsableConstructor(String s) {}
        public DispositionList process(CloverEnv env, String hsp, String key, Message m) { return null; }
    }
    public static class RefusingTps extends TPS {
        public RefusingTps() throws CloverleafException { throw refusal; }
        public DispositionList process(CloverEnv env, String hsp, String key, Message m) { return null; }
    }

    private CloverEnv env;

    @BeforeEach
    void start() throws Exception {
        // A new Engine per test gives a new interpreter, so key numbering restarts at 1 in each
        // test.
        env = new Engine().cloverEnv;
        events.clear();
    }

    private String make(Class<?> c, String base, String keyedList) throws CloverleafException {
        return env.makeUpocInstance(c.getName(), base, keyedList);
    }

    @Test
    void hostMakesEveryKindOfUpocWithItsArguments() throws Exception {
        // Keys are cljava plus the kind plus a per-kind counter: TPS reaches 2, while each other
        // kind starts at 1.
        assertEquals("cljavaTPS1", make(ArgsTps.class, "TPS", "{A 1}"));
        assertEquals(List.of("validate {A 1}"), events);
        assertEquals("cljavaTPS2", make(PlainTps.class, "TPS", "{B 2}"));
        assertEquals("cljavaTrxid1", make(PlainTrxid.class, "Trxid", ""));
        assertEquals("cljavaXLTCall1", make(ACall.class, "XLTCall", ""));
        assertEquals("cljavaXLTString1", make(AString.class, "XLTString", ""));
        assertEquals("cljavaXLTStrings1", make(AStrings.class, "XLTStrings", ""));
        assertEquals("cljavaXLTObject1", make(AnObject.class, "XLTObject", ""));
        assertEquals("cljavaXLTObjects1", make(AnObjects.class, "XLTObjects", ""));
        // The counter is written in hex, so i = 10 gives cljavaTPSa.
        for (int i = 3; i <= 10; i++) assertEquals("cljavaTPS" + Integer.toHexString(i), make(PlainTps.class, "TPS", ""));

        events.clear();
        // Destroying one instance by key calls only its destroy and removes the key, so the second
        // attempt reports no such key.
        env.destroyUpocInstance("cljavaTPS2");
        assertEquals(List.of("destroy {B 2}"), events);
        CloverleafException e = assertThrows(CloverleafException.class, () -> env.destroyUpocInstance("cljavaTPS2"));
        assertEquals("no such key - 'cljavaTPS2'", e.getMessage());
    }

    @Test
    void hostIsRefusedBadClassesAndBadArguments() throws Exception {
        // Kind names are case-sensitive: Tps is not TPS.
        CloverleafException e = assertThrows(CloverleafException.class, () -> make(ArgsTps.class, "Tps", ""));
        assertEquals("Subclasses of 'Tps' are not supported", e.getMessage());
        e = assertThrows(CloverleafException.class, () -> make(ArgsTps.class, "Trxid", ""));
        assertTrue(e.getMessage().endsWith("is not a subclass of 'Trxid'"), e.getMessage());
        e = assertThrows(CloverleafException.class, () -> env.makeUpocInstance("no.such.Upoc", "TPS", ""));
        assertTrue(e.getMessage().endsWith("class unknown"), e.getMessage());
        e = assertThrows(CloverleafException.class, () -> make(NoUsableConstructor.class, "TPS", ""));
        assertTrue(e.getMessage().endsWith("has none of the allowable UPoC constructors"), e.getMessage());
        assertSame(refusal, assertThrows(CloverleafException.class, () -> make(RefusingTps.class, "TPS", "")));
        e = assertThrows(CloverleafException.class, () -> make(ArgsTps.class, "TPS", "{REFUSE yes}"));
        assertEquals("bad arguments", e.getMessage());
        assertThrows(CloverleafException.class, () -> make(ArgsTps.class, "TPS", "not a keyed list"));
        // None of the failed attempts above used up a number, so the first success still gets
        // cljavaTPS1.
        assertEquals("cljavaTPS1", make(ArgsTps.class, "TPS", ""));
    }

    @Test
    void destroyCallsEveryUpocEvenAfterOneFails() throws Exception {
        // Becomes cljavaTPS1; its destroy throws, yet env.destroy must still reach cljavaTPS2.
        make(ArgsTps.class, "TPS", "{FAIL 1}");
        make(ArgsTps.class, "TPS", "{N 2}");
        events.clear();
        env.destroy();
        assertEquals(2, events.size());
        // containsAll because the order in which destroy visits instances is not fixed.
        assertTrue(events.containsAll(List.of("destroy {FAIL 1}", "destroy {N 2}")), events.toString());
        // After env.destroy no keys remain.
        assertThrows(CloverleafException.class, () -> env.destroyUpocInstance("cljavaTPS2"));
    }

    @Test
    void cloverEnvWorksOnlyInsideACallOnItsOwnThread() throws Exception {
        // Outside a host call, makeMessage is refused, while getEnvVar just returns null.
        CloverleafException e = assertThrows(CloverleafException.class, () -> env.makeMessage("x"));
        assertEquals("CloverEnv can only be accessed when activated by the owning application", e.getMessage());
        assertNull(env.getEnvVar("PATH"));
        String key = make(ArgsTps.class, "TPS", "");
        // A one-slot array carries the exception out of the lambda; join() below makes it visible
        // here.
        CloverleafException[] fromThread = new CloverleafException[1];
        Thread other = new Thread(() -> {
            try {
                // The key, the strings hsp and hk, and NULL are passed to processTPS as one
                // space-separated command string.
                env.processTPS(key + " hsp hk NULL");
            } catch (CloverleafException ce) {
                fromThread[0] = ce;
            }
        });
        other.start();
        other.join();
        assertTrue(fromThread[0].getMessage().startsWith("CloverEnv can only be accessed by the thread which created it"));
    }
}
