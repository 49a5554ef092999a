package com.teldatix.cloverleaf.upoc;

import java.util.Vector;

/**
 * Rm is an abstract <i>RecordMap</i> wrapper class. Its fields are read and
 * written through Tcl helper commands evaluated in the Cloverleaf environment.
 * <br><br>
 * Objects are stored together with their type so that they can be rebuilt
 * when they are read back.
 * <br><br>
 */

public abstract class Rm
{
    CloverEnv cloverEnv;
    String rmHandle;

    /**
     * These arrays are shared templates, and each call overwrites their null slots, so one Rm must
     * not be used by concurrent threads.
     */
    String[] setStatement;
    String[] getStrings;
    String[] getObjects;
    String[] getString;
    String[] getObject;

    Rm() {};

    /**
     * Builds the Tcl command templates used to access the record map.
     *
     * @param handle the handle of the record map
     * @param prefix the prefix of the TCL recordmap commands to use
     */
    void initialiseTclHelpers(String handle, String prefix)
    {
        rmHandle = handle;

        getStrings = new String[] { "::cljava::Rm_GetStrings_" + prefix + " " + rmHandle, null };
        getObjects = new String[] { "::cljava::Rm_GetObjects_" + prefix + " " + rmHandle, null };
        getString  = new String[] { "::cljava::Rm_GetString_"  + prefix + " " + rmHandle, null };
        getObject  = new String[] { "::cljava::Rm_GetObject_"  + prefix + " " + rmHandle, null };

        // The layout is command, handle, field name, "c", value list; slots 2 and 4 are filled on
        // each set call.
        setStatement = new String[] { prefix + "store -list ",
                                               rmHandle, null, "c", null };
    }

    /**
     * Retrieves a list a fields’ values that are associated with name
     *
     * @param name the name of field from which the strings will be returned
     * @throws CloverleafException
     */
    public Vector getStrings(String name) throws CloverleafException
    {
        getStrings[1] = name;
        return new TclList(cloverEnv.evalR(getStrings)).elems;
    }

    /**
     * Retrieves a list a objects that are associated with name
     *
     * @param name the name of field from which the objects will be returned
     * @throws CloverleafException
     */
    public Vector getObjects(String name) throws CloverleafException
    {
        getObjects[1] = name;
        return Datum.makeVector(new TclList(cloverEnv.evalR(getObjects)).elems);
    }

    /**
     * Retrieves the first string field’s value that is associated with name
     *
     * @param name the name of field from which the string will be returned
     * @throws CloverleafException
     */
    public String getString(String name) throws CloverleafException
    {
        getString[1] = name;
        return cloverEnv.evalR(getString);
    }

    /**
     * Retrieves the first object field’s value that is associated with name
     *
     * @param name the name of field from which the object will be returned
     * @throws CloverleafException
     */
    public Object getObject(String name) throws CloverleafException
    {
        getObject[1] = name;
        // The reply is split into at most two parts: a type word, then the value text.
        Object[] typeAndValue = StringUtil.split(cloverEnv.evalR(getObject), " ", 2);
        if(typeAndValue.length == 0)
            return null;
        else if (typeAndValue.length == 1) {
            // A bare "ch" type with no value is taken as an empty string; any other lone type
            // gives null.
            if ("ch".equals(typeAndValue[0]))
                return "";

            return null;
        }
        else
            return Datum.makeObject(/*value*/(String) typeAndValue[1], /*type*/(String) typeAndValue[0]);
    }

    /**
     * Set (replace) a list string fields with the given name to the given strings
     *
     * @param name the name of the field(s) to be set
     * @param strings the list of strings to be set in that field
     * @throws CloverleafException
     */
    public void setStrings(String name, Vector strings) throws CloverleafException
    {
        TclList tl = new TclList(strings);
        setStatement[2] = name;
        setStatement[4] = tl.toString();
        cloverEnv.evalV(setStatement);
    }

    /**
     * Set (replace) a list of objects fields with the given name to the given objects
     *
     * @param name the name of the field(s) to be set
     * @param objects the list of objects to be set in that field
     * @throws CloverleafException
     */
    public void setObjects(String name, Vector objects) throws CloverleafException
    {
        // Each non-null object takes three list slots: value, "-type", type.
        TclList tl = new TclList(objects.size() * 3);
        for (int i = 0, n = objects.size(); i < n; i++)
        {
            Object obj = objects.elementAt(i);
            if (obj == null) {
                tl.addElement("-v");
                // A null entry is sent as "-v null" instead of a value and type.
                tl.addElement("null"); // for Tcl to recognise
                continue;
            }
            tl.addElement(Datum.getValue(obj));
            tl.addElement("-type");
            tl.addElement(Datum.getType(obj));
        }
        setStatement[2] = name;
        setStatement[4] = tl.toString();
        cloverEnv.evalV(setStatement);
    }

    /**
     * Set (replace) a string field with the given name to the given String
     *
     * @param name the name of the field to be set
     * @param str the String to be set in that field
     * @throws CloverleafException
     */
    public void setString(String name, Object str) throws CloverleafException
    {
        setStatement[2] = name;
        // The value is encoded as a single Tcl list element, so spaces and braces survive as one
        // field.
        setStatement[4] = TclList.Tcl_ConvertCountedElement(str.toString());
        cloverEnv.evalV(setStatement);
    }

    /**
     * Set (replace) an object field with the given name to the given datum
     *
     * @param name the name of the field to be set
     * @param datum the datum to be set in that field
     * @throws CloverleafException
     */
    public void setObject(String name, Object datum) throws CloverleafException
    {
        setStatement[2] = name;
        setStatement[4] = TclList.Tcl_ConvertCountedElement(Datum.getValue(datum)) +
                             " -type " + Datum.getType(datum);
        cloverEnv.evalV(setStatement);
    }

}
