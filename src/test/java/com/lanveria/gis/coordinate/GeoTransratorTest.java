/*
 * Tests GeoTransrator conversions between geographic degrees and Japan plane zones, UTM, GTM and
 * the Tokyo datum. Each is checked against expected values within 5 cm and by converting back. The
 * tests also round-trip GeoCoord's save strings, check how toPositionString formats second values,
 * and check GeoCoordProjector's convert and invert.
 */
package com.lanveria.gis.coordinate;

import static org.junit.Assert.*;

import com.lanveria.gis.RefDouble;
import com.lanveria.gis.Units;

import org.junit.Test;

public class GeoTransratorTest {
    // Tokyo Station, WGS84 degrees
    private static final double LON = 139.767125, LAT = 35.681236;

    /**
     * Fails the test when convert returns false, and gives the result as { x, y }.
     */
    private static double[] convert(GeoCoord src, GeoCoord dst, double x, double y) {
        RefDouble rx = new RefDouble(0), ry = new RefDouble(0);
        assertTrue(new GeoTransrator(src, dst).convert(x, y, rx, ry));
        return new double[] { rx.v, ry.v };
    }

    @Test
    public void geographicToJapanPlaneZoneAndBack() {
        GeoCoord wgs = new GeoCoord(GeoCoordTypes.WorldJGD2000, Units.Degree);
        GeoCoord zone9 = new GeoCoord(GeoCoordTypes.Japan19W, 9, Units.m);
        double[] p = convert(wgs, zone9, LON, LAT);
        assertEquals(-35363.24, p[0], 0.05);
        assertEquals(-5992.92, p[1], 0.05);
        double[] g = convert(zone9, wgs, p[0], p[1]);
        assertEquals(LON, g[0], 1e-7);
        assertEquals(LAT, g[1], 1e-7);
        // zone to zone goes through geographic, as the two steps above do
        GeoCoord zone6 = new GeoCoord(GeoCoordTypes.Japan19W, 6, Units.m);
        double[] z6 = convert(wgs, zone6, LON, LAT);
        double[] direct = convert(zone6, zone9, z6[0], z6[1]);
        double[] g6 = convert(zone6, wgs, z6[0], z6[1]);
        double[] viaGeo = convert(wgs, zone9, g6[0], g6[1]);
        // Going straight from zone 6 to zone 9 must agree within 1 cm with going through
        // geographic coordinates.
        assertEquals(viaGeo[0], direct[0], 0.01);
        assertEquals(viaGeo[1], direct[1], 0.01);
    }

    @Test
    public void geographicToUtmAndBack() {
        GeoCoord wgs = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
        GeoCoord utm = new GeoCoord(GeoCoordTypes.UTM, 54, Units.m);
        double[] p = convert(wgs, utm, LON, LAT);
        // GeoTransrator gives 3949293.98 first, while GeoTransratorUTM with its default axis
        // setting gives it second, as checked below.
        assertEquals(3949293.98, p[0], 0.05);
        assertEquals(388435.69, p[1], 0.05);
        double[] g = convert(utm, wgs, p[0], p[1]);
        assertEquals(LON, g[0], 1e-7);
        assertEquals(LAT, g[1], 1e-7);

        GeoTransratorUTM zone54 = new GeoTransratorUTM();
        zone54.setZone(54);
        // GeoTransratorUTM takes seconds, not degrees.
        P2D q = new P2D(LON * 3600, LAT * 3600);   // x is longitude by default
        assertTrue(zone54.convert(q));
        assertEquals(388435.69, q.x, 0.05);
        assertEquals(3949293.98, q.y, 0.05);
        assertTrue(zone54.invert(q));
        assertEquals(LON * 3600, q.x, 1e-3);
        assertEquals(LAT * 3600, q.y, 1e-3);
        zone54.setSwapAxis(false);
        // With swapping off, latitude goes in first and 3949293.98 comes out first.
        q = new P2D(LAT * 3600, LON * 3600);
        assertTrue(zone54.convert(q));
        assertEquals(3949293.98, q.x, 0.05);
        assertTrue(zone54.invert(q));
        assertEquals(LON * 3600, q.y, 1e-3);
    }

    @Test
    public void gtmAddsFalseOriginOnItsMeridian() {
        GeoCoord wgs = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
        GeoCoord gtm = new GeoCoord(GeoCoordTypes.GTM, Units.m);
        double[] p = convert(wgs, gtm, 12.0, 0.0);
        // At longitude 12 and latitude 0, both outputs are 500000.
        assertEquals(500000.0, p[0], 0.05);
        assertEquals(500000.0, p[1], 1e-6);
        double[] g = convert(gtm, wgs, p[0] + 1000.0, p[1] + 1000.0);
        // Adding 1000 to each axis comes back as about 0.009° more on each, since a degree there
        // is roughly 111 km.
        assertEquals(12.009, g[0], 0.001);
        assertEquals(0.009, g[1], 0.001);
    }

