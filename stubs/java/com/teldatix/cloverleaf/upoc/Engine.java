// Stand-in for the integration engine, the program that hosts UPoCs: NOT the engine.
package com.teldatix.cloverleaf.upoc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the integration engine, the program that hosts UPoCs: NOT the engine.
 * <p>
 * It does the host's part: it creates a Tcl interpreter that holds the stand-in engine commands of
 * engine.tcl and a CloverEnv on it, through which the host calls makeUpocInstance, processTPS and
 * the other entry points. Its natives live in the stand-in bridge library stubs/cljava.c.
 */
public class Engine
{
    static
    {
        // Loads libcljava.so the project's way, through Interp's own search.
        new Interp();
    }

    private final long interp;
    public final CloverEnv cloverEnv;

    public Engine() throws CloverleafException, IOException
    {
        try (InputStream in = Engine.class.getResourceAsStream("/engine.tcl"))
        {
            interp = createInterp(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        cloverEnv = new CloverEnv(interp);
    }

    private static native long createInterp(String script) throws CloverleafException;

    /**
     * Evaluates a host-side script outside any UPoC call, such as msgcreate, setting xlateInList or
     * reading ::log.
     */
    public native String eval(String script) throws CloverleafException;
}
