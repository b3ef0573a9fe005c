/*
 * Converts point coordinates from one coordinate system to another, each built from a GeoCoord
 * description. Every constructor turns both descriptions into GeoCoordinate objects with
 * createCoord, records their units, then calls setupParams, which picks a Converter for the pair
 * of coordinate types and derives the two unit rates. Each convert call scales the input by the
 * source rate, optionally swaps axes, runs the Converter, optionally swaps again and divides by
 * the destination rate. If no Converter is chosen, or createCoord cannot map a description,
 * m_cnvFunc stays null and every convert returns false. Axis swapping stays off until
 * setAxisSwap(true) is called.
 */
package com.lanveria.gis.coordinate;

import com.lanveria.gis.RefDouble;
import com.lanveria.gis.Units;

public class GeoTransrator
{
    /**
     * The origin x0, y0 goes to the source side only, and createCoord uses it only for Japan19W or
     * Japan19J with Zone 0.
     */
    public GeoTransrator(GeoCoord src, double x0, double y0, GeoCoord dst)
    {
        m_srcCoord = createCoord(src, x0, y0);
        m_dstCoord = createCoord(dst);
        m_srcUnit = src.CoordUnit;
        m_dstUnit = dst.CoordUnit;
        setupParams();
    }

    public GeoTransrator(GeoCoord srcCoord, GeoCoord dstCoord)
    {
        m_srcCoord = createCoord(srcCoord);
        m_dstCoord = createCoord(dstCoord);
        m_srcUnit = srcCoord.CoordUnit;
        m_dstUnit = dstCoord.CoordUnit;
        setupParams();
    }

    /**
     * Same as the first constructor, but the origin x0, y0 applies to the destination side.
     */
    public GeoTransrator(GeoCoord src, GeoCoord dst, double x0, double y0)
    {
        m_srcCoord = createCoord(src);
        m_dstCoord = createCoord(dst, x0, y0);
        m_srcUnit = src.CoordUnit;
        m_dstUnit = dst.CoordUnit;
        setupParams();
    }

    /**
     * Builds the reverse transform from the same GeoCoordinate references, with source and
     * destination units exchanged. setupParams re-derives the rates and the Converter for the
     * reversed pair. The axis-swap setting is reapplied afterwards because setupParams does not
     * touch it.
     */
    public GeoTransrator getInverter()
    {
        GeoTransrator tr = new GeoTransrator();
        tr.m_srcCoord = m_dstCoord;
        tr.m_dstCoord = m_srcCoord;
        tr.m_srcUnit = m_dstUnit;
        tr.m_dstUnit = m_srcUnit;
        tr.setupParams();
        tr.setAxisSwap(m_axisSwap);
        return tr;
    }

    /**
     * Both flags are cleared first, so false turns swapping off on each side. With true, each side
     * swaps only if its own GeoCoordinate reports isAxisSwap(). Needs both coordinates non-null.
     */
    public void setAxisSwap(boolean value) {
        m_axisSwap = value;
        m_dstSwap = false;
        m_srcSwap = false;
        if(m_axisSwap) {
            m_srcSwap = m_srcCoord.isAxisSwap();
            m_dstSwap = m_dstCoord.isAxisSwap();
        }
    }

    /**
     * Converts x and y in place. Example with no swapping, source rate 2 and destination rate 4:
     * (3, 5) becomes (6, 10) before the Converter, and an unchanged Converter result comes back as
     * (1.5, 2.5). An exception gives false, possibly after x and y were already scaled or swapped.
     */
    public boolean convert(RefDouble x, RefDouble y) {
        try {
            if(m_cnvFunc != null) {
                if(m_srcRate != 1.0) {
                    x.v *= m_srcRate;
                    y.v *= m_srcRate;
                }
                if(m_srcSwap) {
                    double tmp = x.v;
                    x.v = y.v;
                    y.v = tmp;
                }
                P2D p = new P2D(x.v, y.v);
                m_cnvFunc.convert(m_srcCoord, m_dstCoord, p);
                x.v = p.x;
                y.v = p.y;
                if(m_dstSwap) {
                    double tmp = x.v;
                    x.v = y.v;
                    y.v = tmp;
                }
                if(m_dstRate != 1.0) {
                    x.v /= m_dstRate;
                    y.v /= m_dstRate;
                }
                return true;
            }
        }
        catch(Exception e) {
        }
        return false;
    }

    /**
     * Point count is points.length/2, so for a length of 5 two pairs are converted and the last
     * element is left as is.
     */
    public boolean convert(double[] points)
    {
       return convert(points, points.length/2);
    }

