package com.teldatix.cloverleaf.upoc;

import java.util.Date;

/**
 *  Msi class contains  utility methods for extracting information from the values associated with MSI variables.
 *
 *
 */

public abstract class Msi {
    /**
     * The private constructor together with abstract means this class only provides its static
     * helpers.
     */
    private Msi() {}

    /**
     * Converts the long value that is associated with several MSI variables into a
     * date object.
     *
     * @param longStr the long value in seconds that associated with an MSI variable ,for example,  MSI,HLH:CELAPSED
     * @return a Date object that represents the long input.
     */


    static public Date ToDate(String longStr) {
        long longVal = Long.parseLong(longStr);
        // The value is in seconds, while Date takes milliseconds; for example, "60" gives one
        // minute past the epoch.
        return new Date(longVal*1000);
    }

    /**returns the protocol status of a hub given information received from MSI query for HLL:PROGRESS variable.
     *
     * @param hllTree     PropertyTree that contains information received about HLL:PROGRESS
     * @return            String that is either a cloverleaf protocolstatus, the string "dead" or the string "never run".
     * @throws            CloverleafException
     */

    static public String ProtocolStatus(PropertyTree hllTree) throws CloverleafException {
         String pstatus = hllTree.getString("PSTATUS");
         String alive  = hllTree.getString("ALIVE");
         // A missing PSTATUS is taken to mean the hub never ran, and this is checked before ALIVE.
         if (pstatus==null) return "never run";
         // A null ALIVE value while PSTATUS is present would throw NullPointerException.
         if (alive.equals("0")) return "dead";
         return pstatus;
     }
}
