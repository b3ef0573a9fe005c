/*
 * UTM plane converter on WGS84 constants. Zone 0 puts the origin at 0,0, and other zones derive
 * the central meridian from the zone number.
 */
package com.lanveria.gis.coordinate;

/**
 * UTM座標系(世界測地系)
 */
class GeoCoordUTM extends GeoCoordPlane 
{
    /**
     * コンストラクタ
     */
    public GeoCoordUTM(final int zone){
    	super(GeoCoordTypes.UTM,zone,0.0,0.0,
    			 GeoConsts.GeodeticWGS84_A,1.0/GeoConsts.GeodeticWGS84_F,
    			 GeoConsts.GeodeticWGS84_T1,GeoConsts.GeodeticWGS84_T2,GeoConsts.GeodeticWGS84_T3);
    }
    
}
