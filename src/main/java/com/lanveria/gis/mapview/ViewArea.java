package com.lanveria.gis.mapview;

/**
 * 地図表示領域 / 縮尺 / 回転情報
 */
public class ViewArea {
    /**
     * X座標
     */
    public double X = 0;

    /**
     * Y座標
     */
    public double Y = 0;

    /**
     * 地図縮尺
     */
    public double Scale = 1;

    /**
     * 回転角度
     */
    public double Angle = 0;

    /**
     * ズームレベル
     */
    public int ZoomLevel = 0;

    /**
     * 表示領域インスタンスを生成します。
     */
    public ViewArea() {

    }

    /**
     * 表示領域インスタンスを複製します。
     *
     * @param src 表示領域
     */
    public ViewArea(ViewArea src) {
        copy(src);
    }

    /**
     * 同一表示領域判定
     *
     * @param v 判定対象表示領域
     * @return true(一致) / false(不一致)
     */
    public boolean isSameArea(ViewArea v) {
        // ZoomLevel is not compared. Doubles must match exactly.
        return (X == v.X && Y == v.Y && Scale == v.Scale && Angle == v.Angle);
    }

    /**
     * 複製します。
     *
     * @param src 表示領域
     */
    public void copy(ViewArea src) {
        //プロパティ複製
        X = src.X;
        Y = src.Y;
        Scale = src.Scale;
        Angle = src.Angle;
        ZoomLevel = src.ZoomLevel;
    }

    @Override
    public ViewArea clone() {
        // A new instance is built through the copy constructor; super.clone is not used.
        return new ViewArea(this);
    }
}
