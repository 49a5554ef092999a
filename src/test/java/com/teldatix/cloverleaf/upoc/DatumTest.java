/*
 * Exercises Datum, which turns text into typed Java objects by short type codes and back, along
 * with its date and decimal-comma helpers. The tests cover makeObject for each code and round
 * trips through getType and getValue. They also check the value-and-type pairing in makeVector,
 * the length and digit checks of each date layout, time and zone parsing, and how two-digit years
 * get their century from a registered CenturyMaker.
 */
package com.teldatix.cloverleaf.upoc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class DatumTest {

    private static Calendar cal(Date d) {
        // Reads dates back through a default Calendar, in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static void assertDay(Object date, int year, int month, int day) {
        Calendar c = cal((Date) date);
        assertEquals(year, c.get(Calendar.YEAR));
        // The month is compared one-based, since Calendar.MONTH counts from zero.
        assertEquals(month, c.get(Calendar.MONTH) + 1);
        assertEquals(day, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    void makeObjectBuildsTheObjectOfEachTypeCode() throws Exception {
        assertEquals("", Datum.makeObject("", "ch"));
        assertEquals("<a/>", Datum.makeObject("<a/>", "xml"));
        assertEquals("x y", Datum.makeObject("x y", "st"));
        // Empty numeric text gives null, while empty character text stays an empty string.
        assertNull(Datum.makeObject("", "nm"));
        assertEquals(new BigDecimal("12.50"), Datum.makeObject("12.50", "nm"));
        assertEquals(new BigInteger("-42"), Datum.makeObject("-42", "ai"));
        for (String t : new String[] {"uan", "ust", "swx", "swy", "swz"})
            assertEquals("v", Datum.makeObject("v", t));
        // The cd code takes a decimal comma: "3,25" becomes 3.25.
        assertEquals(new BigDecimal("3.25"), Datum.makeObject("3,25", "cd"));
        assertNull(Datum.makeObject("anything", "null"));
        assertDay(Datum.makeObject("20260315", "dt"), 2026, 3, 15);
        assertDay(Datum.makeObject("15032026", "ed"), 2026, 3, 15);
        assertDay(Datum.makeObject("03/15/2026", "fd"), 2026, 3, 15);
        assertDay(Datum.makeObject("15/03/2026", "fe"), 2026, 3, 15);
        // The jd layout is year, then day of year: day 074 of 2026 is 31 + 28 + 15, which is March
        // 15.
        assertDay(Datum.makeObject("2026074", "jd"), 2026, 3, 15);
        assertDay(Datum.makeObject("03152026", "yd"), 2026, 3, 15);
        assertDay(Datum.makeObject("Sun Mar 15 10:20:30 2026", "ut"), 2026, 3, 15);
        assertEquals(10, cal((Date) Datum.makeObject("1020", "tm")).get(Calendar.HOUR_OF_DAY));
        // ts text is year, month, day, hours, minutes and seconds, followed by a four-digit
        // fraction after the point.
        assertDay(Datum.makeObject("20260315102030.1230", "ts"), 2026, 3, 15);
        // A non-empty value with an unknown code throws, and the message names the code. An empty
        // value with the same code yields null instead.
        CloverleafException e = assertThrows(CloverleafException.class, () -> Datum.makeObject("1", "zz"));
        assertTrue(e.getMessage().contains("zz"));
        assertNull(Datum.makeObject("", "zz"));
    }

    @Test
    void getTypeAndGetValueRoundTripThroughMakeObject() throws Exception {
        Date when = new GregorianCalendar(2026, Calendar.MARCH, 15, 10, 20, 30).getTime();
        // Adds 123 milliseconds so the fraction is part of the round trip; it prints as .1230,
        // four digits in ten-thousandths of a second.
        when = new Date(when.getTime() + 123);
        Object[] values = {"text", new BigInteger("7"), new BigDecimal("1.5"), when};
        for (Object v : values)
            assertEquals(v, Datum.makeObject(Datum.getValue(v), Datum.getType(v)));
        assertEquals("20260315102030.1230", Datum.getValue(when));
        // Integer maps to ai, and both Double and Float map to nm, while makeObject gives
        // BigInteger and BigDecimal back for those codes.
        assertEquals("ai", Datum.getType(Integer.valueOf(1)));
        assertEquals("nm", Datum.getType(Double.valueOf(1)));
        assertEquals("nm", Datum.getType(Float.valueOf(1)));
        assertEquals("null", Datum.getType(null));
        // A class with no type code is refused with an exception, not given a fallback code.
        assertThrows(CloverleafException.class, () -> Datum.getType(new Object()));
    }

    @Test
    void makeVectorPairsEachValueWithTheTypeHalfAVectorLater() throws Exception {
        Vector in = new Vector();
        // The six strings are three values followed by their three codes, so value i pairs with
        // code i + 3: "1" with ai, "a" with ch, and "" with null.
        for (String s : new String[] {"1", "a", "", "ai", "ch", "null"}) in.add(s);
        Vector out = Datum.makeVector(in);
        assertEquals(3, out.size());
        assertEquals(BigInteger.ONE, out.get(0));
        assertEquals("a", out.get(1));
        assertNull(out.get(2));
        // Dropping one entry leaves five, an odd count that cannot split into halves, so
        // makeVector throws.
        in.remove(0);
        assertThrows(CloverleafException.class, () -> Datum.makeVector(in));
    }

    @Test
    void stringToCdTrimsZerosAndUsesAComma() throws Exception {
        // Leading and trailing zeros are dropped and the point becomes a comma. The comma stays
        // even with no fraction, as in "5," and "0,".
        assertEquals("12,5", Datum.stringToCd("012.500"));
        assertEquals("5,", Datum.stringToCd("5.00"));
        assertEquals("120,", Datum.stringToCd("120"));
        assertEquals("0,5", Datum.stringToCd(".5"));
        assertEquals("0,", Datum.stringToCd("000"));
        assertEquals("", Datum.stringToCd(""));
        // A second point or a minus sign is refused; cdToString likewise refuses a second comma or
        // a point.
        assertThrows(CloverleafException.class, () -> Datum.stringToCd("1.2.3"));
        assertThrows(CloverleafException.class, () -> Datum.stringToCd("-1"));
        assertEquals("12.5", Datum.cdToString("12,5"));
        assertThrows(CloverleafException.class, () -> Datum.cdToString("1,2,3"));
        assertThrows(CloverleafException.class, () -> Datum.cdToString("1.5"));
    }

    @Test
    void dateFormatsRefuseWrongLengthsAndNonDigits() throws Exception {
        // Each layout has a fixed length, so text one character short throws, and letters in a
        // digit field throw too.
        assertThrows(CloverleafException.class, () -> Datum.dtToDate("2026031"));
        assertThrows(CloverleafException.class, () -> Datum.edToDate("1503202"));
        assertThrows(CloverleafException.class, () -> Datum.fdToDate("03/15/202"));
        assertThrows(CloverleafException.class, () -> Datum.feToDate("15/03/202"));
        assertThrows(CloverleafException.class, () -> Datum.jdToDate("2026"));
        assertThrows(CloverleafException.class, () -> Datum.ydToDate("0315202"));
        assertThrows(CloverleafException.class, () -> Datum.tmToDate("10203"));
        assertThrows(CloverleafException.class, () -> Datum.tmToDate("10201x"));
        assertThrows(CloverleafException.class, () -> Datum.tsToDate("20263"));
        assertThrows(CloverleafException.class, () -> Datum.dtToDate("2026AB15"));
        // Unlike the other date parsers, ut returns null for text it cannot parse instead of
        // throwing.
        assertNull(Datum.utToDate("not a date"));
    }

    @Test
    void timesAndZonesAreRead() throws Exception {
        // Ten digits parse as a date plus an hour, so shorter ts forms are accepted.
        Calendar c = cal(Datum.tsToDate("2026031515"));
        assertEquals(15, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
        c = cal(Datum.tsToDate("20260315102030.5000"));
        assertEquals(500, c.get(Calendar.MILLISECOND));
        assertEquals(30, c.get(Calendar.SECOND));
        Date utc = Datum.tsToDate("20260315102030.0000+0000");
        Date plusOne = Datum.tsToDate("20260315102030.0000+0100");
        // +0100 means the same wall time falls one hour earlier in absolute time, hence 3,600,000
        // ms between the two results.
        assertEquals(3600_000L, utc.getTime() - plusOne.getTime());
        c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(Datum.tsToDate("202603151030+0100"));
        // Read in UTC, 10:30+0100 gives 09:30, so the offset is applied and a form without seconds
        // is accepted.
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        // Three-digit jd text carries no year and takes the current one; 032 is day 32 of that
        // year.
        c = cal(Datum.jdToDate("032"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), c.get(Calendar.YEAR));
        assertEquals(32, c.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    void twoDigitYearsTakeTheirCenturyFromTheRegisteredMaker() throws Exception {
        // Without a registered maker, a two-digit year lands in the current century: 95 becomes
        // that century plus 95.
        int century = Calendar.getInstance().get(Calendar.YEAR) / 100 * 100;
        assertDay(Datum.dtToDate("950102"), century + 95, 1, 2);
        // registerCenturyMaker returns the maker it replaced; the test keeps it so the finally
        // block can put it back and later tests see the default. The lambda maps 51 to 99 into the
        // 1900s and 0 to 50 into the 2000s.
        CenturyMaker previous = Datum.registerCenturyMaker(yy -> yy > 50 ? 1900 + yy : 2000 + yy);
        try {
            assertDay(Datum.dtToDate("950102"), 1995, 1, 2);
            assertDay(Datum.edToDate("020195"), 1995, 1, 2);
            assertDay(Datum.fdToDate("01/02/07"), 2007, 1, 2);
            assertDay(Datum.feToDate("02/01/07"), 2007, 1, 2);
            assertDay(Datum.ydToDate("010295"), 1995, 1, 2);
            // Five jd digits read as the two-digit year 95 and day 002.
            assertEquals(1995, cal(Datum.jdToDate("95002")).get(Calendar.YEAR));
        } finally {
            Datum.registerCenturyMaker(previous);
        }
    }
}
