/*
 * Holds the ellipsoid parameters and datum translations that the coordinate classes pass to their
 * base constructors. Each ellipsoid has an equatorial radius in metres and an inverse flattening,
 * which callers turn into flattening as 1.0/F. The T groups are three-component values that the
 * subclasses pass as their shift arguments.
 */
package com.lanveria.gis.coordinate;

/**
 * 定数2
 */
public class GeoConsts {
    /** WGS84 Datum */
    public static final double  GeodeticWGS84_A         = 6378137.0;            //Equatorial radius : [m]
    public static final double  GeodeticWGS84_F         = 298.257223563;        //flattening : 1/
    public static final double  GeodeticWGS84_T1        = 0.001;                // : [m]
    public static final double  GeodeticWGS84_T2        = 1.0010;               // : []
    public static final double  GeodeticWGS84_T3        = -0.001;               // : [m]
    /** JGD2000 */
    public static final double  GeodeticGRS80_A         = 6378137.0;            //Equatorial radius : [m]
    /**
     * The GRS80 radius is the same as the WGS84 one, and the inverse flattening differs only from
     * the seventh decimal on.
     */
    public static final double  GeodeticGRS80_F         = 298.257222101;        //flattening : 1/
    /** TokyoDatum */
    public static final double  GeodeticBessel_A        = 6377397.155;          //Equatorial radius : [m]
    public static final double  GeodeticBessel_F        = 299.152813;           //flattening : 1/
    /**
     * GeoCoordJapan and GeoCoordJp19J negate each of these three components before passing them as
     * shifts, and their own comments label those shifts as toward WGS84.
     */
    public static final double  GeodeticW2J_T1          = 146.414;              // : [m]
    public static final double  GeodeticW2J_T2          = -507.337;             // : [m]
    public static final double  GeodeticW2J_T3          = -680.507;             // : [m]
}
