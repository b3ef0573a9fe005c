/*
 * Represents a record with no geometry: size, reading, clearing and writing all defer to the
 * ShapeEntity base methods, so only the base part of a record is handled. getBounds yields null
 * and readBounds reads nothing, which callers collecting extents must allow for.
 */
package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.IOException;

/*! シェープのヌル図型属性クラスです。 */
public class ShpNullShape extends ShapeEntity {

    // ******************************************************************************
    // コンストラクタ
    // ******************************************************************************

    public ShpNullShape()
    {
        // clear() runs first and ShapeType is assigned afterwards, so the type is the last value
        // set.
        clear();
        ShapeType = ShapeTypes.NullShape;
    }

    // ******************************************************************************
    // プロパティ
    // ******************************************************************************

    //! データ本体のバイトサイズを取得します。
    public int getRecordContentsSize() {
        // No geometry bytes follow the base part, so the size is the base size alone.
        return super.getBaseRecordContentsSize();
    }

    //! 図型データのバウンダリーを取得します。
    public double[] getBounds() { return null; }

    // ******************************************************************************
    // 消去メソッド
    // ******************************************************************************

    //! データ本体を消去します。
    public void clear()
    {
        super.clearBase();
    }

    // ******************************************************************************
    // 読み込みメソッド
    // ******************************************************************************

    //! ファイルからデータを読み込みます。
    public int read(int offset, PlatformRandomAccessFile r) throws IOException
    {
        // Whatever readBase returns, including a negative result, is passed through unchanged.
        return super.readBase(offset, r);
    }

    /**
     * Reads nothing and leaves bounds unchanged, but returns 0 so callers still see success.
     */
    public int readBounds(int offset, PlatformRandomAccessFile r, double[] bounds)
    {
        return 0;
    }

    // ******************************************************************************
    // 書き込みメソッド
    // ******************************************************************************

    //! ファイルにデータを書き込みます。
    public int write(PlatformRandomAccessFile w) throws IOException
    {
        // Writes only the base part of the record.
        return super.writeBase(w);
    }
}
