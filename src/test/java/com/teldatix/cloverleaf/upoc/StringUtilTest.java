/*
 * Tests the StringUtil helpers for splitting, joining, trimming, padding, escape interpretation,
 * spans and character-class checks, each through its input and output strings.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void splitKeepsQuotedAndEscapedFieldsTogether() {
        // Any char in the separator string splits, and runs of separators as well as leading and
        // trailing ones add no empty fields. Quotes group a field and stay in it, and a closing
        // quote does not end the field ("\"d e\"x").
        assertArrayEquals(new Object[] {"a", "'b c'", "\"d e\"x", "f"},
            StringUtil.split("  a 'b c'  \"d e\"x f ", " "));
        // A backslash keeps the next separator inside the field, and a trailing backslash is kept
        // as data.
        assertArrayEquals(new Object[] {"a\\ b", "c"}, StringUtil.split("a\\ b c", " "));
        assertArrayEquals(new Object[] {"a", "b\\"}, StringUtil.split("a b\\", " "));
        // With a limit of 3, the last field takes the rest of the input, separators included.
        assertArrayEquals(new Object[] {"k", "h", "x y z"}, StringUtil.split("k h x y z", " ", 3));
        assertArrayEquals(new Object[] {"a", "b"}, StringUtil.split("a,b;", ",;"));
        assertEquals(0, StringUtil.split("", " ").length);
    }

    @Test
    void joinReplaceAndCount() {
        assertEquals("a-b-c", StringUtil.join(new String[] {"a", "b", "c"}, "-"));
        // A null separator simply concatenates.
        assertEquals("abc", StringUtil.join(new String[] {"a", "b", "c"}, null));
        assertEquals("x1x2x", StringUtil.replace("ab1ab2ab", "ab", "x"));
        assertEquals("none", StringUtil.replace("none", "zz", "x"));
        assertEquals(3, StringUtil.count("aaa", 'a'));
        // Counting starts at index 2, so only the space in "b c" is counted.
        assertEquals(1, StringUtil.count("a b c", ' ', 2));
    }

    @Test
    void trimsPadsAndTransliterates() {
        // Newlines count as whitespace, and only the named side is trimmed.
        assertEquals("a \t", StringUtil.trimLeft("\n a \t"));
        assertEquals("", StringUtil.trimLeft("  "));
        assertEquals("\n a", StringUtil.trimRight("\n a \t"));
        // Zeros pad to the width but never truncate. For negatives the zeros go before the sign:
        // -5 gives "0-5".
        assertEquals("007", StringUtil.padInt(7, 3));
        assertEquals("1234", StringUtil.padInt(1234, 3));
        assertEquals("0-5", StringUtil.padInt(-5, 3));
        // Each char of the first set maps to the char at the same place in the second, so "ab" to
        // "ba" swaps a and b. Sets of unequal length, or empty sets, throw
        // IllegalArgumentException.
        assertEquals("bacd", StringUtil.translit("abcd", "ab", "ba"));
        assertThrows(IllegalArgumentException.class, () -> StringUtil.translit("a", "ab", "b"));
        assertThrows(IllegalArgumentException.class, () -> StringUtil.translit("a", "", ""));
    }

    @Test
    void centerPadsShortLinesOnTheLeft() {
        // Short lines get half the difference from the longest line as leading spaces, rounded
        // down: (10-5)/2 = 2 for "abcde" and (10-9)/2 = 0 for "123456789". Nothing is added on the
        // right.
        String[] lines = {"0123456789", "abcde", "123456789"};
        StringUtil.center(lines);
        assertArrayEquals(new String[] {"0123456789", "  abcde", "123456789"}, lines);
    }

    @Test
    void interpEscapesReadsNamedOctalHexAndUnicodeEscapes() {
        assertEquals("a\tb\nc\\d", StringUtil.interpEscapes("a\\tb\\nc\\\\d"));
        assertEquals("\b\f\r", StringUtil.interpEscapes("\\b\\f\\r"));
        // Octal "\101" is 'A', "\777" gives char 0xFF, and an unknown escape "\q" gives just "q".
        assertEquals("A" + (char) 0xFF + "q", StringUtil.interpEscapes("\\101\\777\\q"));
        assertEquals("AB", StringUtil.interpEscapes("\\x41\\u0042"));
        assertEquals("plain\\", StringUtil.interpEscapes("plain\\"));
    }

    @Test
    void replicateAndSpans() {
        // The separator goes between copies only, and a count of 0 gives "".
        assertEquals("ab,ab,ab", StringUtil.replicate("ab", 3, ","));
        assertEquals("xx", StringUtil.replicate("x", 2));
        assertEquals("", StringUtil.replicate("x", 0));
        // strspn counts leading chars found in the set. With a start index of 1, "12" gives 2.
        assertEquals(3, StringUtil.strspn("123abc", "0123456789"));
        assertEquals(2, StringUtil.strspn("a12b", "12", 1));
        // strcspn counts chars up to the first one in the set: the whole length when none occurs,
        // and 1 when starting at index 2 of "abc;d".
        assertEquals(3, StringUtil.strcspn("abc;d", ";"));
        assertEquals(4, StringUtil.strcspn("abcd", ";", 0));
        assertEquals(1, StringUtil.strcspn("abc;d", ";", 2));
    }

    @Test
    void characterClassChecks() {
        assertTrue(StringUtil.isAllDigits("0123"));
        assertFalse(StringUtil.isAllDigits("01a"));
        assertTrue(StringUtil.isAllUpperCase("ABC"));
        assertFalse(StringUtil.isAllUpperCase("AbC"));
        assertTrue(StringUtil.isAllLowerCase("abc"));
        assertFalse(StringUtil.isAllLowerCase("aBc"));
        // Only letters and digits pass unless the extra allowed chars are passed in the second
        // argument.
        assertTrue(StringUtil.checkValidity("ab12", null));
        assertFalse(StringUtil.checkValidity("ab-12", null));
        assertTrue(StringUtil.checkValidity("ab-12", "-"));
    }
}