    /**
     * Points are interleaved x, y pairs overwritten in place, so the array needs at least
     * 2*pointCount elements. If a point throws, the pairs before it stay converted and the method
     * returns false.
     */
    public boolean convert(double[] points, int pointCount)
    {
        try {
            if(m_cnvFunc != null) {
                P2D p = new P2D(0,0);
                for (int n = 0; n < pointCount; n++) {
                    p.x = points[n*2];
                    p.y = points[n*2+1];
                    if(m_srcRate != 1.0) {
                        p.x *= m_srcRate;
                        p.y *= m_srcRate;
                    }
                    if(m_srcSwap) {
                        double tmp = p.x;
                        p.x = p.y;
                        p.y = tmp;
                    }
                    m_cnvFunc.convert(m_srcCoord, m_dstCoord, p);
                    if(m_dstSwap) {
                        double tmp = p.x;
                        p.x = p.y;
                        p.y = tmp;
                    }
                    if(m_dstRate != 1.0) {
                        p.x /= m_dstRate;
                        p.y /= m_dstRate;
                    }
                    points[n*2] = p.x;
                    points[n*2+1] = p.y;
                }
                return true;
            }
        }
        catch(Exception e) {
        }
        return false;
    }

    /**
     * Copies the source values into dstX and dstY and converts those in place; srcX and srcY are
     * untouched.
     */
    public boolean convert(double srcX, double srcY, RefDouble dstX, RefDouble dstY) {
        dstX.v = srcX;
        dstY.v = srcY;
        return convert(dstX, dstY);
    }

    private boolean m_axisSwap = false;
    /**
     * Set by setupParams: inputs are multiplied by m_srcRate and outputs divided by m_dstRate, and
     * a rate of exactly 1.0 skips that step.
     */
    private double m_srcRate = 1.0;
    private double m_dstRate = 1.0;
    private GeoCoordinate m_srcCoord = null;
    private GeoCoordinate m_dstCoord = null;
    /**
     * Chosen by setupParams; null means the pair has no Converter and convert returns false.
     */
    private Converter m_cnvFunc = null;
    private boolean m_srcSwap = false;
    private boolean m_dstSwap = false;
    private Units m_srcUnit;
    private Units m_dstUnit;

    /**
     * Leaves every field at its default; getInverter fills the coordinates and units before
     * calling setupParams.
     */
    private GeoTransrator() {
    }

    /**
     * The base converter leaves the point unchanged. ConvertThrough relies on this when both sides
     * share one geographic GeoCoord.
     */
    private class Converter
    {
        public void convert(GeoCoordinate src, GeoCoordinate dst, P2D p) {
        }
    }

    /**
     * Inherits the unchanged pass-through, so only scaling and axis swapping apply.
     */
    private class ConvertThrough extends Converter {
    }

    /**
     * Reads the outer m_srcCoord and m_dstCoord rather than its src and dst parameters.
     */
    private class ConvertGeoToGeo extends Converter {

        public void convert(GeoCoordinate src, GeoCoordinate dst, P2D p)
        {
            GeoCoordinate sc = m_srcCoord;
            GeoCoordinate dc = m_dstCoord;

            // If possible, try to convert on same GeoCoord model.
            if(!dc.cnvOnSameGeoCoord(sc, p)) {
                // Fallback through a 3D point: the source position becomes a P3D, is moved onto
                // the destination model by cnvOn3D, then is turned back into 2D in p.
                P3D v = new P3D(0,0,0);
                sc.cnvTo3D(p.x, p.y, v);
                dc.cnvOn3D(sc, v);
                dc.cnvFrom3D(v.x, v.y, v.z, p);
            }
        }
    }


    /**
     * Runs the geographic step first, then projects onto the destination plane. dst must be a
     * GeoCoordPlane, or the cast throws and convert returns false.
     */
    private class ConvertGeoToPlane extends Converter {

        private ConvertGeoToGeo m_cnv;

        private ConvertGeoToPlane() {
            m_cnv = new ConvertGeoToGeo();
        }

        public void convert(GeoCoordinate src, GeoCoordinate dst, P2D p)
        {
            m_cnv.convert(src, dst, p);
            GeoCoordPlane dc = (GeoCoordPlane)dst;
            dc.cnvFromGeo(p.x, p.y, p);
        }
    }

    /**
     * Unprojects from the source plane into geographic values in p, then runs the geographic step.
     */
    private class ConvertPlaneToGeo extends Converter {

        private ConvertGeoToGeo m_cnv;

        private ConvertPlaneToGeo() {
            m_cnv = new ConvertGeoToGeo();
        }

        public void convert(GeoCoordinate src, GeoCoordinate dst, P2D p)
        {
            GeoCoordPlane sc = (GeoCoordPlane)src;
            sc.cnvToGeo(p.x, p.y, p);
            m_cnv.convert(src, dst, p);
        }
    }

    private class ConvertPlaneToPlane extends Converter {

        private ConvertGeoToGeo m_cnv;

        private ConvertPlaneToPlane() {
            m_cnv = new ConvertGeoToGeo();
        }

