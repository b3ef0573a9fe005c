/*
 * Base for one shapefile record. It keeps the record number, content length, shape type and
 * attribute strings, and it handles the 12-byte header that opens every record. Subclasses read
 * and write their geometry after calling readBase or writeBase, and they report their own content
 * size and bounds. They call clearBase before their own clearing, and clearBase leaves ShapeType
 * unchanged.
 */
package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.dataconvert.grm.GeoObjTypes;
import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public abstract class ShapeEntity
{
	// レコード番号
	public int RecordNo;
	
	// コンテンツ長(16bitワード単位)
	public int ContentsSize;
	
	// シェイプタイプ
	// shape ファイル内の全フィーチャは同じシェイプタイプでなければならない
	public ShapeTypes ShapeType;
	
	// 属性
	public ArrayList<String> Attrs = new ArrayList<String>();
	
	
	// 基本ヘッダのサイズ(レコード番号・コンテンツ長・シェイプタイプ)
	protected int m_baseDataSize = (4 + 4 + 4);

	public ShapeEntity()
	{
		clearBase();
	}

	
	public abstract int getRecordContentsSize();

	
	//  GeoObj.GeoObjTypes扱いにするための便利関数
	public GeoObjTypes getObjType()
	{
		return cnvShapeTypeToObjType(ShapeType);
	}
	
	
	/**
	 * Point, PolyLine and Polygon map to Pnt, Lin and Pgn, and any other shape type yields Non.
	 */
	public static GeoObjTypes cnvShapeTypeToObjType(ShapeTypes shpType)
	{
		GeoObjTypes type;
		switch(shpType)
		{
		case Point:
			type = GeoObjTypes.Pnt;
			break;
			
		case PolyLine:
			type = GeoObjTypes.Lin;
			break;
			
		case Polygon:
			type = GeoObjTypes.Pgn;
			break;
			
		default:
			type = GeoObjTypes.Non;
			break;
		}
		return type;
	}


	// 1個の要素の読み書き
	public abstract int read(int offset, PlatformRandomAccessFile file) throws IOException;
	public abstract int write(PlatformRandomAccessFile file) throws IOException;

	// 個別の要素別クリア関数を呼び出す前にこの基本クリア関数は呼び出すように実行すること
	protected void clearBase()
	{
		RecordNo = 0;
		ContentsSize = 0;
		if(Attrs != null)
		{
			Attrs.clear();
		}
	}
	
	
	// 0-3Byte目 RecordNo
	// 4-7Byte目 ContentsSize
	// 8-11Byte目 ShapeType
	protected int getBaseRecordContentsSize()
	{
		// Only the shape type counts, because RecordNo and ContentsSize form the record header,
		// which sits outside the content length.
		return 4;	// シェイプタイプ分(4byte)
	}

	
	// 独自開放処理は各自にて・・
	public abstract void clear();
	
	
	// レコードヘッダとシェイプタイプを読み込む
	protected int readBase(int offset, PlatformRandomAccessFile file) throws IOException
	{
		// An offset of 0 means reading from the current position, which lets callers step through
		// records in sequence.
		if(offset != 0)
		{
			file.seek(offset);
		}

		// Returns -1 at end of file, and otherwise the record number, which callers test with >=
		// 0.
		if(file.getFilePointer() >= file.length())
		{
			return -1;	// 読み取り終了
		}
		
		FileChannel channel = file.getChannel();
		ByteBuffer bb = ByteBuffer.allocate(12);
		channel.read(bb);
		((Buffer) bb).clear();	// 読み進めたのを初期化
		
		// Big側
		RecordNo = bb.getInt(0);
		ContentsSize = bb.getInt(4);
		
		// Little側
		bb.order(ByteOrder.LITTLE_ENDIAN);
		ShapeType = ShapeTypes.parseShapeTypes(bb.getInt(8));
		
		return RecordNo;
	}
	
	
	// 共通のレコードヘッダとシェイプタイプを書き込む
	// 0-3Byte目 RecordNo
	// 4-7Byte目 ContentsSize
	// 8-11Byte目 ShapeType
	protected int writeBase(PlatformRandomAccessFile file) throws IOException
	{
		// 16bitWordを単位にするので、2で割る
		ContentsSize = getRecordContentsSize() / 2;
	
		// ContentsSize is stored in 16-bit words, so a content size of 20 bytes is written as 10.
		// RecordNo and ContentsSize go out big-endian, and the shape type goes out through
		// writeInt, which readBase reads back as little-endian.
		file.writeIntAsBig(RecordNo);
		file.writeIntAsBig(ContentsSize);
		file.writeInt(ShapeType.toInteger());
		
		// さぁ、子クラスに任せた
		return RecordNo;
	}
	
	
	// 範囲取得
	public abstract double[] getBounds();
	
	
	// 範囲取得(元の座標系のまま取り出し)
	public abstract int readBounds(int offset, PlatformRandomAccessFile file, double[] bounds) throws IOException;
	
}
