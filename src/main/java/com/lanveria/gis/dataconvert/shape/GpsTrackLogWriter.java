/*
 * Records GPS fixes as point features in a shapefile with seven text attribute columns, adding to
 * any file already at the given path. The constructor reads the existing points into memory, opens
 * a ShapeFileWriter on the same path, declares the columns and writes the old points back, so that
 * addTrack adds after them. Callers add fixes with addTrack and finish with close. Close deletes
 * an empty log, or else registers it and writes a GMI file and, on request, a projection file.
 * After close, addTrack does nothing.
 */
package com.lanveria.gis.dataconvert.shape;

import android.content.Context;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.dataconvert.gps.GpsPoint;
import com.lanveria.gis.dataconvert.grm.GmiFile;
import com.lanveria.gis.utils.ContentsRegister;
import com.lanveria.gis.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

//
// GPSログをshapeファイルに保存するシンプルなクラスです
// 既存ファイルがあれば追記されます
//
public class GpsTrackLogWriter
{
	private ShapeFileWriter m_writer = null;
	private String m_filename = "";

	
	public GpsTrackLogWriter(String filename) throws IOException
	{
		m_filename = filename;
		File file = new File(m_filename);

		
		// 追記なので、一旦読み込んでおく
		ArrayList<ShpPoint> pnts = new ArrayList<ShpPoint>();
		if(file.exists())
		{
			ShapeFileReader sr = new ShapeFileReader(m_filename);
			ShpPoint ent = new ShpPoint();
			// Reading stops at the first negative result from readEntity. A fresh ShpPoint is made
			// after each add because the list keeps a reference to ent; reusing it would leave
			// every entry pointing at one object.
			while(sr.readEntity(ent) >= 0)
			{
				pnts.add(ent);
				ent = new ShpPoint();
			}
			sr.close();
		}

		
		m_writer = new ShapeFileWriter(filename);
		m_writer.ShpHeader.ShapeType = ShapeTypes.Point;
		
		// 今回は最小限のフィールドで良い
		// LATITUDE: 緯度(10進度)
		// LONGITUDE: 経度(10進度)
		// HEIGHT: 高さ
		// UTCTIME: UTC時間
		// SYSTIME: 端末時間
		// SATN: 衛星数
		// PDOP: 測位精度
		m_writer.DbfHeader.Fields.add(new DbfField("LATITUDE", DbfFieldTypes.Character, 20, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("LONGITUDE", DbfFieldTypes.Character, 20, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("HEIGHT", DbfFieldTypes.Character, 20, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("UTCTIME", DbfFieldTypes.Character, 20, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("SYSTIME", DbfFieldTypes.Character, 20, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("SATN", DbfFieldTypes.Character, 3, 0));
		m_writer.DbfHeader.Fields.add(new DbfField("PDOP", DbfFieldTypes.Character, 6, 0));

		
		// 既存のデータを詰めなおし
		for(int n=0; n<pnts.size(); n++)
		{
			// Old records go back in before any new fix, so the log keeps its order. Their stored
			// attributes line up with the seven columns just declared.
			m_writer.writeEntity(pnts.get(n));
		}
	}
	
	
	// 現在日付でのフォルダ名を作っておく
	public static String createDefaultTrackLogFolderName(boolean isJp)
	{ 
		return StringUtils.toFormattedDate(isJp, new Date());
	}

	// 現在日時でのファイル名を作っておく
	public static String createDefaultTrackLogFileName(boolean isJp)
	{ 
		// Both date and time go into the name, so each new log gets its own file, down to the
		// resolution of the formatter.
		return "GpsLog" + StringUtils.toFormattedDateTime(isJp, new Date()) + ".shp";
	}
	
	
	public void close(Context context, boolean isSaveArcPrjFile) throws IOException
	{
		int recCount = 0;
		
		if(m_writer != null)
		{
			// The count is read before close because m_writer is cleared next. Zero means the
			// writer holds no records, and the file is removed below.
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
				
			// WGS84 in degrees matches the X and Y that addTrack stores after dividing the decimal
			// seconds by 3600.
			GeoCoord outCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
			if(isSaveArcPrjFile)
			{
				ShapeFileWriter.saveProjectionFile(context, m_filename, outCoord);
			}
			
			// GMIにも保存
			GmiFile gmi = new GmiFile(m_filename);
			gmi.MapName = StringUtils.getFileNameWithoutExtension(m_filename);
			gmi.MapCoord = outCoord;
			gmi.Intention = "GpsTrackLog";
			gmi.save(context, m_filename);
		}
	}
	
	
	// 緯度経度は10進秒
	public void addTrack(GpsPoint p) throws IOException
	{
		if(m_writer != null)
		{
			ShpPoint pnt = new ShpPoint();
		
			// Decimal seconds become degrees, for example 502200 / 3600 = 139.5. The attribute
			// values below follow the column order set in the constructor, so LATITUDE takes Y and
			// LONGITUDE takes X.
			pnt.X = p.X / 3600.0;
			pnt.Y = p.Y / 3600.0;
			
			// 属性
			pnt.Attrs.add(Double.toString(p.Y / 3600.0));
			pnt.Attrs.add(Double.toString(p.X / 3600.0));
			pnt.Attrs.add(Double.toString(p.H));
			pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, p.getUtcTime()));
			pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, p.getSysTime()));
			pnt.Attrs.add(Integer.toString(p.SatN));
			pnt.Attrs.add(Double.toString(p.PDOP));
	
			m_writer.writeEntity(pnt);
	
			// Flushes each time the record count reaches a multiple of ten, such as 10 or 20,
			// which limits how many fixes wait between flushes.
			if(m_writer.DbfHeader.RecordCount % 10 == 0)
			{
				m_writer.flush();
			}
		}
	}
	
	
	public String getFilename()
	{
		return m_filename;
	}
	
}
