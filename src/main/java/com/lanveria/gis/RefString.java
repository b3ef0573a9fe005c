/*
 * Mutable string holder; callers read or replace v, and toString returns v, even when it is null.
 */
package com.lanveria.gis;

public class RefString
{
	public String v;
	
	public RefString(String s)
	{
		v = s;
	}

	@Override
	public String toString()
	{
		return v;
	}
	
}
