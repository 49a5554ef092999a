/*
 * Tests PropertyTree, a tree whose nodes are either string leaves or branches, addressed by
 * dot-separated keys such as "C1.C2.leaf". Trees are parsed from and printed back to keyed-list
 * text, where each entry is "{key value}" and a branch's value is a braced list of further
 * entries. The tests check put, get, keys and remove semantics, deep copying, and the exceptions
 * thrown for using a node as the wrong kind or for malformed keys.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import org.junit.jupiter.api.Test;

class PropertyTreeTest {

    /**
     * Turns the Enumeration from keys() into a List for equality checks, and keeps null so a test
     * can assert that keys() returned null.
     */
    private static List<Object> list(Enumeration e) {
        return e == null ? null : Collections.list(e);
    }

    @Test
    void keyedListParsesToATreeAndPrintsBack() throws Exception {
        // MID is a nested branch, NAME's value is braced because it holds a space, and "{}"
        // becomes the empty string leaf. The printed form equals this input, so entry order is
        // kept.
        String kl = "{MID {{DOMAIN 0} {HUB 1} {NUM 7}}} {NAME {a b}} {EMPTY {}}";
        PropertyTree t = PropertyTree.PropertyTreeFromKeyedList(kl);
        assertEquals("7", t.getString("MID.NUM"));
        assertEquals("a b", t.getString("NAME"));
        assertEquals("", t.getString("EMPTY"));
        assertEquals(List.of("DOMAIN", "HUB", "NUM"), list(t.keys("MID")));
        assertEquals(kl, t.toString());
        assertEquals(0, PropertyTree.PropertyTreeFromKeyedList("").size());
        // "a b c" is not a list of key/value pairs, so it is refused.
        assertThrows(CloverleafException.class, () -> PropertyTree.PropertyTreeFromKeyedList("a b c"));
        TclList read = new TclList();
        // read returns the element count, 3. A braced element may span lines, and its contents
        // come back without the braces and with the newline kept.
        assertEquals(3, read.read(new LineNumberReader(new StringReader("a {b\nc} d\n"))));
        assertEquals("b\nc", read.elementContentsAt(1));
    }

    @Test
    void putBuildsBranchesAndReturnsThePreviousValue() throws Exception {
        PropertyTree t = new PropertyTree();
        // put creates the C1 and C2 branches on demand and returns the previous value: null the
        // first time, then "one".
        assertNull(t.put("C1.C2.leaf", "one"));
        assertEquals("one", t.put("C1.C2.leaf", "two"));
        assertEquals("two", t.getString("C1.C2.leaf"));
        PropertyTree sub = new PropertyTree();
        sub.put("x", "1");
        t.put("C1.sub", sub);
        assertEquals("1", t.getBranch("C1.sub").getString("x"));
        // get(null) returns the tree itself, and a missing key or missing path gives null rather
        // than an exception.
        assertSame(t, t.get(null));
        assertNull(t.get("C1.missing"));
        assertNull(t.get("nothing.below"));
        assertNull(t.keys("nothing"));
        assertEquals(List.of("C1"), list(t.keys()));
        assertEquals("{C1 {{C2 {{leaf two}}} {sub {{x 1}}}}}", t.toString());
        // Replacing a branch with a string returns the branch in its printed form, "{x 1}".
        // Putting the branch back over the leaf returns null here, and assertSame shows that the
        // same object is stored.
        assertEquals("{x 1}", t.put("C1.sub", "plain"));
        assertNull(t.put("C1.sub", sub));
        assertSame(sub, t.getBranch("C1.sub"));
    }

    @Test
    void removeDropsBranchesLeftEmpty() throws Exception {
        PropertyTree t = new PropertyTree();
        t.put("a.b.c", "1");
        t.put("a.d", "2");
        t.put("top", "3");
        // A branch emptied by a remove is dropped too: removing "a.b.c" drops "a.b", and removing
        // "a.d" later drops "a".
        assertEquals("1", t.remove("a.b.c"));
        assertNull(t.get("a.b"));
        assertEquals("2", t.getString("a.d"));
        assertEquals("2", t.remove("a.d"));
        assertNull(t.get("a"));
        assertEquals("3", t.remove("top"));
        assertTrue(t.isEmpty());
        // Removing a path that does not exist returns null.
        assertNull(t.remove("x.y"));
    }

    @Test
    void copyIsDeep() throws Exception {
        PropertyTree t = PropertyTree.PropertyTreeFromKeyedList("{a {{b 1} {c 2}}} {d 3}");
        // The copy constructor copies deeply, so changing "a.b" in the copy leaves the original at
        // "1".
        PropertyTree copy = new PropertyTree(t);
        copy.put("a.b", "changed");
        assertEquals("1", t.getString("a.b"));
        assertEquals("{a {{b changed} {c 2}}} {d 3}", copy.toString());
    }

    @Test
    void wrongKindOfNodeAndBadKeysAreRefused() throws Exception {
        PropertyTree t = new PropertyTree();
        t.put("leaf", "v");
        t.put("branch.x", "1");
        // Asking a branch for a string throws BranchException. Using a leaf as a branch, including
        // walking a path through it with get, put or keys, throws LeafException.
        assertThrows(PropertyTree.BranchException.class, () -> t.getString("branch"));
        assertThrows(PropertyTree.LeafException.class, () -> t.getBranch("leaf"));
        assertThrows(PropertyTree.LeafException.class, () -> t.get("leaf.x"));
        assertThrows(PropertyTree.LeafException.class, () -> t.put("leaf.x", "1"));
        assertThrows(PropertyTree.LeafException.class, () -> t.keys("leaf"));
        // An empty key or an empty segment between dots is an InvalidKeyException.
        assertThrows(PropertyTree.InvalidKeyException.class, () -> t.put("a..b", "1"));
        assertThrows(PropertyTree.InvalidKeyException.class, () -> t.put("", "1"));
    }
}
