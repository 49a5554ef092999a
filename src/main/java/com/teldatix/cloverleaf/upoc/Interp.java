/*
 * Loads the native library when the class is first used and declares native methods that set, read
 * and unset interpreter variables and evaluate scripts, each taking the interpreter as a long
 * handle. The library is found by climbing from the location of this class's code to a directory
 * named integrator and loading the platform's library file from its bin directory.
 */
package com.teldatix.cloverleaf.upoc;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
* Interp loads the native cljava library and declares the native methods
* used to manipulate interp contents and evaluate scripts.
*/

class
Interp {
    static
    {
        String libraryName;
        // Any os.name starting with "win", in any case, selects the DLL name; all others use the
        // .so name.
        if (System.getProperty("os.name").toLowerCase().startsWith("win"))
        {
            libraryName = "cljava.dll";
        }
        else
        {
            libraryName = "libcljava.so";
        }

        Path libraryLocation;
        try
        {
            final URI uri = Interp.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            libraryLocation = Paths.get(uri).toAbsolutePath();
        }
        catch (final URISyntaxException e)
        {
            // Failing here makes class initialisation fail, so Interp cannot be used at all.
            throw new RuntimeException("Can't start gvJni lib search from " + Interp.class + "location.", e);
        }

        // Walk up from the code location to the "integrator" directory or the root.
        while (!libraryLocation.equals(libraryLocation.getRoot()) && !libraryLocation.endsWith("integrator"))
        {
            // Each pass climbs one level; code in .../integrator/lib/x.jar moves to
            // .../integrator/lib, then .../integrator, where endsWith matches the last name.
            // Without such a directory the search stops at the root.
            libraryLocation = libraryLocation.resolve("../").normalize();
        }

        Path libraryPath = libraryLocation.resolve("bin" + File.separator + libraryName).toAbsolutePath().normalize();
        // System.load requires an absolute path, hence the normalised absolute one.
        System.load(libraryPath.toString());
    }

    // interp struct modifiers and checkers
    static final int MAX_SCRIPT_WORDS = 5;
    final native void setVar(long interp, String name1, String name2, String value, int flags) throws CloverleafException;
    final native String getVar(long interp, String name1, String name2, int flags) throws CloverleafException;
    final native void unsetVar(long interp, String name1, String name2, int flags) throws CloverleafException;
    final native String getResult(long interp);

    // flags for the interp eval method
    static final int EVAL_SIMPLE    =   1;
    static final int EVAL_LIST      =   2;
    static final int EVAL_WORDS     =   3;

    /**
     * Takes up to five words, matching MAX_SCRIPT_WORDS, as Strings here or as byte arrays in the
     * overload below.
     */
    native String eval(long interp, boolean assignResult, int flags, int limit, String word1, String word2, String word3, String word4, String word5, int length)
        throws CloverleafException;
    native byte[] eval(long interp, boolean assignResult, int flags, int limit, byte[] word1, byte[] word2, byte[] word3, byte[] word4, byte[] word5, int length)
        throws CloverleafException;
}
