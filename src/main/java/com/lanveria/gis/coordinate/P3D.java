/*
 * Mutable x, y, z triple; ConvertGeoToGeo uses it between cnvTo3D and cnvFrom3D.
 */
package com.lanveria.gis.coordinate;

class P3D
{
    public double x = 0.0;
    public double y = 0.0;
    public double z = 0.0;

    public P3D(double x0, double y0, double z0) {
        x = x0;
        y = y0;
        z = z0;
    }
}
