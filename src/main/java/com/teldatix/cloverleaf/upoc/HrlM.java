package com.teldatix.cloverleaf.upoc;

/**
    The HrlM class represents an interface to the HL7 hrl HRL module.
**/
public class HrlM extends Grm {
    /**
     * Only this package can create instances.
     */
    HrlM (CloverEnv ce){
        cloverEnv = ce;
    }

    /**
     * Each field of src is copied into dest.
     */
    public static void bulkcopy(HrlM src, HrlM dest) throws CloverleafException {
        Grm.bulkcopy (src, dest);
    }
}
