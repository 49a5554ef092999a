package com.teldatix.cloverleaf.upoc;

import java.util.Vector;

/**
 * This is the abstract base class for a UPOC type that transforms a data element value into a single data element value.
 * The result of xlateObject(...) is set as the output value of the Xpm object.
 * 
 * UPOCs of this type should always be used in an XLTS context.
 * 
 */

public abstract class XLTObject extends XLT {

  // ---------- Constructors ----------

  protected XLTObject(CloverEnv cloverEnv, PropertyTree userArgs) {
      super(cloverEnv, userArgs);
  }

  protected XLTObject() {}


  // ---------- Public Methods ----------

  public abstract Object xlateObject(CloverEnv cloverEnv, Xpm xpm, Object dataElemValue) throws CloverleafException;


  // ---------- Protected Methods ----------

  void processXLT(CloverEnv cloverEnv, String xpmHandle, String dataElemValueAsString) throws CloverleafException {
    Xpm       xpm;
    String    xltStyle;
    Vector    dataElemValues;


    // Create the Xpm object on the fly

    xpm = new Xpm( cloverEnv, xpmHandle );


    // Check the xlate style, and pass in the appropriate data elements.

    xltStyle = userArgs.getString( "XLT_STYLE" );
    // The input is parsed as a Tcl list, one datum per element.
    dataElemValues = Datum.makeVector( new TclList( dataElemValueAsString ).elems );
    // With no values the user method is never called and no output is set.
    if ( dataElemValues.size() <= 0 ) {
      // don't call the function; there's no data for it
    } else if ( !xltStyle.equals( "SINGLE" ) && ( !xltStyle.equals( "NOT_EMPTY" ) || Datum.isEmpty( dataElemValues.elementAt( 0 ) ) ) ) {
      // don't call the function; the data isn't the right arity
    } else {
      // Only the first value is passed on; the rest are dropped.
      xpm.setOutValObject( xlateObject( cloverEnv, xpm, dataElemValues.elementAt( 0 ) ) );
    }
  }

}
