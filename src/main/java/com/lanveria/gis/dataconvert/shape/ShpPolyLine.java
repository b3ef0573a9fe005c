/*
 * Holds a multi-part line: a bounding box, part start indices into a flat array of X/Y pairs, and
 * the pairs themselves; ShpPolygon reuses all of it. Records are built with addPoints, which
 * appends each call's vertices as a new part and recomputes Box through updateBounds. read decodes
 * the box, counts, part indices and points after the base part, using fitsInFile to check that the
 * counts fit the bytes left before allocating, and write emits the same layout. readBounds scans a
 * record's points straight from the file to get its extent without loading the record.
 */
package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/*! シェープのポリ線属性クラスです。 */
public class ShpPolyLine extends ShapeEntity {

    // ******************************************************************************
    // パブリック変数
    // ******************************************************************************

    public double[] Box = null;         //!< ポリ線のバウンダリボックス

    /**
     * Number of valid entries in Parts; addPoints keeps it equal to Parts.length.
     */
    public int PartsCount = 0;          //!< パート数
    /**
     * Number of X/Y pairs; Points can be longer than 2 * PointCount after read reuses a larger
     * array, so loops must use this count.
     */
    public int PointCount = 0;          //!< ポイント数
    /**
     * Each entry is the index of a part's first point, counted in pairs, not in doubles.
     */
    public int[] Parts = null;          //!< パートの開始値
    public double[] Points = null;      //!< ポイントのX,Y座標値（この中にZ値は含まれません）

    // ******************************************************************************
    // コンストラクタ
    // ******************************************************************************

    public ShpPolyLine()
    {
        // Box must exist before clear(), which writes into it instead of reallocating it.
        Box = new double[4];
        clear();
        ShapeType = ShapeTypes.PolyLine;
    }

    // ******************************************************************************
    // プロパティ
    // ******************************************************************************

    //! データ本体のバイトサイズを取得します。
    public int getRecordContentsSize()
    {
        int rtn = super.getBaseRecordContentsSize();
        // Box (32 bytes), two count ints, 4 bytes per part index and 16 bytes per point; e.g. 1
        // part and 3 points add 4 + 32 + 4 + (4 + 48) = 92 bytes to the base size.
        rtn += 4 + 8 * 4 + 4 * PartsCount + (4 + 8 * 2 * PointCount);
        return rtn;
    }

    //! 図型データのバウンダリーを取得します。
    public double[] getBounds() { return Box; }

    // ******************************************************************************
    // 消去メソッド
    // ******************************************************************************

    //! データ本体を消去します。
    public void clear()
    {
        super.clearBase();
        Box[3] = Box[2] = Box[1] = Box[0] = 0;  //! メモリは再確保しません
        PartsCount = 0;
        PointCount = 0;
        Parts = null;
        Points = null;
    }

    // ******************************************************************************
    // 頂点追加メソッド
    // ******************************************************************************

    public int addPoints(int Count, double[] Vertex)
    {
        // Appends Count pairs from Vertex as one new part that starts at the point count before
        // the call; e.g. adding 3 pairs then 2 gives Parts {0, 3} and PointCount 5. Vertex must
        // hold at least Count * 2 doubles, Count 0 still adds an empty part, and the result is
        // always 0.
        int Offset;

        if (Points == null)
        {
            Points = new double[Count * 2];
            System.arraycopy(Vertex, 0, Points, 0, Count * 2);
            PointCount = Count;
            Offset = 0;
        }
        else
        {
            // Arrays grow by copying into a new array sized exactly to the new total.
            double[] tmp = new double[(PointCount + Count) * 2];
            System.arraycopy(Points, 0, tmp, 0, PointCount * 2);
            System.arraycopy(Vertex, 0, tmp, PointCount * 2, Count * 2);
            Points = tmp;
            Offset = PointCount;
            PointCount += Count;
        }

        if (Parts == null)
        {
            Parts = new int[1];
            Parts[0] = Offset;
            PartsCount = 1;
        }
        else
        {
            int[] tmp = new int[PartsCount + 1];
            System.arraycopy(Parts, 0, tmp, 0, PartsCount);
            tmp[PartsCount] = Offset;
            Parts = tmp;
            PartsCount++;
        }

        // Recomputes Box over all points, not only the new ones.
        updateBounds();
        return 0;
    }

    public void updateBounds()
    {
        // With no points, Box keeps whatever values it already had.
        if (PointCount <= 0) return;
        if (Points == null) return;

        //! 各座標値の最大値／最小値を見つけます
        Box[0] = Points[0];
        Box[2] = Points[0];
        Box[1] = Points[1];
        Box[3] = Points[1];

        // Starting from the first pair, each later pair widens Box; e.g. pairs (2,5) and (1,7)
        // give Box {1, 5, 2, 7}.
        for (int n = 1; n < PointCount; ++n)
        {
            Box[0] = Math.min(Box[0], Points[n * 2]);
            Box[1] = Math.min(Box[1], Points[n * 2 + 1]);
            Box[2] = Math.max(Box[2], Points[n * 2]);
            Box[3] = Math.max(Box[3], Points[n * 2 + 1]);
        }
    }

    // ******************************************************************************
    // 読み込みメソッド
    // ******************************************************************************

