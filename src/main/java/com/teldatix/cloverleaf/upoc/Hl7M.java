package com.teldatix.cloverleaf.upoc;

/**
    The Hl7M class represents an interface to the HL7 hl7 module.
**/
public class Hl7M extends Grm {
    /**
     * Only this package can create instances.
     */
    Hl7M (CloverEnv ce){
        cloverEnv = ce;
    }
    
    /**
     * Each field of src is copied into dest.
     */
    public static void bulkcopy(Hl7M src, Hl7M dest) throws CloverleafException {
        Grm.bulkcopy (src, dest);
    }    
}
