/*
 * Configures the Tokyo Datum as a GeoCoordinate on the Bessel ellipsoid with both origin values 0.
 * Its shifts are the negated GeodeticW2J translation.
 */
package com.lanveria.gis.coordinate;

/**
 * 日本測地系（旧日本測地系）測地系を保持するクラスです
 * Ellipsoid: Bessel
 */
class GeoCoordJapan extends GeoCoordinate {
    public GeoCoordJapan(){
        super(GeoCoordTypes.TokyoDatum, 0, 0,
                GeoConsts.GeodeticBessel_A,
                1.0/GeoConsts.GeodeticBessel_F,
                -GeoConsts.GeodeticW2J_T1,	// ToWGS84 shift-x
                -GeoConsts.GeodeticW2J_T2, 	// ToWGS84 shift-y
                -GeoConsts.GeodeticW2J_T3);	// ToWGS84 shift-z
    }
}
