package com.teldatix.cloverleaf.upoc;

/**
 * Test helper: a TPS whose process runs the body that a test hands it, so the test's calls run
 * inside a real processTPS, the way a user's TPS runs them.
 */
public class BodyTps extends TPS {

    public interface Body {
        void run(CloverEnv cloverEnv, Message inMsg) throws Exception;
    }

    /**
     * Static because the engine, not the test, constructs the instance; only one body is held at a
     * time.
     */
    private static Body body;

    public BodyTps(CloverEnv cloverEnv, PropertyTree userArgs) {
        super(cloverEnv, userArgs);
    }

    public DispositionList process(CloverEnv cloverEnv, String hsp, String handlerKey, Message inMsg)
        throws CloverleafException {
        // Checked exceptions are wrapped because process declares only CloverleafException; errors
        // such as failed assertions are not caught and reach the test unchanged.
        try {
            body.run(cloverEnv, inMsg);
        } catch (CloverleafException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new CloverleafException(e);
        }
        return new DispositionList();
    }

    /** Runs the body inside processTPS on the message with this handle ("NULL" for none). */
    static void run(Engine engine, String msgHandle, Body body) throws CloverleafException {
        BodyTps.body = body;
        String key = engine.cloverEnv.makeUpocInstance(BodyTps.class.getName(), "TPS", "");
        engine.cloverEnv.processTPS(key + " hsp handlerKey " + msgHandle);
    }
}
