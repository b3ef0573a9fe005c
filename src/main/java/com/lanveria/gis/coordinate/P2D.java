/*
 * Mutable x/y pair that the converters read and overwrite in place.
 */
package com.lanveria.gis.coordinate;

class P2D
{
    public double x;
    public double y;

    public P2D(double x0, double y0) {
        x = x0;
        y = y0;
    }
}
