package com.lanveria.gis.coordinate;

/**
 * JGD2000
 */
class GeoCoordWorld extends GeoCoordinate 
{
    /**
     * コンストラクタ
     */
	public GeoCoordWorld(){
    	// 0.003352810681182319 equals 1/298.257222101, the GRS80 flattening.
    	super(GeoCoordTypes.WorldJGD2000,0.0,0.0,
   			 6378137.0,0.003352810681182319,
   			 0.0,0.0,0.0);
   }
}