        public void convert(GeoCoordinate src, GeoCoordinate dst, P2D p)
        {
            // Goes from plane to geographic, through the geographic step, then from geographic to
            // plane, all in p; both sides must be GeoCoordPlane.
            GeoCoordPlane sc = (GeoCoordPlane)m_srcCoord;
            sc.cnvToGeo(p.x, p.y, p);
            m_cnv.convert(src, dst, p);
            GeoCoordPlane dc = (GeoCoordPlane)m_dstCoord;
            dc.cnvFromGeo(p.x, p.y, p);
        }
    }

    /**
     * Does nothing unless both coordinates exist, so a null from createCoord leaves m_cnvFunc null
     * and the rates at 1.0.
     */
    private void setupParams() {
        if(m_srcCoord != null && m_dstCoord != null) {
            // Cleared first, so a pair matching no branch below ends without a Converter.
            m_cnvFunc = null;

            // Each side's rate comes from Units.getRateToMeter when its coordinate reports
            // isAxisSwap(), otherwise from Units.getRateToSecond, using that side's unit.
            m_srcRate = m_srcCoord.isAxisSwap() ? Units.getRateToMeter(m_srcUnit) : Units.getRateToSecond(m_srcUnit);
            m_dstRate = m_dstCoord.isAxisSwap() ? Units.getRateToMeter(m_dstUnit) : Units.getRateToSecond(m_dstUnit);

            // A shared geographic GeoCoord means no datum or projection work, only scaling and swapping.
            if(m_srcCoord.GeoCoord == m_dstCoord.GeoCoord && m_srcCoord.CoordType == GeoCoordinate.CoordTypes.Geo) {
                m_cnvFunc = new ConvertThrough();
            }
            else if(m_srcCoord.CoordType == GeoCoordinate.CoordTypes.Geo) {
                if (m_dstCoord.CoordType == GeoCoordinate.CoordTypes.Geo) {
                    m_cnvFunc = new ConvertGeoToGeo();
                } else if (m_dstCoord.CoordType == GeoCoordinate.CoordTypes.Plane) {
                    m_cnvFunc = new ConvertGeoToPlane();
                } else if (m_dstCoord.CoordType == GeoCoordinate.CoordTypes.Cubic) {
                }
            }
            else if(m_srcCoord.CoordType == GeoCoordinate.CoordTypes.Plane) {
                if (m_dstCoord.CoordType == GeoCoordinate.CoordTypes.Geo) {
                    m_cnvFunc = new ConvertPlaneToGeo();
                } else if (m_dstCoord.CoordType == GeoCoordinate.CoordTypes.Plane) {
                    m_cnvFunc = new ConvertPlaneToPlane();
                } else if (m_dstCoord.CoordType == GeoCoordinate.CoordTypes.Cubic) {
                }
            }
        }
    }

    /**
     * Maps the description's type to a GeoCoordinate. Zone is passed only for Japan19W, Japan19J
     * and UTM, and any unlisted type returns null.
     */
    private GeoCoordinate createCoord(GeoCoord coord) {
        GeoCoordinate c = null;
        switch(coord.CoordType) {
            default:
                break;

            case Japan19W:
                c = new GeoCoordJp19W(coord.Zone);
                break;

            case Japan19J:
                c = new GeoCoordJp19J(coord.Zone);
                break;

            case TokyoDatum:
                c = new GeoCoordJapan();
                break;


            case WorldJGD2000:
                c = new GeoCoordWorld();
                break;

            case WGS84:
                c = new GeoCoordWGS84();
                break;

            case UTM:
                c = new GeoCoordUTM(coord.Zone);
                break;

            case GTM:
                c = new GeoCoordGTM();
                break;
        }
        return c;
    }

    /**
     * Like createCoord(GeoCoord), except that Japan19W or Japan19J with Zone 0 is built from the
     * origin x0, y0. For example, Japan19W with Zone 9 gives GeoCoordJp19W(9) and ignores x0 and
     * y0.
     */
    private GeoCoordinate createCoord(GeoCoord coord, double x0, double y0) {
        GeoCoordinate c;
        if(coord.CoordType == GeoCoordTypes.Japan19W && coord.Zone == 0) {
            c = new GeoCoordJp19W(x0, y0);
        }
        else if(coord.CoordType == GeoCoordTypes.Japan19J && coord.Zone == 0) {
            c = new GeoCoordJp19J(x0, y0);
        }
        else {
            c = null;
            switch(coord.CoordType) {
                default:
                    break;

                case Japan19W:
                    c = new GeoCoordJp19W(coord.Zone);
                    break;

                case Japan19J:
                    c = new GeoCoordJp19J(coord.Zone);
                    break;

                case TokyoDatum:
                    c = new GeoCoordJapan();
                    break;


                case WorldJGD2000:
                    c = new GeoCoordWorld();
                    break;

                case WGS84:
                    c = new GeoCoordWGS84();
                    break;

                case UTM:
                    c = new GeoCoordUTM(coord.Zone);
                    break;

                case GTM:
                    c = new GeoCoordGTM();
                    break;
            }
        }
        return c;
    }
}
