package com.teldatix.cloverleaf.upoc;

/**
 * Java interface class for Xml message
 */
public class XmlM extends Grm {
    
    /**
     * Constructor
     * @param cloverEnv  cloverleaf environment
     */

    XmlM(CloverEnv cloverEnv) {
        // Only the environment is stored here; message state is held by Grm.
        this.cloverEnv = cloverEnv;
    }

    /**
     * Combine all of the fragments from two messages.
     * The first message will be copied to the second.
     * @param    fromMsg         source message
     * @param    toMsg           destination message
     */
    public static void bulkcopy(XmlM fromMsg, XmlM toMsg) throws CloverleafException {
        // Fragments move from fromMsg into toMsg, so argument order decides which message is
        // changed.
        Grm.bulkcopy(fromMsg, toMsg);
    }

}
