/*
 * Configures Japan19J plane systems on the Bessel ellipsoid, using the negated Tokyo-datum
 * translation as shifts.
 */
package com.lanveria.gis.coordinate;

/**
 * 平面直角座標系くくりで東京測地系旧系のくくり
 */
class GeoCoordJp19J extends GeoCoordPlane {
	/**
	 * Builds the system for a given zone with both x and y set to 0.
	 */
	public GeoCoordJp19J(int zone) {
		super(GeoCoordTypes.Japan19J, zone, 0, 0,
				GeoConsts.GeodeticBessel_A,
				1.0/GeoConsts.GeodeticBessel_F,
				-GeoConsts.GeodeticW2J_T1,	// ToWGS84 shift-x
				-GeoConsts.GeodeticW2J_T2, 	// ToWGS84 shift-y
				-GeoConsts.GeodeticW2J_T3);	// ToWGS84 shift-z
	}

	/**
	 * Takes a position instead of a zone, so the zone is fixed at 0.
	 */
	public GeoCoordJp19J(double x, double y) {
		super(GeoCoordTypes.Japan19J, 0, x, y,
				GeoConsts.GeodeticBessel_A,
				1.0/GeoConsts.GeodeticBessel_F,
				-GeoConsts.GeodeticW2J_T1,	// ToWGS84 shift-x
				-GeoConsts.GeodeticW2J_T2, 	// ToWGS84 shift-y
				-GeoConsts.GeodeticW2J_T3);	// ToWGS84 shift-z
	}
}
