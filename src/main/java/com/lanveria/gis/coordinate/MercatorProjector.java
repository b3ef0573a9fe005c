package com.lanveria.gis.coordinate;

import com.lanveria.gis.RefDouble;

/**
 * メルカトル図法.
 */
public class MercatorProjector
{
    /**
     * The Mercator y diverges at ±90°, so latitudes are clamped to ±85°.
     */
    private final double LatitudeMax = 85.0;

    /**
     * m_earthRound and m_meterParLonDegree are initialized before this body runs. y at 85° maps to
     * half of m_earthRound, so both axes span ±20,000,000 m.
     */
    public MercatorProjector() {
        final double latitudeMax = LatitudeMax / 180.0 * Math.PI;
        final double sinLatitude = Math.sin(latitudeMax);
        m_yMax = 0.5 * Math.log((1.0 + sinLatitude) / (1.0 - sinLatitude));
        m_meterParLatValue = m_earthRound / 2.0 / m_yMax;
    }

    /**
     * 真円率（≒縮尺率）を取得する.
     * @param latitude 秒角度
     * @return 真円率
     */
    public double getRoundRate(double latitude) {
        // Example: 216000 seconds is 60°, which gives 0.5.
        final double lat = latitude / 3600.0;
        return Math.cos(Math.PI * lat / 180.0);
    }

    /**
     * 秒角度を平面座標に変換する.
     * @param x longtude(経度)
     * @param y latitude(緯度)
     * @return true:成功
     */
    public boolean convert(RefDouble x, RefDouble y) {
        // Example: 648000 seconds is 180°, which gives 20,000,000 m.
        double longtude = x.v / 3600.0;
        x.v = m_meterParLonDegree * longtude;

        double latitude = y.v / 3600.0;
        if(latitude > LatitudeMax) latitude = LatitudeMax;
        if(latitude < -LatitudeMax) latitude = -LatitudeMax;
        final double latitudeMax = Math.PI * latitude / 180.0;
        final double sinLatitude = Math.sin(latitudeMax);
        y.v = 0.5 * Math.log((1.0 + sinLatitude) / (1.0 - sinLatitude));

        y.v *= m_meterParLatValue;

        return true;
    }

    /**
     * 秒角度を平面座標に変換する.
     * @param srcX longtude(経度)
     * @param srcY latitude(緯度)
     * @param dstX converted X(変換後X)
     * @param dstY converted Y(変換後Y)
     * @return true:成功
     */
    @Deprecated
    public boolean convert(double srcX, double srcY, RefDouble dstX, RefDouble dstY) {
        dstX.v = srcX;
        dstY.v = srcY;
        return convert(dstX, dstY);
    }

    /**
     * 秒角度を平面座標に変換する.
     * {丸々変換なので、変換後座標が変数{@code points}と渡しと異なる物に成るのに注意。}
     *
     * @param points [in]座標=[lon, lat, lon, lat, ...], [out]変換後座標=[meter-x, meter-y, meter-x, meter-y, ...]
     * @return true:成功
     */
    @Deprecated
    public boolean convert(double[] points) {
        return convert(points, points.length/2);
    }

    /**
     * 秒角度群を平面座標群に変換する.
     * <p>{丸々変換なので、変換後座標が変数{@code points}と渡しと異なる物に成るのに注意。}</p>
     *
     * @param points [in]座標群=[lon, lat, lon, lat, ...], [out]変換後座標群=[meter-x, meter-y, meter-x, meter-y, ...]
     * @param count 点の数
     * @return true:成功
     */
    public boolean convert(double[] points, int count) {
        // Stops at the first failure, leaving earlier points converted.
        RefDouble x = new RefDouble(0), y = new RefDouble(0);
        for (int n = 0; n < count; n++) {
            x.v = points[n*2];
            y.v = points[n*2+1];
            if(!convert(x, y))
                return false;
            points[n*2] = x.v;
            points[n*2+1] = y.v;
        }
        return true;
    }

    /**
     * 逆変換。平面座標を秒角度に変換する.
     * @param x converted-x(変換後X)
     * @param y converted-y(変換後Y)
     * @return true:成功
     */
    public boolean invert(RefDouble x, RefDouble y) {
        // asin(tanh(y)) inverts 0.5*ln((1+s)/(1-s)). No clamp is applied, so |y| above 20,000,000
        // m gives a latitude beyond 85°.
        x.v /= m_meterParLonDegree;
        x.v *= 3600.0;

        y.v /= m_meterParLatValue;
        y.v = Math.asin(Math.tanh(y.v));
        y.v = y.v * 180.0 / Math.PI;

        y.v *= 3600.0;

        return true;
    }

    /**
     * 逆変換。平面座標を秒角度に変換する.
     * @param dstX converted-x(変換後X)
     * @param dstY converted-y(変換後Y)
     * @param srcX longtude(経度)
     * @param srcY latitude(緯度)
     * @return true:成功
     */
    @Deprecated
    public boolean invert(double dstX, double dstY, RefDouble srcX, RefDouble srcY) {
        srcX.v = dstX;
        srcY.v = dstY;
        return invert(srcX, srcY);
    }

    /**
     * 逆変換。倎数平面座標を秒角度群に変換する.
     * {丸々変換なので、変換後座標が変数{@code points}と渡しと異なる物に成るのに注意。}
     *
     * @param points [in]変換後座標群=[meter-x, meter-y, meter-x, meter-y, ...], [out]座標群=[lon, lat, lon, lat, ...],
     * @return true:成功
     */
    @Deprecated
    public boolean invert(double[] points) {
        return invert(points, points.length/2);
    }

    /**
     * 逆変換。倎数平面座標群を秒角度群に変換する.
     * {丸々変換なので、変換後座標が変数{@code points}と渡しと異なる物に成るのに注意。}
     *
     * @param points [in]変換後座標群=[meter-x, meter-y, meter-x, meter-y, ...], [out]座標群=[lon, lat, lon, lat, ...],
     * @param count 変換元点群点数
     * @return true:成功
     */
    public boolean invert(double[] points, int count) {
        RefDouble x = new RefDouble(0), y = new RefDouble(0);
        for (int n = 0; n < count; n++) {
            x.v = points[n*2];
            y.v = points[n*2+1];
            if(!invert(x, y))
                return false;
            points[n*2] = x.v;
            points[n*2+1] = y.v;
        }
        return true;
    }

    private final double m_earthRound = 40000000.0;
    private final double m_meterParLonDegree = m_earthRound / 360.0;
    private final double m_yMax;
    private final double m_meterParLatValue;
}
