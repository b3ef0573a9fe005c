/*
 * Holds the 100-byte header at the start of a .shp file: file code, five reserved ints, file
 * length, version, shape type and X/Y/Z/M extents. read pulls the whole header through the file's
 * channel, decoding the first seven ints big-endian and the rest little-endian. write emits the
 * same fields in the same order, and both methods then record in DataHead the file position where
 * records begin. Writers build up the XY extent record by record with addBounds, and copy and
 * clone duplicate every field.
 */
package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class ShpFileHeader {

    // ******************************************************************************
    // パブリック変数
    // ******************************************************************************

    public int FileCode;
    public int Reserve1;
    public int Reserve2;
    public int Reserve3;
    public int Reserve4;
    public int Reserve5;
    /**
     * read and write copy this value as it is; nothing in this class computes it from the records.
     */
    public int FileSize;    // ファイルサイズ （Word値）
    public int Version;     // バージョン
    public ShapeTypes ShapeType;
    public double Xmin;     // Xの最小値
    public double Ymin;     // Yの最小値
    public double Xmax;     // Xの最大値
    public double Ymax;     // Yの最大値
    public double Zmin;     // Zの最小値
    public double Zmax;     // Zの最大値
    public double Mmin;     // Mの最小値
    public double Mmax;     // Mの最大値

    /**
     * Set only by read and write, from the file pointer once the header bytes are handled, so it
     * is 100 when the header starts at offset 0 and all 100 bytes were transferred.
     */
    public long DataHead;   // 最初のレコードの位置（ヘッダの終わりの位置）

    // ******************************************************************************
    // コンストラクタ
    // ******************************************************************************

    public ShpFileHeader()
    {
        // These assignments are overwritten at once by clear(), which sets the real defaults
        // (FileCode 9994, Version 1000).
        FileCode = 0;
        FileSize = 0;
        Version = 0;
        ShapeType = ShapeTypes.Unknown;
        DataHead = 0;
        clear();
    }

    // ******************************************************************************
    // 消去メソッド
    // ******************************************************************************

    public void clear()
    {
        FileCode = 0x270a; //9994
        Reserve5 = 0;
        Reserve4 = 0;
        Reserve3 = 0;
        Reserve2 = 0;
        Reserve1 = 0;
        FileSize = 0;
        // 1000 is the version value that write emits; read takes whatever the file holds without
        // checking it.
        Version = 1000;
        ShapeType = ShapeTypes.Unknown;
        Xmax = Ymax = Xmin = Ymin = 0.0;
        Mmax = Mmin = 0.0;
        Zmax = Zmin = 0.0;
        DataHead = 0;
    }

    /**
     * Widens Xmin..Ymax to take in rect {xmin, ymin, xmax, ymax}. The first record sets the
     * extent; later records only widen it.
     */
    public void addBounds(boolean isFirst, double[] rect)
    {
        // Pass isFirst true for the first record, or the 0.0 extent left by clear() would be
        // merged in; e.g. first {1,2,3,4} then {0,5,2,6} gives {0,2,3,6}. rect needs at least four
        // entries.
        if (isFirst) {
            Xmin = rect[0];
            Ymin = rect[1];
            Xmax = rect[2];
            Ymax = rect[3];
        } else {
            Xmin = Math.min(Xmin, rect[0]);
            Ymin = Math.min(Ymin, rect[1]);
            Xmax = Math.max(Xmax, rect[2]);
            Ymax = Math.max(Ymax, rect[3]);
        }
    }

    // ******************************************************************************
    // 複写メソッド
    // ******************************************************************************

    public void copy(ShpFileHeader src)
    {
        // Every field is a primitive or an enum constant, so the copy shares no mutable state with
        // src.
        this.FileCode = src.FileCode;
        this.Reserve1 = src.Reserve1;
        this.Reserve2 = src.Reserve2;
        this.Reserve3 = src.Reserve3;
        this.Reserve4 = src.Reserve4;
        this.Reserve5 = src.Reserve5;
        this.FileSize = src.FileSize;
        this.Version  = src.Version;
        this.ShapeType = src.ShapeType;
        this.Xmin = src.Xmin;
        this.Ymin = src.Ymin;
        this.Xmax = src.Xmax;
        this.Ymax = src.Ymax;
        this.Zmin = src.Zmin;
        this.Zmax = src.Zmax;
        this.Mmin = src.Mmin;
        this.Mmax = src.Mmax;
        this.DataHead = src.DataHead;
    }

    // ******************************************************************************
    // 複製メソッド
    // ******************************************************************************

    @Override
    public ShpFileHeader clone()
    {
        // Builds through the constructor and copy rather than Object.clone, so no
        // CloneNotSupportedException can arise even though the class does not declare Cloneable.
        ShpFileHeader dst = new ShpFileHeader();
        dst.copy(this);
        return dst;
    }

    // ******************************************************************************
    // 読み込みメソッド
    // ******************************************************************************

    public boolean read(PlatformRandomAccessFile r) throws IOException
    {
        FileChannel channel = r.getChannel();
        ByteBuffer byteBuffer = ByteBuffer.allocate(100);
        // A single channel read; if fewer than 100 bytes remain, the rest of the buffer stays
        // zero, those fields decode as zero, and read still returns true.
        channel.read(byteBuffer);
        byteBuffer.clear();  // bufferの位置を先頭に戻す

        // Absolute getInt/getDouble calls ignore the buffer position, and a new buffer starts
        // big-endian, the order used for these first seven ints.
        FileCode = byteBuffer.getInt(0);
        Reserve1 = byteBuffer.getInt(4);
        Reserve2 = byteBuffer.getInt(8);
        Reserve3 = byteBuffer.getInt(12);
        Reserve4 = byteBuffer.getInt(16);
        Reserve5 = byteBuffer.getInt(20);
        FileSize = byteBuffer.getInt(24);

        // From offset 28 on every field is little-endian: version at 28, type at 32, then eight
        // doubles at 36 through 92, ending exactly at byte 100.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        Version = byteBuffer.getInt(28);
        ShapeType = ShapeTypes.parseShapeTypes( byteBuffer.getInt(32) );
        Xmin = byteBuffer.getDouble(36);
        Ymin = byteBuffer.getDouble(44);
        Xmax = byteBuffer.getDouble(52);
        Ymax = byteBuffer.getDouble(60);
        Zmin = byteBuffer.getDouble(68);
        Zmax = byteBuffer.getDouble(76);
        Mmin = byteBuffer.getDouble(84);
        Mmax = byteBuffer.getDouble(92);
        DataHead = r.getFilePointer();
        return true;
    }

    // ******************************************************************************
    // 書き込みメソッド
    // ******************************************************************************

    public boolean write(PlatformRandomAccessFile w) throws IOException
    {
        // Field order and widths must match read's offsets; the first seven ints go out big-endian
        // through writeIntAsBig, and read decodes everything after them as little-endian.
        w.writeIntAsBig(FileCode);
        w.writeIntAsBig(Reserve1);
        w.writeIntAsBig(Reserve2);
        w.writeIntAsBig(Reserve3);
        w.writeIntAsBig(Reserve4);
        w.writeIntAsBig(Reserve5);
        w.writeIntAsBig(FileSize);
        w.writeInt(Version);
        w.writeInt(ShapeType.toInteger());
        w.writeDouble(Xmin);
        w.writeDouble(Ymin);
        w.writeDouble(Xmax);
        w.writeDouble(Ymax);
        w.writeDouble(Zmin);
        w.writeDouble(Zmax);
        w.writeDouble(Mmin);
        w.writeDouble(Mmax);
        // The position after the header is where the first record will be written.
        DataHead = w.getFilePointer();
        return true;
    }
}
