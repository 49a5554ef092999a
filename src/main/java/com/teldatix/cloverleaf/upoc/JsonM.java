package com.teldatix.cloverleaf.upoc;

/**
 * The <strong>JsonM</strong> class provides a direct association between Java data and the result of parsing an
 * identified Json message.
 * 
 * 
 * @see Message
 * 
 */
public class JsonM extends Grm
{
    /**
     * Package-private, so callers obtain a JsonM through Message.makeJsonM, which also runs
     * initialiseTclHelpers on the result of a grmcreate call.
     */
    JsonM(CloverEnv cloverEnv)
    {
        this.cloverEnv = cloverEnv;
    }

    /**
     * Perform a quick copy between two JsonM objects.
     * <p>
     * This will destroy the structure of the target object and make a deep copy of the source structure.
     * 
     * @param source source JsonM
     * @param target destination JsonM
     * @throws CloverleafException
     */
    public static void bulkcopy(JsonM source, JsonM target) throws CloverleafException
    {
        // This adds no behaviour of its own and hands both objects to the shared Grm copy, so
        // JsonM copies follow the same rules as every other Grm type.
        Grm.bulkcopy(source, target);
    }

}
