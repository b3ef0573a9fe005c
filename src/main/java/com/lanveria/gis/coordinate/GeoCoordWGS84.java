/*
 * WGS84 geographic system with zero offsets, passing the reciprocal of GeodeticWGS84_F as the
 * flattening.
 */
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
    	super(GeoCoordTypes.WGS84,0.0,0.0,
   			 GeoConsts.GeodeticWGS84_A,1.0/GeoConsts.GeodeticWGS84_F,
   			 GeoConsts.GeodeticWGS84_T1,GeoConsts.GeodeticWGS84_T2,GeoConsts.GeodeticWGS84_T3);
   }
}
