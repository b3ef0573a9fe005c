package com.lanveria.gis.coordinate;

/**
 * World Geodetic System 1984
 */
class GeoCoordWGS84 extends GeoCoordinate 
{
    /**
     * コンストラクタ
     */
	public GeoCoordWGS84() {
    	// Same ellipsoid constants as GeoCoordUTM.
    	super(GeoCoordTypes.WGS84,0.0,0.0,
   			 6378137.0,1/298.257223563,
   			 1.0E-3,1.001,-1.0E-3);
   }
}
