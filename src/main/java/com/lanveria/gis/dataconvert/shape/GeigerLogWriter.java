/*
 * Appends Geiger readings to a point shapefile, one point per reading. The constructor reads any
 * existing file of that name into memory and rewrites its points through a new writer on the same
 * path, so addTrack appends after them. close() finishes the file once: it removes it when no
 * record was written, otherwise registers it, optionally writes a projection file and always
 * writes a GmiFile legend. After close, addTrack and close do nothing.
 */
package com.lanveria.gis.dataconvert.shape;

import android.content.Context;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.grm.GmiFile;
import com.lanveria.gis.utils.ContentsRegister;
import com.lanveria.gis.utils.DateUtils;
import com.lanveria.gis.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class GeigerLogWriter
{
    //ライター
    private ShapeFileWriter m_writer = null;

    //ファイル名
    private String m_filename = "";

    /**
     * コンストラクタ
     * @param filename ファイル名
     */
    public GeigerLogWriter(String filename) throws IOException
    {
        m_filename = filename;

        //ファイルの存在チェック
        File file = new File(m_filename);
        ArrayList<ShpPoint> pnts = new ArrayList<ShpPoint>();
        if(file.exists())
        {
            //読み込み
            ShapeFileReader sr = new ShapeFileReader(m_filename);
            ShpPoint ent = new ShpPoint();
            // A fresh ShpPoint is made after each add, so every list entry is its own object
            // rather than one instance overwritten; the loop ends when readEntity returns a
            // negative value.
            while(sr.readEntity(ent) >= 0)
            {
                pnts.add(ent);
                ent = new ShpPoint();
            }
            // The reader is closed before a writer is opened on the same file name.
            sr.close();
        }

        m_writer = new ShapeFileWriter(filename);
        m_writer.ShpHeader.ShapeType = ShapeTypes.Point;
        m_writer.DbfHeader.Fields.add(new DbfField("LATITUDE", DbfFieldTypes.Character, 20, 0));
        m_writer.DbfHeader.Fields.add(new DbfField("LONGITUDE", DbfFieldTypes.Character, 20, 0));
        m_writer.DbfHeader.Fields.add(new DbfField("UTCTIME", DbfFieldTypes.Character, 20, 0));
        m_writer.DbfHeader.Fields.add(new DbfField("SYSTIME", DbfFieldTypes.Character, 20, 0));
        m_writer.DbfHeader.Fields.add(new DbfField("CPM", DbfFieldTypes.Character, 10, 0));
        m_writer.DbfHeader.Fields.add(new DbfField("MSVH", DbfFieldTypes.Character, 10, 0));

        // Old points are written before any new track, keeping the file's earlier order.
        for(int n = 0;n < pnts.size();n++)
        {
            m_writer.writeEntity(pnts.get(n));
        }
    }

    /**
     * ガイガーログのデフォルトのフォルダ名
     * @param isJp 日本語表記の場合true
     * @return フォルダ名
     */
    public static String createDefaultGeigerLogFolderName(boolean isJp)
    {
        return StringUtils.toFormattedDate(isJp, new Date());
    }

    /**
     * ガイガーログのデフォルトのファイル名
     * @param isJp 日本語表記の場合true
     * @return ファイル名
     */
    public static String createDefaultGeigerLogFileName(boolean isJp)
    {
        // Built with the same date formatter as the folder name; reusing a name whose file exists
        // makes the constructor keep its points.
        return"GeigerLog" + StringUtils.toFormattedDate(isJp, new Date()) + ".shp";
    }

    /**
     * クローズ
     * @param context コンテキスト
     * @param isSaveArcPrjFile arcgis用の投影ファイルを保存する場合true
     * @throws IOException
     */
    public void close(Context context, boolean isSaveArcPrjFile) throws IOException
    {
        int recCount = 0;
        if(m_writer != null)
        {
            // The count is taken before close(), then the writer is cleared.
            recCount = m_writer.DbfHeader.RecordCount;
            m_writer.close();
            m_writer = null;
        }
        // A second call finds the writer cleared and leaves the saved log as it is.
        else return;

        // With zero records the shapefile is handed to removeShpFile and nothing is registered or
        // given a legend.
        if(recCount == 0)
        {
            //ファイルの除去
            ShapeFileReader.removeShpFile(m_filename);
            return;
        }

        //ファイルの登録
        ContentsRegister.putShape(context, m_filename);

        //座標変換定義ファイルの保存
        GeoCoord outCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
        // Unlike the checkpoint log, the projection file is written only on request.
        if(isSaveArcPrjFile)
        {
            ShapeFileWriter.saveProjectionFile(context, m_filename, outCoord);
        }

        //地図凡例の保存
        GmiFile gmi = new GmiFile(m_filename);
        gmi.MapName = StringUtils.getFileNameWithoutExtension(m_filename);
        gmi.MapCoord = outCoord;
        gmi.Intention = "GeigerCounterLog";

        gmi.save(context, m_filename);
    }

    /**
     * トラックの追加
     * @param p ガイガーデータ
     */
    public void addTrack(GeigerSnapShot p) throws IOException
    {
        if(m_writer != null)
        {
            Date utcTime = new Date(p.UtcTimeTicks);
            // Both times come from the same UTC tick value; the system time is its local
            // conversion.
            Date sysTime = DateUtils.utcToLocalDate(p.UtcTimeTicks);

            ShpPoint pnt = new ShpPoint();
            // Lon and Lat are divided by 3600 to give the degree values the close() projection
            // declares; e.g. Lat 126000 gives 35.0.
            pnt.X = p.Lon / 3600.0;
            pnt.Y = p.Lat / 3600.0;
            pnt.Attrs.add(Double.toString(p.Lat / 3600.0));
            pnt.Attrs.add(Double.toString(p.Lon / 3600.0));
            pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, utcTime));
            pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, sysTime));
            pnt.Attrs.add(Integer.toString(p.GeigerCpm));

            // The MSVH field is 10 wide, so the text is cut to 10 characters; 0.123456789012 is
            // stored as '0.12345678'.
            String msv = Double.toString(p.GeigerSv);
            if(msv.length() > 10)
            {
                msv = msv.substring(0, 10);
            }
            pnt.Attrs.add(msv);

            m_writer.writeEntity(pnt);
            // Flushing after every point hands each reading on at once instead of waiting for
            // close().
            m_writer.flush();
        }
    }
}
