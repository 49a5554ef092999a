/*
 * Checks that CharMap and ByteMap convert mapped values and pass others through, and that the
 * CharMap and DynamicCharArray demo mains print what they claim.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class MapsTest {

    @Test
    void mapsConvertMappedValuesAndPassOthersThrough() {
        HashMap chars = new HashMap();
        chars.put(Character.valueOf('a'), Character.valueOf('z'));
        CharMap cm = new CharMap(chars);
        assertEquals('z', cm.convert('a'));
        assertEquals('b', cm.convert('b'));
        HashMap bytes = new HashMap();
        // 0x80 and 0xFF are negative as Java bytes; this shows that keys and values outside 0 to
        // 127 convert through boxing.
        bytes.put(Byte.valueOf((byte) 0x80), Byte.valueOf((byte) 0x41));
        ByteMap bm = new ByteMap(bytes);
        assertEquals((byte) 0x41, bm.convert((byte) 0x80));
        assertEquals((byte) 0xFF, bm.convert((byte) 0xFF));
    }

    /**
     * Swaps System.out for a buffer while main runs. The finally block restores it even if main
     * throws, and line ends are normalized to a newline.
     */
    private static String printedBy(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void charMapDemoSwapsAAndB() {
        assertEquals("bbaacdeba\n", printedBy(() -> CharMap.main(new String[0])));
    }

    @Test
    void dynamicCharArrayDemoPrintsWhatItSaysItShould() {
        String printed = printedBy(() -> DynamicCharArray.main(new String[0]));
        // Each "size (should be N): M" line states its own expectation, so the loop checks that N
        // equals M on every such line and that there are five of them.
        Matcher m = Pattern.compile("size \\(should be (\\d+)\\): (\\d+)").matcher(printed);
        int sizes = 0;
        while (m.find()) {
            assertEquals(m.group(1), m.group(2));
            sizes++;
        }
        assertEquals(5, sizes);
        // One printed string is ten thousand 1s followed by 22, so the array must hold a long run.
        assertTrue(printed.contains("String: " + "1".repeat(10000) + "22\n"));
        assertTrue(printed.contains("String: 111111\n"));
        assertTrue(printed.contains("String: 013\n"));
        assertTrue(printed.contains("String: 01\n"));
    }
}
