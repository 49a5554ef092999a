/*
 * Turns strings into typed Java values according to short type codes, and turns values back into a
 * code and a string. makeObject dispatches on the code: text codes return the string as is, an
 * empty string becomes null for the rest, numeric codes build BigDecimal or BigInteger, and date
 * codes go to a parser that reads fixed-width digit fields through a ParseDateString cursor into a
 * Calendar. getType and getValue work the other way, writing a Date in the form tsToDate reads.
 * Two-digit years get their century from the CenturyMaker in the static field centuryMaker, which
 * every such date parser shares.
 */
package com.teldatix.cloverleaf.upoc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
    The Datum class is a set of static methods and utilities for manipulating strings 
    that represent specific data types used by the DataEngine.  
<p>
    Strings are converted to String, BigDecimal, BigInteger or Date objects according to their type name.
**/
public abstract class
Datum {
    /**
     * The class holds only static members; the private constructor keeps it from being
     * instantiated.
     */
    private Datum (){ }

    /**
     * isEmpty compares with equals, so any zero-length String counts as empty, not only this
     * instance.
     */
    static final String EMPTY_STRING = new String();

    /**
        Returns boolean true if the object is null or equal to the standard empty string.
    **/
    public static boolean isEmpty (Object s) {
        // Because equals is called on the String, a non-String argument such as an empty
        // StringBuffer is never empty.
        return (s == null || EMPTY_STRING.equals (s));
    }

    /**
     * The text codes ch, xml and st are tested before the length check, so an empty text value
     * stays "" while an empty value of any other code becomes null; e.g. ("", "ch") gives "" and
     * ("", "nm") gives null. Since the length check comes before the final throw, an empty value
     * with an unknown code also gives null instead of failing.
     */
    static Object
    makeObject (String value, String type) throws CloverleafException{
        if (type.equals ("ch") || type.equals ("xml") || type.equals ("st"))
            return value;
        if (value.length () == 0)
            return null;
        if (type.equals ("nm"))
            return new BigDecimal (value);
        if (type.equals ("ai"))
            return new BigInteger (value);
        // These codes also keep the string, but only when it is non-empty; the length check above
        // has already turned "" into null.
        if (type.equals ("uan") || type.equals ("ust") || type.equals ("swx") || type.equals ("swy") || type.equals ("swz"))
            return value;
        // A cd value has a comma for its decimal point, so it is rewritten first: "12,50" becomes
        // "12.50" and then a BigDecimal.
        if (type.equals ("cd"))
            return new BigDecimal (cdToString (value));
        if (type.equals ("dt"))
            return dtToDate (value);
        if (type.equals ("ed"))
            return edToDate (value);
        if (type.equals ("fd"))
            return fdToDate (value);
        if (type.equals ("fe"))
            return feToDate (value);
        if (type.equals ("jd"))
            return jdToDate (value);
        if (type.equals ("tm"))
            return tmToDate (value);
        if (type.equals ("ts"))
            return tsToDate (value);
        if (type.equals ("ut"))
            return utToDate (value);
        if (type.equals ("yd"))
            return ydToDate (value);
        if (type.equals ("null"))
            return null;
        // Reached for any code not tested above, given a non-empty value.
        throw new CloverleafException ("unrecognised datum type:" + type);
    }

    /**
     * Maps a Java object to the code makeObject would use to rebuild it: Integer and BigInteger
     * give ai, Double, Float and BigDecimal give nm, Date gives ts and String gives ch. null
     * reaches its own test because instanceof is false for null; any other class, such as Long,
     * throws.
     */
    static String
    getType (Object value) throws CloverleafException {
        if (value instanceof String) return "ch";
        if (value instanceof Integer) return "ai";
        if (value instanceof BigInteger) return "ai";
        if (value instanceof Double) return "nm";
        if (value instanceof Float) return "nm";
        if (value instanceof BigDecimal) return "nm";
        if (value instanceof Date) return "ts";
        if (value == null) return "null";
        throw new CloverleafException ("unrecognised datum Object type:" + value.getClass ().toString ());
    }

    static String
    getValue (Object value) throws CloverleafException {
        // A Date is written in "ts" form so that tsToDate can read it back; a null, whose type is
        // "null", has an empty value. Other values rely on toString.
        if (value == null)
            return "";
        if (value instanceof Date)
            return dateToTs ((Date) value);
        return value.toString ();
    }

    // The first half of the vector holds the values, the second half their types.
    static Vector
    makeVector (Vector valueAndTypeVector) throws CloverleafException {
        // For example [v0, v1, t0, t1] has size 4 and half 2, and yields makeObject(v0, t0) then
        // makeObject(v1, t1). An empty vector gives an empty result; an odd size throws before any
        // conversion.
        int l = valueAndTypeVector.size ();
        if ((l % 2) != 0)
            throw new CloverleafException("valueAndTypeVector must have an even number of elements: saw '" + valueAndTypeVector + "'");
        int half = l / 2;
        Vector ret = new Vector (half);
        for (int i = 0; i < half; i++)
            ret.addElement (makeObject ((String) valueAndTypeVector.elementAt (i), (String) valueAndTypeVector.elementAt (i + half)));
        return ret;
    }

    /**
        Converts a string String representation to a number String representation using the ".cd" syntax(i.e. comma instead of dot as the decimal point),
        removing excess leading and trailing zeros.
    **/
    public static String
    stringToCd (String s) throws CloverleafException {
        // A null or empty input is returned unchanged rather than as "0,".
        if (isEmpty (s)) return s;
        StringBuffer sb = new StringBuffer (s);
        int b, d, e, i, l; // begin.dot.end.index.length
        e = d = -1;
        l = sb.length ();
        b = l;
        // Scanning right to left, b ends at the rightmost nonzero digit right of the dot, and e at
        // the leftmost nonzero digit; zeros only move the scan on. Only digits and one dot are
        // accepted, so a sign or a second dot throws.
        for (i = l - 1; i >= 0; i--) {
            char c = sb.charAt (i);
            if (c > '0' && c <= '9') {
                if (b == l && d == -1) b = i;
                e = i;
            } else if (c == '0') {
                // don't care..
            } else if (c == '.') {
                if (d == -1) {
                    sb.setCharAt (i, ',');
                    d = i;
                    // Starting e one left of the dot keeps the digit before the comma even when it
                    // is zero, so "00.5" ends as "0,5".
                    e = i - 1;
                    // With no nonzero digit after the dot, b marks the dot itself so the whole
                    // fraction is dropped: "3.00" becomes "3,".
                    if (b == l) b = i;
                } else throw new CloverleafException ("Datum.stringToCd was passed a value with more than one dot '" + s + "'");
            } else throw new CloverleafException ("Datum.stringToCd was passed a value with an invalid character '" + s + "'");
        }
        // Without a dot the trailing zeros are significant and stay; a comma is appended, or "0,"
        // returned when every digit is zero, as for "000". With a dot, everything after b is
        // deleted.
        if (d == -1) {
            if (e == -1) return "0,";
            sb.append (',');
        }
        else if (b < l - 1) sb.delete (b + 1, l);
        // A leading dot gets a zero in front: ".5" becomes "0,5"; otherwise the zeros left of e
        // are deleted.
        if (d == 0) sb.insert (0, '0');
        else if (e > 0) sb.delete (0, e);
        // Trace of "012.500": the dot at 3 becomes a comma, b is 4 and e is 1, so "500" loses "00"
        // and one leading zero goes, giving "12,5".
        return sb.toString ();
    }

    /**
        Converts a ".cd" formatted String representation to a number String representation using the ".nm" syntax(i.e. dot instead of comma as the decimal point)
    **/
    public static String
    cdToString (String s) throws CloverleafException {
        if (isEmpty (s)) return s;
        StringBuffer sb = new StringBuffer (s);
        boolean t = false;  // comma already found
        // Only digits and one comma are accepted; the comma becomes a dot and nothing is trimmed,
        // so "012,50" gives "012.50". A sign or a second comma throws.
        for (int i = sb.length () - 1; i >= 0; i--) {
            char c = sb.charAt (i);
            if (c >= '0' && c <= '9') continue;
            else if (c == ',')
                if (t) throw new CloverleafException ("Datum.cdToString was passed a value with more than one comma '" + s + "'");
                else {
                    sb.setCharAt (i, '.');
                    t = true;
                }
            else throw new CloverleafException ("Datum.cdToString was passed a value with an invalid character '" + s + "'");
        }
        return sb.toString ();
    }

    /** Replaces the CenturyMaker used by addCentury and returns the previous one. */
    public static CenturyMaker registerCenturyMaker (CenturyMaker cm){
        CenturyMaker ret = centuryMaker;
        centuryMaker = cm;
        return ret;
    }

    /**
     * Shared by all two-digit year parsers; registerCenturyMaker replaces it for every later call.
     */
    static CenturyMaker centuryMaker = new CurrentCentury ();
    public static class CurrentCentury implements CenturyMaker {
        /**
         * Keeps the century of the current year and adds yy, so for yy from 0 to 99 the result
         * falls in the current century, never the one before.
         */
        public int getCCYY (int yy){
            Calendar cal = Calendar.getInstance ();
            int ret = cal.get (Calendar.YEAR);
            ret /= 100;
            ret *= 100;
            ret += yy;
            return ret;
        }
    };

    static int addCentury (int yy){
        // A null maker leaves the two-digit year as read, so the calendar gets a year below 100.
        if (centuryMaker == null) return yy;
        return centuryMaker.getCCYY (yy);
    }

    public static String dateToTs (Date d){
        // The result has 19 characters, which tsToDate splits into yyyymmdd and an 11-character
        // hhmmss.ffff tail for parseTm.
        return TS_FORMAT.format (d);
    }
    static final SimpleDateFormat UT_FORMAT = new SimpleDateFormat ("EEE MMM dd HH:mm:ss yyyy");
    /**
     * The trailing 0 is a literal, turning milliseconds into four digits of ten-thousandths;
     * parseTm divides them by 10 to get the milliseconds back.
     */
    static final SimpleDateFormat TS_FORMAT = new SimpleDateFormat ("yyyyMMddHHmmss.SSS0");
    /**
     * A cursor over a date string: i starts at 0 and each parse(count) reads count characters from
     * i as an int and moves past them. Callers read fields in order and check the total length
     * themselves.
     */
    private static class ParseDateString {
        String s;
        int i;
        ParseDateString (String str){ s = str; }

        int parse (int count) throws CloverleafException {
            int b = i;
            // The cursor advances before parsing, so the message for a short string reports the
            // end of the field that overran.
            i += count;
            try {
                return Integer.parseInt (s.substring (b, i));
            } catch (NumberFormatException e){
                throw new CloverleafException ("Non-numeric characters in date '" + s + "'");
            } catch (StringIndexOutOfBoundsException se){
                throw new CloverleafException ("String too short for date character " + i +
                        " '" + s + "'");
            }
        }

        void skip (int count){ i += count; }

        char getChar (){
            // At the end it returns char 0 without advancing, which no sign or dot test matches.
            if (i >= s.length ()) return (char)0;
            return s.charAt (i++);
        }
    };

    /** --- dt -------------------------------------------------------------- **/
    public static Date dtToDate (String s) throws CloverleafException {
        int cc;
        ParseDateString pds = new ParseDateString (s);

        // Accepts yymmdd or yyyymmdd; the length picks how many year digits to read, and a
        // two-digit year goes through addCentury.
        if (s.length () == 6) cc = addCentury (pds.parse (2));
        else if (s.length () == 8) cc = pds.parse (4);
        else throw new CloverleafException ("'dt' format Datum must be 6 or 8 characters - saw '" + s + "'");
        int mm = pds.parse (2);
        int dd = pds.parse (2);

        Calendar cal = Calendar.getInstance ();
        // Calendar months count from 0, hence mm - 1; hour, minute, second and millisecond keep
        // the values of the moment the Calendar was created.
        cal.set (cc, mm - 1, dd);
        return cal.getTime ();
    }

    /** --- ed -------------------------------------------------------------- **/
    public static Date edToDate (String s) throws CloverleafException {
        int mm, cc;
        ParseDateString pds = new ParseDateString (s);

        // ed puts the day first: ddmmyy or ddmmyyyy. Day and month are read before the length
        // check, so a short string may fail with the too-short message instead.
        int dd = pds.parse (2);
        mm = pds.parse (2);
        if (s.length () == 6) cc = addCentury (pds.parse (2));
        else if (s.length () == 8) cc = pds.parse (4);
        else throw new CloverleafException ("'ed' format Datum must be 6 or 8 characters - saw '" + s + "'");

        Calendar cal = Calendar.getInstance ();
        cal.set (cc, mm - 1, dd);
        return cal.getTime ();
    }

    /** --- fd -------------------------------------------------------------- **/
    public static Date fdToDate (String s) throws CloverleafException {
        ParseDateString pds = new ParseDateString (s);
        int mm, dd, cc;

        // fd is mm, one separator, dd, one separator, then yy or yyyy, as in "mm/dd/yy"; the
        // separators are skipped without being checked.
        mm = pds.parse (2);
        pds.skip (1);
        dd = pds.parse (2);
        pds.skip (1);
        if (s.length () == 8) cc = addCentury (pds.parse (2));
        else if (s.length () == 10) cc = pds.parse (4);
        else throw new CloverleafException ("'fd' format Datum must be 8 or 10 characters - saw '" + s + "'");

        Calendar cal = Calendar.getInstance ();
        cal.set (cc, mm - 1, dd);
        return cal.getTime ();
    }

    /** --- fe -------------------------------------------------------------- **/
    public static Date feToDate (String s) throws CloverleafException {
        ParseDateString pds = new ParseDateString (s);
        int mm, dd, cc;

        // fe puts the day before the month: dd?mm?yy or dd?mm?yyyy with any single separator.
        dd = pds.parse (2);
        pds.skip (1);
        mm = pds.parse (2);
        pds.skip (1);
        if (s.length () == 8) cc = addCentury (pds.parse (2));
        else if (s.length () == 10) cc = pds.parse (4);
        else throw new CloverleafException ("'fe' format Datum must be 8 or 10 characters - saw '" + s + "'");

        Calendar cal = Calendar.getInstance ();
        cal.set (cc, mm - 1, dd);
        return cal.getTime ();
    }

    /** --- jd -------------------------------------------------------------- **/
    public static Date jdToDate (String s) throws CloverleafException {
        ParseDateString pds = new ParseDateString (s);
        Calendar cal = Calendar.getInstance ();

        // A 3-character value holds only the day of year, so the year stays the current one; 5 and
        // 7 characters lead with yy or yyyy. The time of day keeps the creation moment's values.
        if (s.length () == 7) cal.set (Calendar.YEAR, pds.parse (4));
        else if (s.length () == 5) cal.set (Calendar.YEAR, addCentury (pds.parse (2)));
        else if (s.length () != 3) throw new CloverleafException ("'jd' format Datum must be 3, 5 or 7 characters - saw '" + s + "'");
        cal.set (Calendar.DAY_OF_YEAR, pds.parse (3));
        return cal.getTime ();
    }

    /** --- tm -------------------------------------------------------------- **/
    private static void parseTm (ParseDateString pds, Calendar cal, String s) throws CloverleafException {
        // l counts only the characters after the cursor, so tsToDate can pass the tail after
        // yyyymmdd. The five lengths are hhmm, hhmmss, hhmm+zzzz, hhmmss.ffff or hhmmss+zzzz, and
        // hhmmss.ffff+zzzz.
        int l = s.length () - pds.i;
        if (l != 4 && l != 6 && l != 9 && l != 11 && l != 16) throw new CloverleafException ("Time in 'ts' and 'tm' format Data must have 4,6,9,11 or 16 characters - saw '" + s + "'");
        cal.set (Calendar.HOUR_OF_DAY, pds.parse (2));
        cal.set (Calendar.MINUTE, pds.parse (2));
        // The seconds and the fraction are optional: 4 and 9 characters (hhmm, hhmm+zzzz) have none.
        if (l != 4 && l != 9) {
            cal.set (Calendar.SECOND, pds.parse (2));
            // Without a dot the character just read is stepped back over, so the zone sign test
            // below reads it again.
            char c = pds.getChar ();
            // The four digits are ten-thousandths of a second. For example, ".1230" sets 123 ms.
            if (c == '.') cal.set (Calendar.MILLISECOND, pds.parse (4) / 10);
            else pds.skip (-1);
        }
        char c = pds.getChar ();
        if (c == '+' || c == '-'){
            // The offset is read as an int, so leading zeros drop: "+0530" builds the zone ID
            // "GMT+530", read as 5 hours 30 minutes.
            String tz = "GMT" + c + pds.parse (4);
            cal.setTimeZone (TimeZone.getTimeZone (tz));
        }
    }

    public static Date
    tmToDate (String s) throws CloverleafException {
        ParseDateString pds = new ParseDateString (s);
        // Only time fields and perhaps the zone are set; the date stays the day of the call.
        Calendar cal = Calendar.getInstance ();
        parseTm (pds, cal, s);
        return cal.getTime ();
    }

    /** --- ts -------------------------------------------------------------- **/
    public static Date
    tsToDate (String s) throws CloverleafException {
        int l;
        ParseDateString pds = new ParseDateString (s);
        Calendar cal = Calendar.getInstance ();
        l = s.length ();
        // Below 11 characters the value is only date parts and an hour, each of even width, so odd
        // lengths such as 5, 7 or 9 are rejected. Length 4 sets the year, 6 the month, 8 the day,
        // 10 the hour; fields not given keep the moment of the call.
        if (l < 11 && (l % 2) != 0) throw new CloverleafException (
                "'ts' Datum object without fractions or timezone must have an evem number of digits - saw '" + s + "'");
        cal.set (Calendar.YEAR, pds.parse (4)); // yyyy
        if (l > 4) {
            cal.set (Calendar.MONTH, pds.parse (2) - 1); // mm
            if (l > 6) {
                cal.set (Calendar.DATE, pds.parse (2)); // dd
                // A 19-character dateToTs string leaves 11 characters, hhmmss.ffff, for parseTm; a
                // tail of other than 4, 6, 9, 11 or 16 characters throws there.
                if (l > 10) parseTm (pds, cal, s);  // [hh [mm [ss [.d [...d]]]]] [+|- <tzoffset>]
                else if (l > 8) cal.set (Calendar.HOUR_OF_DAY, pds.parse (2)); // hh only
            }
        }
        return cal.getTime ();
    }

    public static Date
    utToDate (String s) throws CloverleafException {
        // DateFormat.parse with a ParsePosition returns null instead of throwing when the text
        // does not match, so a bad ut value yields null; text after the match is ignored.
        return UT_FORMAT.parse (s, new ParsePosition (0));
    }


    /** --- yd -------------------------------------------------------------- **/
    public static Date ydToDate (String s) throws CloverleafException {
        ParseDateString pds = new ParseDateString (s);
        int cc, dd, mm;

        // Reads month, day, then year: mmddyy or mmddyyyy.
        mm = pds.parse (2);
        dd = pds.parse (2);
        if (s.length () == 6) cc = addCentury (pds.parse (2));
        else if (s.length () == 8) cc = pds.parse (4);
        else throw new CloverleafException ("'yd' format Datum must be 6 or 8 characters - saw '" + s + "'");

        Calendar cal = Calendar.getInstance ();
        cal.set (cc, mm - 1, dd);
        return cal.getTime ();
    }
}
