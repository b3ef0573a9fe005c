/*
 * Lists angle, length and time units and converts between them, their saved names and numeric
 * codes. toFileSaveString and parseUnits round-trip the angle and length units, because parsing
 * ignores case. Time units have no saved name, and Unknown covers anything unmatched. The rate
 * helpers return 0.0 for units outside their group, so a caller multiplying by the rate gets zero
 * rather than an error.
 */
package com.lanveria.gis;

public enum Units
{
	Unknown,
	
	//Angle
    Degree,
    Minute,
    Second,
    MilliSecond,
    
    //Length
    mm, 	// Milli meter.
    cm, 	// Centi meter.
    m, 		// meter
    km, 	// Kilo meter
    
    //Temp.
    Year,
    Month,
    Day,
    Hour;
    
    // Unit name used when saving to file.
    public static String toFileSaveString(Units unit)
    {
    	String str = "";
    	switch (unit)
    	{
    	//Angle
	    case Degree:
	    	str = "degree";
	    	break; 
	    case Minute:
	    	str = "minute";
	    	break; 
	    case Second:
	    	str = "second";
	    	break; 
	    case MilliSecond:
	    	str = "millisecond";
	    	break; 
	    //Length
	    case mm:
	    	str = "mm";
	    	break; 
	    case cm:
	    	str = "cm";
	    	break; 
	    case m:
	    	str = "m";
	    	break; 
	    case km:
	    	str = "km";
	    	break; 
    	// Unknown and the four time units fall through to here and are saved as an empty string.
    	default:
    		str = "";
    		break;

    	}
    	return str;
    }
    
    // Conversion rate to meter.
    public static double getRateToMeter(Units unit)
    {
    	// Example: 2.5 km times 1000.0 gives 2500 m; any non-length unit leaves the rate at 0.0.
    	double rate = 0.0;
    	switch (unit)
    	{
	    case mm:
	    	rate = 0.001;
	    	break; 
	    case cm:
	    	rate = 0.01;
	    	break; 
	    case m:
	    	rate = 1.0;
	    	break; 
	    case km:
	    	rate = 1000.0;
	    	break; 
    	}
    	return rate;
    }

    // Conversion rate to second (angle).
    public static double getRateToSecond(Units unit)
    {
    	// Example: 1.5 Degree times 3600.0 gives 5400 seconds; non-angle units keep 0.0.
    	double rate = 0.0;
    	switch (unit)
    	{
	    case Degree:
	    	rate = 3600.0;
	    	break; 
	    case Minute:
	    	rate = 60.0;
	    	break; 
	    case Second:
	    	rate = 1.0;
	    	break; 
	    case MilliSecond:
	    	rate = 0.001;
	    	break; 
    	}
    	return rate;
    }

    public static Units parseUnits(String str)
    {
    	Units unit = Unknown;
    	     // Matching ignores case, so "KM" and "km" both give km; anything unlisted, including
    	     // "", gives Unknown.
    	     if (str.equalsIgnoreCase("Degree"))		unit = Degree;
    	else if (str.equalsIgnoreCase("Minute"))		unit = Minute;
    	else if (str.equalsIgnoreCase("Second"))		unit = Second;
    	else if (str.equalsIgnoreCase("MilliSecond"))	unit = MilliSecond;
    	else if (str.equalsIgnoreCase("mm"))			unit = mm;
    	else if (str.equalsIgnoreCase("cm"))			unit = cm;
    	else if (str.equalsIgnoreCase("m"))				unit = m;
    	else if (str.equalsIgnoreCase("km"))			unit = km;
    	else if (str.equalsIgnoreCase("Year"))			unit = Year;
    	else if (str.equalsIgnoreCase("Month"))			unit = Month;
    	else if (str.equalsIgnoreCase("Day"))			unit = Day;
    	else if (str.equalsIgnoreCase("Hour"))			unit = Hour;
    	return unit;
    }

	public static Units parseUnitsFormOldVerLength(int old)
	{
		Units unit = Unknown;
		// Only code 5 is recognised; every other code returns Unknown.
		switch (old)
		{
		case 5:		unit = Units.m;			break;
		}
		return unit;
	}

	public static Units parseUnitsFormOldVerAngle(int old)
	{
		Units unit = Unknown;
		// Any code not listed returns Unknown.
		switch (old)
		{
			case 2:		unit = MilliSecond;		break;
			case 5:		unit = Second;			break;
			case 7:		unit = Minute;			break;
			case 9:		unit = Degree;			break;
		}
		return unit;
	}

}
