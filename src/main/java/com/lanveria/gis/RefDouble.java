/*
 * Mutable double holder whose v carries a result back to the caller; toString prints it.
 */
package com.lanveria.gis;

public class RefDouble
{
	public double v;
	
	public RefDouble(double d)
	{
		v = d;
	}

	@Override
	public String toString()
	{
		return Double.toString(v);
	}
}
