/*
 * Persists string, boolean and int settings in a SharedPreferences store handed over by load,
 * saving every value as a string and parsing it back when read. Until load supplies a store,
 * writes are dropped and reads return their defaults.
 */
package com.lanveria.gis;

import android.content.SharedPreferences;

public class AppConfig
{
	
	private SharedPreferences m_sp;
	public AppConfig()
	{
		m_sp = null;
	}
	
	public boolean load(SharedPreferences sp)
	{
		m_sp = sp;
		return true;
	}

	public void update(String key, String value)
	{
		if (m_sp == null) return;
		
		SharedPreferences.Editor editor = m_sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time update returns.
		editor.commit();
	}
	
	public void update(String key, boolean value)
	{
		if (m_sp == null) return;
		
		SharedPreferences.Editor editor = m_sp.edit();
		editor.putString(key, Boolean.toString(value));
		editor.commit();
	}
	
	public void update(String key, int value)
	{
		if (m_sp == null) return;
		
		SharedPreferences.Editor editor = m_sp.edit();
		editor.putString(key, Integer.toString(value));
		editor.commit();	
	}

	public void remove(String key)
	{
		if (m_sp == null) return;
		SharedPreferences.Editor editor = m_sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public boolean contains(String key)
	{
		if (m_sp == null) return false;
		return m_sp.contains(key);
	}
	
	public String getValue(String key)
	{
		return getValue(key, "");
	}
	
	public String getValue(String key, String defValue)
	{
		String value = defValue;
		try
		{
			// If load has not run, m_sp is null; the resulting exception is caught, so defValue is
			// returned.
			value = m_sp.getString(key, defValue);
		}
		catch (Exception ex)
		{
			//Nothing to do.
		}
		return value;
	}
		
	public boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		boolean value = defValue;
		try
		{
			// parseBoolean gives true only for "true" in any case, so a stored "yes" reads as
			// false, not as defValue.
			value = Boolean.parseBoolean(getValue(key, Boolean.toString(defValue)));
		}
		catch (Exception ex)
		{
			//Nothing to do.
		}
		return value;
	}
	
	public int getInt(String key)
	{
		return getInt(key, 0);
	}
	
	public int getInt(String key, int defValue)
	{
		int value = defValue;
		try
		{
			// A missing key makes getValue return "", which fails to parse, so defValue wins; "42"
			// gives 42, while "4.2" gives defValue.
			value = Integer.parseInt(getValue(key));
		}
		catch (Exception ex)
		{
			//Nothing to do.
		}
		return value;
	}
	
}
