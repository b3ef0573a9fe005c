/*
 * Holds one measured point: its X/Y position, direction, slope and two measured distances, plus a
 * time taken at construction or copied from another point. A static Declination value is shared by
 * every point rather than stored in each one. copy, the copy constructor and clone all give an
 * independent object, including a separate Date.
 */
package com.lanveria.gis.dataconvert.shape;

import java.util.Date;

/*! 計測点情報を格納するクラスです。 */
public class SurveyPoint {

    // **************************************************************************
    // パブリック変数
    // **************************************************************************

    public double X;        //!< X軸座標
    /**
     * SurveyPointLogWriter divides X and Y by 3600 to get degrees, so it treats both as
     * arc-seconds.
     */
    public double Y;        //!< Y軸座標

    public double Direction;//!< 平面方向角
    public double Slope;    //!< 土測点標高角

    public double Distance; //!< 傾斜測定距離
    public double DistH;    //!< 水平測定距離

    /**
     * Set to the construction time by the two value constructors; copy replaces it with a new Date
     * holding src's time.
     */
    public Date Time;       //!< システム時刻

    // ******************************************************************************
    // スタティック変数
    // ******************************************************************************

    public static double Declination = 0.0; //!< 磁石偏角

    // ******************************************************************************
    // コンストラクタ
    // ******************************************************************************

    public SurveyPoint()
    {
        X = Y = 0;
        Direction = Slope = Distance = DistH = 0;
        Time = new Date();
    }

    public SurveyPoint(double x, double y)
    {
        X = x;
        Y = y;
        Direction = Slope = Distance = DistH = 0;
        Time = new Date();
    }

    public SurveyPoint(SurveyPoint src)
    {
        // src and src.Time must not be null, since copy reads the time through src.Time.
        copy(src);
    }

    // ******************************************************************************
    // 複製メソッド
    // ******************************************************************************

    public void copy(SurveyPoint src)
    {
        X = src.X;
        Y = src.Y;

        Direction = src.Direction;
        Slope = src.Slope;

        Distance = src.Distance;
        DistH = src.DistH;

        // A fresh Date keeps the two points from sharing one mutable time object.
        Time = new Date(src.Time.getTime());
    }

    // ******************************************************************************
    // 複製メソッド
    // ******************************************************************************

    @Override
    public SurveyPoint clone()
    {
        // Goes through the copy constructor rather than Object.clone, so no Cloneable support is
        // needed.
        return new SurveyPoint(this);
    }

    // ********************************************************************************
    // プロパティ
    // ********************************************************************************

    //! システム時刻を取得します。
    public Date getSysTime(){return Time;}
}