    @Test
    public void tokyoDatumShiftsAndReturns() {
        GeoCoord wgs = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
        GeoCoord tokyo = new GeoCoord(GeoCoordTypes.TokyoDatum, Units.Degree);
        double[] t = convert(wgs, tokyo, LON, LAT);
        // the Tokyo datum lies about 12 s east and 12 s south of JGD2000 around Tokyo
        assertEquals(LON + 0.0032, t[0], 0.0003);
        // 0.0032° is about 11.5 seconds, and the tolerance is 0.0003°.
        assertEquals(LAT - 0.0032, t[1], 0.0003);
        double[] g = convert(tokyo, wgs, t[0], t[1]);
        // The return through the datum shift is checked only to 1e-6 degrees, looser than the
        // plane zone round trip.
        assertEquals(LON, g[0], 1e-6);
        assertEquals(LAT, g[1], 1e-6);
        GeoCoord oldZone9 = new GeoCoord(GeoCoordTypes.Japan19J, 9, Units.m);
        // Tokyo datum coordinates also round-trip through the Japan19J zone 9 plane.
        double[] old = convert(tokyo, oldZone9, t[0], t[1]);
        double[] back = convert(oldZone9, tokyo, old[0], old[1]);
        assertEquals(t[0], back[0], 1e-7);
        assertEquals(t[1], back[1], 1e-7);
    }

    @Test
    public void fileSaveStringRoundTripsForEveryType() {
        GeoCoord[] coords = {
            new GeoCoord(GeoCoordTypes.Japan19W, 9, Units.m), new GeoCoord(GeoCoordTypes.Japan19J, 12, Units.km),
            new GeoCoord(GeoCoordTypes.TokyoDatum, Units.Degree), new GeoCoord(GeoCoordTypes.WorldJGD2000, Units.Second),
            new GeoCoord(GeoCoordTypes.WGS84, Units.Degree), new GeoCoord(GeoCoordTypes.UTM, 54, Units.m),
            new GeoCoord(GeoCoordTypes.GTM, Units.m) };
        for (GeoCoord c : coords) {
            // Each of the seven coordinate systems must come back from its save string with type,
            // zone and unit unchanged.
            GeoCoord back = GeoCoord.fromString(c.toFileSaveString());
            assertNotNull(c.toFileSaveString(), back);
            assertEquals(c.CoordType, back.CoordType);
            assertEquals(c.Zone, back.Zone);
            assertEquals(c.CoordUnit, back.CoordUnit);
        }
        // Parsing accepts this capitalisation and reads the zone from it; an unknown system name
        // gives null.
        GeoCoord mixedCase = GeoCoord.fromString("UTM Zone54[m]");
        assertEquals(GeoCoordTypes.UTM, mixedCase.CoordType);
        assertEquals(54, mixedCase.Zone);
        assertNull(GeoCoord.fromString("Mars[m]"));
    }

    @Test
    public void positionStringReadsSeconds() {
        GeoCoord wgs = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
        // Inputs are seconds, and the output lists the second value first: 127800.5 s is 35° 30'
        // 00.5'' and 503101.25 s is 139° 45' 01.25''. Negative values turn N and E into S and W.
        assertEquals("035° 30' 00.500'' N, 139° 45' 01.250'' E", wgs.toPositionString(false, 503101.25, 127800.5));
        assertEquals("035° 30' 00.500'' S, 139° 45' 01.250'' W", wgs.toPositionString(false, -503101.25, -127800.5));
        // 59.9996 seconds rounds to 60 and carries into the minutes, giving 46' 00.000''.
        assertEquals("035° 41' 00.000'' N, 139° 46' 00.000'' E", wgs.toPositionString(false, 503159.9996, 128459.9996));
        GeoCoord plane = new GeoCoord(GeoCoordTypes.Japan19W, 9, Units.m);
        // Plane coordinates print as X and Y with three decimals and the unit.
        assertEquals("X = -35363.240 m, Y = -5992.920 m", plane.toPositionString(false, -35363.24, -5992.92));
    }

    @Test
    public void mercatorConvertAndInvert() {
        GeoCoordProjector proj = new GeoCoordProjector();
        RefDouble x = new RefDouble(0), y = new RefDouble(0);
        x.v = 180 * 3600.0;
        y.v = 85 * 3600.0;
        assertTrue(proj.convert(x, y));
        // 180° and 85°, given in seconds, both map to 20000000 within 0.001.
        assertEquals(20000000.0, x.v, 1e-3);
        assertEquals(20000000.0, y.v, 1e-3);
        x.v = LON * 3600;
        y.v = LAT * 3600;
        proj.convert(x, y);
        // Only the inverse result is asserted, and the round trip returns within 1e-6 seconds.
        assertTrue(proj.invert(x, y));
        assertEquals(LON * 3600, x.v, 1e-6);
        assertEquals(LAT * 3600, y.v, 1e-6);
    }
}
