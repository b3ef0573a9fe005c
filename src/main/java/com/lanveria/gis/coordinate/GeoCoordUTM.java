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
    	// WGS84 ellipsoid. The zero x,y origin is used only for zone 0.
    	super(GeoCoordTypes.UTM,zone,0.0,0.0,
    			 6378137.0,1/298.257223563,
    			 1.0E-3,1.001,-1.0E-3);
    }
    
}
