/*
 * Saves entered places as point features in a shapefile with time, comment and link text columns,
 * adding to an existing file at the same path. The constructor reads the old points, opens a
 * ShapeFileWriter on that path, declares four columns and writes the old points back. A point
 * comes either from a GpsPoint fix or from raw coordinates stamped with the current time, and both
 * inputs are decimal seconds converted to degrees. Close removes an empty file, or else registers
 * it and writes a GMI marked as place information and, on request, a projection file.
 */
package com.lanveria.gis.dataconvert.shape;

import android.content.Context;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.dataconvert.gps.GpsPoint;
import com.lanveria.gis.dataconvert.grm.GmiFile;
import com.lanveria.gis.utils.ContentsRegister;
import com.lanveria.gis.utils.DateUtils;
import com.lanveria.gis.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

//
// 簡単な地点入力をshpに落とすための拡張クラスです
// 
public class PointLogWriter
{
	private ShapeFileWriter m_writer = null;
	private String m_filename = "";
	
	
	public PointLogWriter(String filename) throws IOException
	{
		m_filename = filename;
		File file = new File(m_filename);

		// 追記なので、一旦読み込んでおく
		ArrayList<ShpPoint> pnts = new ArrayList<ShpPoint>();
		if(file.exists())
		{
			// 既に存在する場合は読み取り
			ShapeFileReader sr = new ShapeFileReader(m_filename);
			ShpPoint ent = new ShpPoint();
			while(sr.readEntity(ent) >= 0)
			{
				pnts.add(ent);
				// A new ShpPoint is needed for each record, since the list holds the object just
				// added.
				ent = new ShpPoint();
			}
			sr.close();
		}

		// ファイル書き込み準備
		m_writer = new ShapeFileWriter(m_filename);
		m_writer.ShpHeader.ShapeType = ShapeTypes.Point;
		
		// 今回は最小限のフィールドで良い
		// UTCTIME: UTC時間
		// SYSTIME: 端末時間
		// COMMENT: 備考欄
		// LINKITEM: リンクデータ
		m_writer.DbfHeader.Fields.add(new DbfField("UTCTIME", DbfFieldTypes.Character, 20, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("SYSTIME", DbfFieldTypes.Character, 20, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("COMMENT", DbfFieldTypes.Character, 255, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("LINKITEM", DbfFieldTypes.Character, 255, 0));

		// 既存のデータを詰めなおし
		for(int n=0; n<pnts.size(); n++)
		{
			// Existing points are written before any added point. Their stored attributes line up
			// with the four columns just declared.
			m_writer.writeEntity(pnts.get(n));
		}
	}
	
	
	// 現在日付でのフォルダ名を作っておく
	public static String createDefaultPointLogFolderName(boolean isJp)
	{ 
		return StringUtils.toFormattedDate(isJp, new Date());
	}

	// 現在日付でのファイル名を作っておく
	public static String createDefaultPointLogFileName(boolean isJp)
	{ 
		// Only the date goes into the name, so repeated sessions on one day reach the same file
		// and, through the constructor, add to it.
		return "PointLog" + StringUtils.toFormattedDate(isJp, new Date()) + ".shp";
	}
	
	
	public void close(Context context, boolean isSaveArcPrjFile) throws IOException
	{
		int recCount = 0;
		
		if(m_writer != null)
		{
			// The count is taken before closing because m_writer is cleared right after. Zero
			// sends the file to removal below.
			recCount = m_writer.DbfHeader.RecordCount;
			
			m_writer.close();
			m_writer = null;
		}
		// A second call finds the writer cleared and leaves the saved log as it is.
		else return;

		if(recCount == 0)
		{
			// 書き込まれていないファイルは削除
			ShapeFileReader.removeShpFile(m_filename);
		}
		else
		{
			// 書きあがったので、一応登録を・・
			ContentsRegister.putShape(context, m_filename);
			
			GeoCoord outCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
			if(isSaveArcPrjFile)
			{
				ShapeFileWriter.saveProjectionFile(context, m_filename, outCoord);
			}
			
			// GMIにも保存
			GmiFile gmi = new GmiFile(m_filename);
			gmi.MapName = StringUtils.getFileNameWithoutExtension(m_filename);
			gmi.MapCoord = outCoord;
			gmi.Intention = "PlaceInformation";
			gmi.save(context, m_filename);
		}
	}
	
	
	public void addPoint(GpsPoint p, String comment, String linkItems) throws IOException
	{
		if(m_writer != null)
		{
			ShpPoint pnt = new ShpPoint();
		
			// Decimal seconds become degrees, for example 128700 / 3600 = 35.75. The attributes
			// follow the UTCTIME, SYSTIME, COMMENT, LINKITEM column order.
			pnt.X = p.X / 3600.0;
			pnt.Y = p.Y / 3600.0;
			
			// 属性
			pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, p.getUtcTime()));
			pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, p.getSysTime()));
			pnt.Attrs.add(comment);
			pnt.Attrs.add(linkItems);
	
			m_writer.writeEntity(pnt);
	
			// The writer is flushed at record counts of 10, 20, 30 and so on.
			if(m_writer.DbfHeader.RecordCount % 10 == 0)
			{
				m_writer.flush();
			}
		}
	}
	
	
	public void addPoint(double x, double y, String comment, String linkItems) throws IOException
	{
		if(m_writer != null)
		{
			// One timestamp feeds both time columns, so UTCTIME and SYSTIME describe the same
			// instant.
			long tm = System.currentTimeMillis();
			ShpPoint pnt = new ShpPoint();
		
			pnt.X = x / 3600.0;
			pnt.Y = y / 3600.0;
			
			// 属性
			pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, DateUtils.localToUtcDate(tm)));
			pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, new Date(tm)));
			pnt.Attrs.add(comment);
			pnt.Attrs.add(linkItems);
	
			m_writer.writeEntity(pnt);
	
			if(m_writer.DbfHeader.RecordCount % 10 == 0)
			{
				m_writer.flush();
			}
		}
	}
	
	
}
