/*
 * Maps shapefile shape-type codes to constants and back; parseShapeTypes scans every constant and
 * returns Unknown (-1) for any code not listed.
 */
package com.lanveria.gis.dataconvert.shape;

///<summary>
/// シェイプタイプ（シェープファイル仕様のコード値）
///</summary>
public enum ShapeTypes
{
    Unknown(-1),
    NullShape(0),
    Point(1),
    PolyLine(3),
    Polygon(5);

    private int m_value;
    private ShapeTypes(int value)
    {
        m_value = value;
    }

    public int toInteger()
    {
        return m_value;
    }

    /**
     * コード値からシェイプタイプを得る。未知のコードは Unknown を返す。
     */
    public static ShapeTypes parseShapeTypes(int value)
    {
        for (ShapeTypes t : values())
        {
            if (t.m_value == value)
                return t;
        }
        return Unknown;
    }
}
