/*
 * Configures Japan19W plane systems with the WGS84 radius, GRS80 flattening and zero shifts, built
 * either from a zone or from x and y.
 */
package com.lanveria.gis.coordinate;

/**
 * 平面直角座標系（JGD2000）
 */
class GeoCoordJp19W extends GeoCoordPlane {
	public GeoCoordJp19W(int zone) {
		super(GeoCoordTypes.Japan19W, zone, 0.0,0.0, GeoConsts.GeodeticWGS84_A, 1.0/GeoConsts.GeodeticGRS80_F,
				0,
				0,
				0);
	}

	public GeoCoordJp19W(double x, double y) {
		super(GeoCoordTypes.Japan19W, 0, x,y, GeoConsts.GeodeticWGS84_A, 1.0/GeoConsts.GeodeticGRS80_F, 0,0,0);
	}
}
