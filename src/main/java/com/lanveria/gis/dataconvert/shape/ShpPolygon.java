/*
 * A polygon record: it keeps all of ShpPolyLine's storage, reading, writing and sizing, and only
 * changes ShapeType after the base constructor has cleared the object.
 */
package com.lanveria.gis.dataconvert.shape;

/*! シェープのポリゴン属性クラスです。 */
public class ShpPolygon extends ShpPolyLine {

    // ******************************************************************************
    // コンストラクタ
    // ******************************************************************************

    public ShpPolygon()
    {
        ShapeType = ShapeTypes.Polygon;
    }
}
