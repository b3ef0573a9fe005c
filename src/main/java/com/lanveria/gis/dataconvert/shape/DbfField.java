/*
 * Holds one DBF field descriptor (name, type, width and decimal count), reads and writes it in the
 * 32-byte descriptor layout at matching offsets, and pads attribute values to the field's width.
 * DbfFileHeader reads and writes a list of these after its own 32 fixed bytes.
 */
package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

///<summary>
/// DBFファイルフィールドクラス
///</summary>
public class DbfField
{
    ///<summary>
    /// フィールド名
    ///</summary>
    public String Name;

    ///<summary>
    /// フィールドタイプ
    ///</summary>
    public DbfFieldTypes Type;

    ///<summary>
    /// フィールドの長さ
    ///</summary>
    public byte Length;

    ///<summary>
    /// フィールドの長さ2(小数点以下の桁数)
    ///</summary>
    public byte Length2;

    ///<summary>
    /// 文字エンコーディング
    ///</summary>
    public String Encoding = "Shift_JIS";


    private byte m_workID;
    private byte m_mdx;


    ///<summary>
    /// コンストラクタ
    ///</summary>
    public DbfField()
    {
        clear();
    }

    ///<summary>
    /// コンストラクタ
    ///</summary>
    public DbfField(String name, DbfFieldTypes type, int length, int length2)
    {
        clear();

        Name = name;
        Type = type;
        // Length is cast to byte, so widths above 127 are stored negative; toFieldBytes masks with
        // 0xff, so 200 still gives a 200-byte field.
        Length = (byte)length;
        Length2 = (byte)length2;
    }

    ///<summary>
    /// クリア
    ///</summary>
    public void clear()
    {
        Name = "";
        Type = DbfFieldTypes.Character;
        Length = 0;
        Length2 = 0;
        m_workID = 0;
        m_mdx = 0;
    }

    ///<summary>
    /// クローン
    ///</summary>
    @Override
    public DbfField clone()
    {
        DbfField clone = new DbfField();

        clone.Name = Name;
        clone.Type = Type;
        clone.Length = Length;
        clone.Length2 = Length2;
        clone.m_workID = m_workID;
        clone.m_mdx = m_mdx;

        return clone;
    }


    ///<summary>
    /// フィールドの読み込み(32バイト)
    ///</summary>
    public boolean read(PlatformRandomAccessFile r)
    {
        boolean ok = false;

        try
        {
            FileChannel channel = r.getChannel();

            //オフセット0～10
            ByteBuffer bb = ByteBuffer.allocate(11);
            channel.read(bb);
            ((Buffer)bb).clear();

            // The 11 name bytes are decoded with Encoding, then NULs and all spaces are stripped,
            // so a name padded with zeros by write() comes back unchanged, while inner spaces are
            // removed too.
            Name = new String(bb.array(), Encoding);
            Name = Name.trim().replace("\0", "").replace(" ", "");

            //オフセット11～31
            bb = ByteBuffer.allocate(21);
            channel.read(bb);
            ((Buffer)bb).clear();

            //タイプ値に対応する列挙子を選ぶ(共有の列挙定数は書き換えない)
            byte typeValue = bb.get(0);				//1
            // If no enum value matches the byte, Type keeps what it held before, which is
            // Character after clear().
            for(DbfFieldTypes type : DbfFieldTypes.values())
            {
                if(type.Value == typeValue)
                {
                    Type = type;
                    break;
                }
            }
            // Indexes are relative to file offset 11: 5 is offset 16 (width), 6 is 17 (decimals),
            // 9 is 20, and 20 is 31, the same places write() fills.
            Length = bb.get(5);						//1
            Length2 = bb.get(6);					//1
            m_workID = bb.get(9);					//1
            m_mdx = bb.get(20);						//1

            // An exception leaves ok false; fields set before it keep their new values.
            ok = true;
        }
        catch(Exception e)
        {
        }

        return ok;
    }

    ///<summary>
    /// フィールドの書き込み(32バイト)
    ///</summary>
    public boolean write(PlatformRandomAccessFile w)
    {
        boolean ok = false;

        try
        {
            byte pad = 0;

            //オフセット0～10
            byte[] data = Name.getBytes(Encoding);
            byte[] buff = new byte[11];
            // Names longer than 11 bytes are cut; shorter ones stay padded with the zero bytes of
            // the new array.
            System.arraycopy(data, 0, buff, 0, Math.min(data.length, buff.length));
            w.write(buff);

            //オフセット11～31
            w.writeByte(Type.Value);

            int n;
            for(n = 0;n < 4;n++)
            {
                w.writeByte(pad);
            }

            w.writeByte(Length);
            w.writeByte(Length2);

            for(n = 0;n < 2;n++)
            {
                w.writeByte(pad);
            }

            w.writeByte(m_workID);

            for(n = 0;n < 10;n++)
            {
                w.writeByte(pad);
            }

            w.writeByte(m_mdx);

            ok = true;
        }
        catch(Exception e)
        {
        }

        return ok;
    }

    ///<summary>
    /// 値をフィールド幅のバイト列に詰めます。文字は左詰め、数値は右詰めで、空きは blank で埋め、
    /// 幅を超える値は先頭から幅の分だけ使います。
    ///</summary>
    public byte[] toFieldBytes(byte[] src, byte blank)
    {
        // Masking with 0xff reads the signed byte width as 0 to 255. With width 6 and src '1.5',
        // Character gives '1.5' then three blanks, any other type three blanks then '1.5'.
        byte[] dst = new byte[Length & 0xff];
        Arrays.fill(dst, blank);
        int len = Math.min(src.length, dst.length);
        System.arraycopy(src, 0, dst, (Type == DbfFieldTypes.Character ? 0 : dst.length - len), len);
        return dst;
    }
}
