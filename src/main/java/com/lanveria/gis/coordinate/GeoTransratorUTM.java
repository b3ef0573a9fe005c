/*
 * Converts between geographic positions in seconds of arc and UTM-style metric coordinates on the
 * ellipsoid given by the GeodeticWGS84 constants, and back. The constructor derives the
 * eccentricity terms and meridian-arc coefficients once. convert feeds the latitude and the offset
 * from the zone's central meridian into the series in ll2xy. invert recovers the position in
 * utm2deg by repeatedly calling ll2xy and correcting the residual. The central meridian comes from
 * m_zone, so setZone must be called before converting; failures are caught, recorded in LastError
 * and reported as false.
 */
package com.lanveria.gis.coordinate;

class GeoTransratorUTM {
    public int getZone()
    {
        return m_zone;
    }

    /**
     * Not range-checked; the value goes straight into zone*6-183, so the default zone 0 gives a
     * central meridian of -183 degrees.
     */
    public void setZone(int value)
    {
        m_zone = value;
    }

    /**
     * Chooses which of x and y holds easting, for both convert and invert; the constructor sets it
     * true.
     */
    public void setSwapAxis(boolean value)
    {
        m_isSwapAxis = value;
    }

    public String LastError; ///< エラーメッセージ（失敗時）

    /**
     * Input is in seconds; ll2xy gets the latitude and the offset from the zone's central meridian
     * in radians, and the result takes the scale 0.9996 and the 500000 offset, as invert expects.
     * With m_isSwapAxis (the default), x is longitude/easting; otherwise x is latitude/northing.
     * On failure, p is left unchanged and LastError is set.
     */
    public boolean convert(P2D p)
    {
        try {
            if(m_ready) {
                double longtude = p.x;
                double latitude = p.y;
                P2D utm = new P2D(0, 0);
                longtude /= 3600.0;
                latitude /= 3600.0;
                // Example: zone 33 gives a central meridian of 15 degrees, so input (54000, 0)
                // seconds has dl = 0 and comes out as (500000, 0).
                double l0 = m_zone*6 - 183;
                if (m_isSwapAxis) {
                    ll2xy(latitude*m_rd, (longtude - l0)*m_rd, utm);
                    latitude = utm.x*0.9996;
                    longtude = utm.y*0.9996 + 500000.0;
                } else {
                    ll2xy(longtude*m_rd, (latitude - l0)*m_rd, utm);
                    latitude = utm.y*0.9996 + 500000.0;
                    longtude = utm.x*0.9996;
                }
                p.x = longtude;
                p.y = latitude;
                return true;
            }
        }
        catch(Exception ex) {
            LastError = ex.toString();
        }
        return false;
    }

    /**
     * Writes the input into utm first, so the result lands in that same object.
     */
    public boolean convert(double longtude, double latitude, P2D utm) {
        utm.x = longtude;
        utm.y = latitude;
        return convert(utm);
    }

    /**
     * Converts count interleaved pairs in place. An index beyond the array is caught, leaving
     * earlier pairs converted and returning false.
     */
    public boolean convert(int count, double[] points) {
        try {
            if(m_ready) {
                for (int n = 0; n < count; n++) {
                    P2D p = new P2D(points[n*2], points[n*2+1]);
                    convert(p);
                    points[n*2] = p.x;
                    points[n*2+1] = p.y;
                }
                return true;
            }
        }
        catch(Exception ex) {
            LastError = ex.toString();
        }
        return false;
    }

    /**
     * In the swapped case the y value goes first because utm2deg takes northing, then easting. bl
     * comes back as latitude and longitude in degrees and is scaled by 3600 to seconds.
     */
    public boolean invert(P2D p) {
        try {
            if(m_ready) {
                double utmX = p.x;
                double utmY = p.y;
                P2D bl = new P2D(0, 0);
                if (m_isSwapAxis) {
                    utm2deg(utmY, utmX, m_zone, bl);
                    utmY = bl.x * 3600.0;
                    utmX = bl.y * 3600.0;
                } else {
                    utm2deg(utmX, utmY, m_zone, bl);
                    utmX = bl.x * 3600.0;
                    utmY = bl.y * 3600.0;
                }
                p.x = utmX;
                p.y = utmY;
                return true;
            }
        }
        catch(Exception ex) {
            LastError = ex.toString();
        }
        return false;
    }

    public boolean invert(double utmX, double utmY, P2D p) {
        p.x = utmX;
        p.y = utmY;
        return invert(p);
    }

    /**
     * Same loop as the array convert, running invert on each pair.
     */
    public boolean invert(int count, double[] points) {
        try {
            if(m_ready) {
                for (int n = 0; n < count; n++) {
                    P2D p = new P2D(points[n*2], points[n*2+1]);
                    invert(p);
                    points[n*2] = p.x;
                    points[n*2+1] = p.y;
                }
                return true;
            }
        }
        catch(Exception ex) {
            LastError = ex.toString();
        }
        return false;
    }

    private int m_zone;
    /**
     * Ellipsoid terms set once by the constructor: semi-major axis, first and second eccentricity
     * squared, and powers of e2.
     */
    private double m_a;
    private double m_e2;
    private double m_ed2;
    private double m_e4;
    private double m_e6;
    private double m_e8;
    /**
     * Coefficients of the meridian-arc series evaluated by lom; m_cad also scales the first
     * latitude guess and each latitude correction in utm2deg.
     */
    private double m_cad;
    private double m_cbd;
    private double m_ccd;
    private double m_cdd;
    private double m_ced;
    private double m_f;
    private double m_rd;
    private boolean m_isSwapAxis;
    /**
     * Set true at the end of the constructor; every public conversion returns false while it is
     * false.
     */
    private boolean m_ready;

