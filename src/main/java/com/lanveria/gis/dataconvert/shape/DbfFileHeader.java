/*
 * Models the DBF file header: 32 fixed bytes, one 32-byte DbfField descriptor per field, then one
 * terminator byte. read() parses that layout and write() emits it, both leaving DataHead at the
 * position right after the terminator, where records start. write() recomputes HeaderBytes and
 * RecordBytes from Fields, so callers only fill Fields and RecordCount.
 */
package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;

///<summary>
/// DBFファイルのヘッダ
///</summary>
public class DbfFileHeader
{
    ///<summary>
    /// ファイルの状態
    ///</summary>
	private byte m_state;

    ///<summary>
    /// 最終更新日
    ///</summary>
	private byte m_year;
	private byte m_month;
	private byte m_day;

    ///<summary>
    /// データ数
    ///</summary>
	public int RecordCount;
	/**
	 * Equals 32 + 32 per field + 1; 8 fields give 289.
	 */
	public short HeaderBytes;		//ヘッダの大きさ
	/**
	 * Bytes per record: one byte plus every field's width; the checkpoint log's eight fields (10 +
	 * 20*5 + 3 + 6) give 120.
	 */
	public short RecordBytes;
    private byte m_transaction;
    private byte m_encode;
	private byte m_mdx;
	private byte m_driverID;
	/**
	 * The order of this list is the descriptor order on disk.
	 */
	public ArrayList<DbfField> Fields = new ArrayList<DbfField>();
	
    ///<summary>
    /// ファイルの終端部
    ///</summary>
    private byte m_eof;

    ///<summary>
    /// データ開始位置
    ///</summary>
    public long DataHead;


    ///<summary>
    /// コンストラクタ
    ///</summary>
	public DbfFileHeader()
	{
		clear();
	}
	
    ///<summary>
    /// クリア
    ///</summary>
    public void clear()
    {
        m_state = 0x03;
        Date now = new Date();
        // getYear() counts from 1900, as the year byte does: 2024 stores 124. getMonth() is
        // 0-based, hence the +1.
        m_year = (byte)(now.getYear());
        m_month = (byte)(now.getMonth() + 1);
        m_day = (byte)(now.getDate());
        RecordCount = 0;
		RecordBytes = 0;
		HeaderBytes = 0;
		m_encode = 0;
		m_transaction = 0;
		m_mdx = 0;
		m_driverID = 0;
		Fields.clear();
		
		m_eof = 0x0D;
		DataHead = 0;
    }
    
    ///<summary>
    /// コピー
    ///</summary>
    public void copy(DbfFileHeader src)
    {
    	m_state = src.m_state;
        m_year = src.m_year;
        m_month = src.m_month;
        m_day = src.m_day;
        RecordCount = src.RecordCount;
        HeaderBytes = src.HeaderBytes;
        RecordBytes = src.RecordBytes;
        m_transaction = src.m_transaction;
        m_encode = src.m_encode;
        m_mdx = src.m_mdx;
        m_driverID = src.m_driverID;
    	// Fields are cloned one by one, so later edits to this header's descriptors do not reach
    	// src.
    	Fields.clear();
    	for(DbfField field:src.Fields)
    	{
    		Fields.add(field.clone());
    	}
    	
    	m_eof = src.m_eof;
    	DataHead = src.DataHead;
    }

    ///<summary>
    /// クローンの生成
    ///</summary>
    @Override
    public DbfFileHeader clone()
    {
    	DbfFileHeader clone = new DbfFileHeader();
    	clone.copy(this);
    	return clone;
    }

    ///<summary>
    /// 読み込み
    ///</summary>
    public boolean read(PlatformRandomAccessFile r)
    {
        boolean ok = false;

        try
        {
            FileChannel channel = r.getChannel();
            
            //オフセット0～31
            ByteBuffer bb = ByteBuffer.allocate(32);
            channel.read(bb);
            ((Buffer)bb).clear();
            
            //リトルエンディアンで読み込む
            bb.order(ByteOrder.LITTLE_ENDIAN);
            
            m_state = bb.get(0);					//1
            m_year = bb.get(1);						//1
            m_month = bb.get(2);					//1
            m_day = bb.get(3);						//1
            RecordCount = bb.getInt(4);				//4
            HeaderBytes = bb.getShort(8);			//2
            RecordBytes = bb.getShort(10);			//2
            
            // Bytes 12-13 and 16-27 are not kept; write() puts zeros there.
            m_transaction = bb.get(14);				//1
            m_encode = bb.get(15);					//1
            m_mdx = bb.get(28);						//1
            m_driverID = bb.get(29);				//1
            
            int n;
            Fields.clear();
			// Reverses the HeaderBytes formula: 289 gives (289 - 33) / 32 = 8 fields. Each
			// DbfField.read consumes its 32 bytes from the same channel, so descriptors are read
			// back to back.
			int fieldCount = (HeaderBytes - 33) / 32;
			for (n = 0; n < fieldCount; n++) 
			{
                DbfField field = new DbfField();
                field.read(r);
                Fields.add(field);
			}
			
			//終端部分の読み込み
            bb = ByteBuffer.allocate(1);
            channel.read(bb);
            ((Buffer)bb).clear();
			m_eof = bb.get(0);

			// Taken after the terminator byte, so it marks the first record.
			DataHead = r.getFilePointer();

            ok = true;
        }
        catch(Exception e)
        {
        }

        // Exceptions are swallowed and give false; values parsed up to that point stay set.
        return ok;
    }

    ///<summary>
    /// 書き込み
    ///</summary>
    public boolean write(PlatformRandomAccessFile w)
    {
        boolean ok = false;

        // Both sizes are overwritten from Fields here, so values read or copied earlier never
        // reach the file; widths are masked to 0 to 255.
        HeaderBytes = (short)(Fields.size() * 32 + 33);
        RecordBytes = 1;
		for (DbfField field : Fields) 
		{
	        int length = field.Length & 0xFF;
	        RecordBytes += length;
		}
		
		try
		{
            byte pad = 0;
            
            //0～31
			w.writeByte(m_state);
            w.writeByte(m_year);
            w.writeByte(m_month);
            w.writeByte(m_day);
            // Layout written: 0-3 state and date, 4-7 count, 8-11 the two sizes, 12-13 zeros,
            // 14-15 transaction and encode, 16-27 zeros, 28-29 mdx and driver, 30-31 zeros,
            // matching the offsets read() uses.
            w.writeInt(RecordCount);
            
            w.writeShort(HeaderBytes);
            w.writeShort(RecordBytes);

            int n;            
            for(n = 0;n < 2;n++)
            {
                w.writeByte(pad);
            }
			w.writeByte(m_transaction);
            w.writeByte(m_encode);
            
            for(n = 0;n < 12;n++)
            {
	            w.writeByte(pad);   
            }
            w.writeByte(m_mdx);
            w.writeByte(m_driverID);

            for(n = 0;n < 2;n++)
            {
                w.writeByte(pad);
            }
			
			//フィールド部の書き込み
			for (DbfField field : Fields) 
			{
				// Each descriptor takes 32 bytes, so the terminator lands at offset HeaderBytes -
				// 1.
				field.write(w);
			}

			//終了部分の書き込み
            w.writeByte(m_eof);
            
            DataHead = w.getFilePointer();
                							
			ok = true;
		}
		catch(Exception e)
		{
		}
        
        return ok;
    }
}