    //! ファイルからデータを読み込みます。
    public int read(int offset, PlatformRandomAccessFile r) throws IOException
    {
        // Polygon types are accepted too, since ShpPolygon reads through this method.
        int rtn = super.readBase(offset, r);
        if (rtn >= 0 &&
                (ShapeType == ShapeTypes.PolyLine || ShapeType == ShapeTypes.Polygon))
        {
            FileChannel channel = r.getChannel();
            // 40 bytes: the four box doubles, then the part count and the point count.
            ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 8);
            channel.read(byteBuffer);
            byteBuffer.clear();
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            Box[0] = byteBuffer.getDouble(0);
            Box[1] = byteBuffer.getDouble(8);
            Box[2] = byteBuffer.getDouble(16);
            Box[3] = byteBuffer.getDouble(24);
            PartsCount = byteBuffer.getInt(32);
            PointCount = byteBuffer.getInt(36);
            // On rejection Box and both counts already hold the new values, and -1 is returned
            // before anything is allocated.
            if (!fitsInFile(PartsCount, PointCount, r)) return -1;
            int n;
            if (PartsCount > 0)
            {
                // Part indices follow the counts, 4 bytes each.
                byteBuffer = ByteBuffer.allocate(PartsCount * 4);
                channel.read(byteBuffer);
                byteBuffer.clear();
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                Parts = new int[PartsCount];
                for (n = 0; n < PartsCount; ++n)
                    Parts[n] = byteBuffer.getInt(n * 4);
            }
            else {
                Parts = null;
            }

            if (PointCount > 0)
            {
                byteBuffer = ByteBuffer.allocate(PointCount * 8 * 2);
                channel.read(byteBuffer);
                byteBuffer.clear();
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // An existing array that is large enough is reused, so entries past PointCount * 2
                // can be left over from earlier data.
                if (Points == null || Points.length < PointCount * 2)
                    Points = new double[PointCount * 2];
                for (n = 0; n < PointCount * 2; ++n)
                    Points[n] = byteBuffer.getDouble(n * 8);
                // The box read from the file is replaced by one computed from the points just
                // read.
                updateBounds();
            }
            else
            {
                Points = null;
            }
        }
        return rtn;
    }

    public int readBounds(int offset, PlatformRandomAccessFile r, double[] bounds)
            throws IOException
    {
        int rtn = 0;
        // Skips the base part and the 32-byte stored box to land on the part count; the stored box
        // is not used.
        r.seek(offset + m_baseDataSize + 32); // Position move
        if (r.getFilePointer() >= r.length()) return -1;

        FileChannel channel = r.getChannel();
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);

        channel.read(byteBuffer);
        byteBuffer.clear();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int partsCount = byteBuffer.getInt(0);
        int pointCount = byteBuffer.getInt(4);
        // A negative partsCount is rejected here because it is used directly as an allocation size
        // below.
        if (partsCount < 0 || !fitsInFile(partsCount, pointCount, r)) return -1;

        // Part indices are read only to move the channel past them to the points.
        byteBuffer = ByteBuffer.allocate(partsCount * 4);
        channel.read(byteBuffer);

        // With no points, bounds is left untouched and 0 is returned.
        if (pointCount > 0)
        {
            // Room for all pointCount pairs: the first pair (16 bytes) plus 16 bytes for each
            // later pair.
            byteBuffer = ByteBuffer.allocate((pointCount - 1) * 8 * 2 + 16);
            channel.read(byteBuffer);
            byteBuffer.clear();
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            bounds[0] = bounds[2] = byteBuffer.getDouble(0);
            bounds[1] = bounds[3] = byteBuffer.getDouble(8);
            for (int n = 1; n < pointCount; ++n) {
                // Pair n sits at byte n * 16, written here as (n - 1) * 16 + 16; e.g. n = 2 reads
                // x at 32 and y at 40.
                double xx = byteBuffer.getDouble((n - 1) * 2 * 8 + 16);
                double yy = byteBuffer.getDouble(((n - 1) * 2 + 1) * 8 + 16);

                if (xx < bounds[0])	bounds[0] = xx;
                if (yy < bounds[1])	bounds[1] = yy;
                if (xx > bounds[2])	bounds[2] = xx;
                if (yy > bounds[3])	bounds[3] = yy;
            }
        }
        return rtn;
    }

    private static boolean fitsInFile(int partsCount, int pointCount, PlatformRandomAccessFile r)
            throws IOException
    {
        // These limits keep partsCount * 4 and pointCount * 16, used as int allocation sizes in
        // read, from overflowing; e.g. 200,000,000 points exceeds Integer.MAX_VALUE / 16 =
        // 134,217,727 and is rejected.
        if (partsCount > Integer.MAX_VALUE / 4) return false;
        if (pointCount > Integer.MAX_VALUE / 16) return false;
        // Negative counts add nothing; the total is summed as a long and must not exceed the bytes
        // between the file pointer and the end of the file.
        long need = (partsCount > 0 ? partsCount * 4L : 0L)
                + (pointCount > 0 ? pointCount * 16L : 0L);
        return need <= r.length() - r.getFilePointer();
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
            // Box is written as stored; addPoints and read keep it matched to the points through
            // updateBounds.
            w.writeDouble(Box[0]);
            w.writeDouble(Box[1]);
            w.writeDouble(Box[2]);
            w.writeDouble(Box[3]);
            // The counts come before the arrays, the order read and readBounds expect.
            w.writeInt(PartsCount);
            w.writeInt(PointCount);
            int n;
            if (PartsCount > 0 && Parts != null) {
                for (n = 0; n < PartsCount; ++n)
                    w.writeInt(Parts[n]);
            }
            if (PointCount > 0 && Points != null)
            {
                for (n = 0; n < PointCount * 2; ++n)
                {
                    w.writeDouble(Points[n]);
                }
            }
        }
        return rtn;
    }
}