    public GeoTransratorUTM() {
        m_zone = 0;
        m_ready = false;
        m_isSwapAxis = true;
        LastError = "";
        m_a = GeoConsts.GeodeticWGS84_A;
        m_f = 1 / GeoConsts.GeodeticWGS84_F;
        // First eccentricity squared is 2f - f*f; the second eccentricity squared is e2/(1-e2).
        m_e2 = 2 * m_f - m_f*m_f;
        m_ed2 = m_e2/(1-m_e2);
        m_e4 = m_e2 * m_e2;
        m_e6 = m_e4 * m_e2;
        m_e8 = m_e6 * m_e2;
        m_cad = m_a * (1-m_e2) * (1+0.75*m_e2+0.703125f*m_e4+0.68359375f*m_e6+0.67291259765625*m_e8);
        m_cbd = m_a * (1-m_e2) * (3.0/4.0*m_e2+0.9375f*m_e4+1.025390625f*m_e6+1.07666015625*m_e8);
        m_ccd = m_a * (1-m_e2) * (15.0/64.0*m_e4+0.41015625f*m_e6+0.538330078125*m_e8);
        m_cdd = m_a * (1-m_e2) * (0.068359375*m_e6+0.15380859375*m_e8);
        m_ced = m_a * (1-m_e2) * (315.0/16384.0*m_e8);
        m_rd = Math.PI / 180.0;
        m_ready = true;
    }

    /**
     * Iterative inverse of ll2xy. The scale 0.9996 is removed and y loses its 500000 offset.
     * Corrections are refined until both sizes fall to eps (0.001 second in radians). The central
     * meridian is zn*6-183, e.g. zone 54 gives 141.
     */
    private void utm2deg(double x, double y, int zn, P2D bl)
    {
        double l0 = zn*6 - 183;
        double eps = m_rd*0.001/3600.0;

        double m0 = 0.9996;
        double d = x/m0;
        double d1 = (y-500000.0)/m0;
        double db = 1;
        double dl = 1;
        // Starting guess: latitude from arc length alone, and the longitude offset from the
        // easting divided by the parallel's radius N*cos b.
        double b = d/m_cad;
        double cb = Math.cos(b);
        double eta2 = m_ed2*cb*cb;
        // N, the prime-vertical radius of curvature, written as a/(1-f) over sqrt(1+eta2).
        double rn = m_a/(1-m_f)/Math.sqrt(1+eta2);
        double l = d1/rn/cb;
        while(Math.abs(db) > eps || Math.abs(dl) > eps)
        {
            P2D pd = new P2D(0, 0);
            ll2xy(b, l, pd);
            db = (d - pd.x)/m_cad;
            cb = Math.cos(b);
            eta2 = m_ed2*cb*cb;
            rn = m_a/(1-m_f)/Math.sqrt(1+eta2);
            dl = (d1-pd.y)/rn/cb;
            b += db;
            l += dl;
        }
        b = b/m_rd;
        l = l/m_rd + l0;
        bl.x = b;
        bl.y = l;
    }

    /**
     * Forward transverse-Mercator series without the 0.9996 scale or the 500000 offset. b is the
     * latitude and dl the offset from the central meridian, both in radians. p.x gets the meridian
     * arc plus terms in dl^2, dl^4 and dl^6, and p.y gets terms in dl, dl^3 and dl^5.
     */
    private void ll2xy(double b, double dl, P2D p)
    {
        double dl2 = dl*dl;
        double dl4 = dl2*dl2;
        double sb = Math.sin(b);
        double cb = Math.cos(b);
        double cb2 = cb*cb;
        double cb3 = cb*cb2;
        double cb5 = cb2*cb3;
        double tb2 = (sb*sb)/cb2;
        double tb4 = tb2*tb2;
        double eta2 = m_ed2*cb2;
        double rn = m_a/(1-m_f)/Math.sqrt(1+eta2);
        double x1 = lom(b);
        x1 += rn*sb*cb*dl2/2.0;
        x1 += rn*sb*cb3*(5.0 - tb2 + 9.0*eta2 + 4.0*eta2*eta2)*dl4/24.0;
        x1 += rn*sb*cb5*(61.0 - 58.0*tb2 + tb4)*dl4*dl2/720.0;
        double y1 = rn*cb*dl;
        y1 += rn*cb3*(1.0 - tb2 + eta2)*dl*dl2/6.0;
        y1 += rn*cb5*(5.0 - 18.0*tb2 + tb4)*dl*dl4/120.0;
        p.x = x1;
        p.y = y1;
    }

    /**
     * Meridian arc length from the equator to latitude b in radians, using the coefficients
     * precomputed in the constructor.
     */
    private double lom(double b)
    {
        return m_cad*b - m_cbd*Math.sin(2.0*b)/2.0 + m_ccd*Math.sin(4.0*b)/4.0 - m_cdd*Math.sin(6.0*b)/6.0 + m_ced*Math.sin(8.0*b)/8.0;
    }

}
