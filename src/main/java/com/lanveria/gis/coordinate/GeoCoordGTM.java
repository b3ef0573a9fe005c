/*
 * Configures GTM as a GeoCoordPlane on the WGS84 ellipsoid with zone 0, passing 43200.0
 * (12*60*60.0) and the WGS84 T constants.
 */
package com.lanveria.gis.coordinate;

/**
 * グローバルトランスバーサルメルカルト座標系
 */
class GeoCoordGTM extends  GeoCoordPlane {
	public GeoCoordGTM() {
		super(GeoCoordTypes.GTM, 0, 12 * 60 * 60.0,
				GeoConsts.GeodeticWGS84_T1,
				GeoConsts.GeodeticWGS84_A,
				1.0 / GeoConsts.GeodeticWGS84_F,
				GeoConsts.GeodeticWGS84_T1,
				GeoConsts.GeodeticWGS84_T2,
				GeoConsts.GeodeticWGS84_T3);
	}
}
