/*
 * JGD2000 geographic system on GRS80 constants, with zero offsets and zero t1 to t3.
 */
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
    	super(GeoCoordTypes.WorldJGD2000,0.0,0.0,
   			 GeoConsts.GeodeticGRS80_A,1.0/GeoConsts.GeodeticGRS80_F,
   			 0.0,0.0,0.0);
   }
}
