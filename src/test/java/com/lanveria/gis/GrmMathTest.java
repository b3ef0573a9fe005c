/*
 * Unit tests of GrmMath's plane geometry on flat x,y arrays passed with a point count. They cover
 * area, orientation and reversal, point in polygon, angle normalising, spline values, segment
 * overlap codes, segment crossing with RefDouble outputs, and a label point inside a polygon.
 */
package com.lanveria.gis;

import static org.junit.Assert.*;

import org.junit.Test;

public class GrmMathTest {
    private static final double[] SQUARE = { 1, 1, 2, 1, 2, 2, 1, 2 };   // counter-clockwise, y up

    @Test
    public void areaOrientationAndReversal() {
        // Area comes out positive either way round: the unit square gives 1, the 4 by 6 right
        // triangle 12, and two points 0.
        assertEquals(1.0, GrmMath.getAreaS(4, SQUARE), 1e-12);
        assertEquals(12.0, GrmMath.getAreaS(3, new double[] { 0, 0, 4, 0, 4, 6 }), 1e-12);
        assertEquals(0.0, GrmMath.getAreaS(2, new double[] { 0, 0, 4, 0 }), 0);

        double[] ring = SQUARE.clone();
        boolean before = GrmMath.isClockwise(4, ring);
        GrmMath.reversePoints(4, ring);
        assertNotEquals(before, GrmMath.isClockwise(4, ring));
        // Reversal turns the point order around in place and keeps each x,y pair together.
        assertArrayEquals(new double[] { 1, 2, 2, 2, 2, 1, 1, 1 }, ring, 0);
        assertEquals(1.0, GrmMath.getAreaS(4, ring), 1e-12);
    }

    @Test
    public void pointInPolygon() {
        assertEquals(GrmMath.AreaInclude, GrmMath.isPointInsideArea(1.5, 1.5, 4, SQUARE));
        assertEquals(GrmMath.AreaExclude, GrmMath.isPointInsideArea(3, 1.5, 4, SQUARE));
        // With a count of 2, only the first two points are read, and they enclose nothing.
        assertEquals(GrmMath.AreaExclude, GrmMath.isPointInsideArea(1.5, 1.5, 2, SQUARE));
        double[] clockwise = { 1, 2, 2, 2, 2, 1, 1, 1 };
        assertEquals(GrmMath.AreaInclude, GrmMath.isPointInsideArea(1.5, 1.5, 4, clockwise));
        assertEquals(GrmMath.AreaExclude, GrmMath.isPointInsideArea(3, 1.5, 4, clockwise));
    }

    @Test
    public void anglesNormaliseInto360() {
        // Results land in 0–360: 600−360 gives 240, and −300+360 gives 60.
        assertEquals(240.0, GrmMath.normalizeAngle360(600), 1e-12);
        assertEquals(60.0, GrmMath.normalizeAngle360(-300), 1e-12);
        assertEquals(270.0, GrmMath.normalizeAngle360(-90), 1e-12);
    }

    @Test
    public void splineRunsFromTheSecondPointToTheThird() {
        // With control values 0, 1, 2, 3 the spline runs from 1 at 0 to 2 at 1.
        GrmMath.Spline spline = new GrmMath.Spline(0, 1, 2, 3);
        assertEquals(1.0, spline.getValue(0), 1e-12);
        assertEquals(1.5, spline.getValue(0.5), 1e-12);
        assertEquals(2.0, spline.getValue(1), 1e-12);
    }

    @Test
    public void segmentsOnOneAnother() {
        // The codes seen here are 1 for the same segment either way round, 2 for the second inside
        // the first, 3 for the first inside the second, 0 for parallel and apart, and −100 for a
        // zero-length first segment.
        assertEquals(1, GrmMath.judgeOnLine(0, 0, 10, 0, 0, 0, 10, 0));
        assertEquals(1, GrmMath.judgeOnLine(0, 0, 10, 0, 10, 0, 0, 0));
        assertEquals(2, GrmMath.judgeOnLine(0, 0, 10, 0, 2, 0, 8, 0));
        assertEquals(3, GrmMath.judgeOnLine(2, 0, 8, 0, 0, 0, 10, 0));
        assertEquals(0, GrmMath.judgeOnLine(0, 0, 10, 0, 0, 5, 10, 5));
        assertEquals(-100, GrmMath.judgeOnLine(0, 0, 0, 0, 0, 5, 10, 5));
    }

    @Test
    public void lineCrossing() {
        RefDouble ax = new RefDouble(0), ay = new RefDouble(0), k1 = new RefDouble(0), k2 = new RefDouble(0);
        // The diagonals of a 4 by 4 square cross at (2,2), halfway along the second segment.
        assertEquals(0, GrmMath.lineLineCross(0, 0, 4, 4, 0, 4, 4, 0, ax, ay, k1, k2));
        assertEquals(2.0, ax.v, 1e-12);
        assertEquals(2.0, ay.v, 1e-12);
        assertEquals(0.5, k2.v, 1e-12);

        assertEquals(-1, GrmMath.lineLineCross(0, 0, 4, 0, 0, 1, 4, 1, ax, ay, k1, k2));

        // collinear and overlapping: segment 2 (-1,0)-(5,0) meets segment 1 at its start
        assertEquals(1, GrmMath.lineLineCross(1, 0, 4, 0, -1, 0, 5, 0, ax, ay, k1, k2));
        // k1 of 0 is the start of segment 1, and k2 is (1−(−1))/6 = 1/3 of the way along segment
        // 2.
        assertEquals(0.0, k1.v, 1e-12);
        assertEquals(1.0 / 3.0, k2.v, 1e-12);
        assertEquals(1.0, ax.v, 1e-12);
    }

    @Test
    public void labelPointLiesInsideTheArea() {
        double[] house = { 0, 0, 4, 0, 4, 3, 2, 5, 0, 3 };
        RefDouble px = new RefDouble(0), py = new RefDouble(0);
        assertTrue(GrmMath.getAreaPointORG(5, house, px, py));
        assertEquals(GrmMath.AreaInclude, GrmMath.isPointInsideArea(px.v, py.v, 5, house));
        // The input ring is left unchanged.
        assertArrayEquals(new double[] { 0, 0, 4, 0, 4, 3, 2, 5, 0, 3 }, house, 0);
        // With two points, the label point is their midpoint (2,1).
        assertTrue(GrmMath.getAreaPointORG(2, new double[] { 0, 0, 4, 2 }, px, py));
        assertEquals(2.0, px.v, 0);
        assertEquals(1.0, py.v, 0);
    }
}
