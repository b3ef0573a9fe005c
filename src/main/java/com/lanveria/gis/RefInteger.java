/*
 * Mutable int holder; a callee sets v to pass a result back.
 */
package com.lanveria.gis;

public class RefInteger
{
	public int v;
	
	public RefInteger(int i)
	{
		v = i;
	}
}
