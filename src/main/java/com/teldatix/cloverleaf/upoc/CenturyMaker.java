package com.teldatix.cloverleaf.upoc;

/**
 * CenturyMaker is the interface to be implemented by a user-defined class which
 * determines the CCYY value to be used when a date or time format is in YY mode.
 *
 */
public interface CenturyMaker
	{
	/**
	 * Returns the value of CCYY (e.g. 1953) to be used for calculating the year value
	 * corresponding to the argument.
	 * @param yymmdd the value which requires CCYY to allow its year component to be calculated.
	 * @return the CCYY value to be used in the calculation
	 */
	public int getCCYY(int yymmdd);
	}
