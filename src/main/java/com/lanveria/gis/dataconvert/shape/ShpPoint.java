/*
 * Holds a single X/Y point record. read lets ShapeEntity read the base part, then takes two
 * little-endian doubles for X and Y; write mirrors that, and getRecordContentsSize adds those 16
 * bytes to the base size. readBounds seeks straight to the coordinates of the record at a given
 * offset and returns the point as a zero-size rectangle without touching this object's fields.
 */
package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/*! シェープの点属性クラスです。 */
public class ShpPoint extends ShapeEntity {

    // ******************************************************************************
    // パブリック変数
    // ******************************************************************************

    public double X; //!< X軸座標値
    public double Y; //!< Y軸座標値

    // ******************************************************************************
    // コンストラクタ
    // ******************************************************************************

    public ShpPoint()
    {
        clear();
        ShapeType = ShapeTypes.Point;
    }

    // ******************************************************************************
    // プロパティ
    // ******************************************************************************

    //! データ本体のバイトサイズを取得します。
    public int getRecordContentsSize() {
        // Base part plus two 8-byte doubles, X then Y.
        return super.getBaseRecordContentsSize() + 8 * 2;
    }

    //! 図型データのバウンダリーを取得します。
    public double[] getBounds()
    {
        // A point's bounds are a zero-area rectangle {xmin, ymin, xmax, ymax} with both corners at
        // the point.
        return new double[]{ X, Y, X, Y };
    }

    // ******************************************************************************
    // 消去メソッド
    // ******************************************************************************

    //! データ本体を消去します。
    public void clear()
    {
        super.clearBase();
        X = Y = 0;
    }

    // ******************************************************************************
    // 読み込みメソッド
    // ******************************************************************************

    //! ファイルからデータを読み込みます。
    public int read(int offset, PlatformRandomAccessFile r) throws IOException
    {
        // Coordinates are read only when the base read succeeded and reported a Point type;
        // otherwise X and Y keep their previous values while rtn is still returned.
        int rtn = super.readBase(offset, r);
        if (rtn >= 0 && ShapeType == ShapeTypes.Point)
        {
            FileChannel channel = r.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate(16);
            // Continues from the channel position left by readBase, so the base read must end
            // exactly at the X value.
            channel.read(byteBuffer);
            byteBuffer.clear();
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            X = byteBuffer.getDouble(0);
            Y = byteBuffer.getDouble(8);
        }
        return rtn;
    }

    /**
     * Unlike read, this leaves X, Y and ShapeType unchanged and returns 0 on success.
     */
    public int readBounds(int offset, PlatformRandomAccessFile r, double[] bounds)
            throws IOException
    {
        int rtn = 0;
        // Seeks to the absolute offset offset + m_baseDataSize, which must be where the X value
        // starts.
        r.seek(offset + m_baseDataSize); // Position move
        // At or past end of file, returns -1 and leaves bounds untouched.
        if (r.getFilePointer() >= r.length()) return -1;

        FileChannel channel = r.getChannel();
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);
        channel.read(byteBuffer);
        byteBuffer.clear();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Fills bounds as {x, y, x, y} so it has the same layout as getBounds().
        bounds[0] = byteBuffer.getDouble(0);
        bounds[2] = bounds[0];
        bounds[1] = byteBuffer.getDouble(8);
        bounds[3] = bounds[1];
        return rtn;
    }

    // ******************************************************************************
    // 書き込みメソッド
    // ******************************************************************************

    //! ファイルにデータを書き込みます。
    public int write(PlatformRandomAccessFile w) throws IOException
    {
        int rtn = super.writeBase(w);
        if (rtn >= 0)
        {
            // The doubles follow the base part in the order read expects: X, then Y.
            w.writeDouble(X);
            w.writeDouble(Y);
        }
        return rtn;
    }
}
