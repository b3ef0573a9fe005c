/*
 * Saves a list of GPS points as a point shapefile with eight text attributes per point, then, from
 * the same coordinates, a polyline file when there are at least two points and a closed polygon
 * file when there are at least three, carrying the given length and area. Each saved shapefile is
 * registered with ContentsRegister and gets a WGS84-degree projection file and a GmiFile legend
 * beside it. The line and polygon share one flat X,Y array built after the point file is done. Any
 * exception is logged and swallowed, so files written before the failing step stay on disk.
 */
package com.lanveria.gis.dataconvert.shape;

import android.content.Context;
import android.graphics.Color;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.dataconvert.gps.GpsPoint;
import com.lanveria.gis.dataconvert.grm.GeoLegend;
import com.lanveria.gis.dataconvert.grm.GeoObjTypes;
import com.lanveria.gis.dataconvert.grm.GmiFile;
import com.lanveria.gis.utils.ContentsRegister;
import com.lanveria.gis.utils.LogEx;
import com.lanveria.gis.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class CheckPointLogWriter
{
    /**
     * チェックポイントログのデフォルトのフォルダ名
     * @param isJp 日本語表記の場合true
     * @return チェックポイントログのデフォルトのフォルダ名
     */
    public static String createDefaultLogFolderName(boolean isJp)
    {
        return StringUtils.toFormattedDate(isJp, new Date());
    }

    /**
     * チェックポイントログのデフォルトのファイル名
     * @param isJp 日本語表記の場合true
     * @return チェックポイントログのデフォルトのファイル名
     */
    public static String createDefaultLogFileName(boolean isJp)
    {
        // The name ends in .shp; the line and polygon file names below are derived from it by
        // replacing that '.shp'.
        return "ChkPoint" + StringUtils.toFormattedDateTime(isJp, new Date()) + ".shp";
    }

    /**
     * チェックポイントログの保存
     * @param context コンテキスト
     * @param filename ファイル名
     * @param pnts チェックポイント一覧
     * @param length ライン長さ
     * @param areaS ポリゴン面積
     */
    public static void saveCheckPointLog(Context context, String filename, ArrayList<GpsPoint> pnts, double length, double areaS)
    {
        try
        {
            ShapeFileWriter sw = new ShapeFileWriter(filename);
            sw.ShpHeader.ShapeType = ShapeTypes.Point;
            // The Attrs added for each point below follow this field order one for one, INDEX
            // first and PDOP last.
            sw.DbfHeader.Fields.add(new DbfField("INDEX", DbfFieldTypes.Character, 10, 0));
            sw.DbfHeader.Fields.add(new DbfField("LATITUDE", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("LONGITUDE", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("HEIGHT", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("UTCTIME", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("SYSTIME", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("SATN", DbfFieldTypes.Character, 3, 0));
            sw.DbfHeader.Fields.add(new DbfField("PDOP", DbfFieldTypes.Character, 6, 0));

            int n;
            for(n = 0;n < pnts.size();n++)
            {
                GpsPoint gp = pnts.get(n);

                ShpPoint pnt = new ShpPoint();
                // Dividing by 3600 gives the degree values that the WGS84-degree projection below
                // declares; e.g. X = 504000 gives 140.0.
                pnt.X = gp.X / 3600.0;
                pnt.Y = gp.Y / 3600.0;
                // INDEX is 1-based: the first point gets '1'.
                pnt.Attrs.add(Integer.toString(n + 1));
                // Latitude comes from Y and longitude from X, so the attribute order is the
                // reverse of the geometry's X,Y order.
                pnt.Attrs.add(Double.toString(gp.Y / 3600.0));
                pnt.Attrs.add(Double.toString(gp.X / 3600.0));
                pnt.Attrs.add(Double.toString(gp.H));
                pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, gp.getUtcTime()));
                pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, gp.getSysTime()));
                pnt.Attrs.add(Integer.toString(gp.SatN));
                pnt.Attrs.add(Double.toString(gp.PDOP));
                sw.writeEntity(pnt);
            }
            // The writer is closed first, so an empty list still writes a file with no records,
            // which removeShpFile is then asked to remove; no registration, projection or legend
            // follows for it.
            sw.close();

            if(pnts.size() == 0)
            {
                ShapeFileReader.removeShpFile(filename);
                return;
            }

            //シェープファイルの登録
            ContentsRegister.putShape(context, filename);

            //座標変換定義ファイルの保存
            GeoCoord outCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
            // The same outCoord instance is reused for the line and polygon projection files and
            // legends.
            ShapeFileWriter.saveProjectionFile(context, filename, outCoord);

            //地図凡例の保存
            GmiFile gmi = new GmiFile(filename);
            gmi.MapName = StringUtils.getFileNameWithoutExtension(filename);
            gmi.MapCoord = outCoord;
            gmi.Intention = "CheckPoint";

            GeoLegend legend = new GeoLegend(GeoObjTypes.Pnt);
            legend.setPointColor(Color.RED);
            legend.setPointSize(7.0);
            gmi.Legend = legend;
            gmi.save(context, filename);

            //ライン
            double[] buff = new double[pnts.size() * 2 + 2];
            for(n = 0;n < pnts.size();n++)
            {
                GpsPoint gp = pnts.get(n);
                buff[n * 2] = gp.X / 3600.0;
                buff[n * 2 + 1] = gp.Y / 3600.0;
            }
            //始点
            buff[buff.length - 2] = buff[0];
            buff[buff.length - 1] = buff[1];

            //ラインシェープ
            if(pnts.size() >= 2)
            {
                //ファイル名の定義
                String filename2 = filename.replace(".shp", "lin.shp");

                // The line name comes from the point name, e.g. Log.shp gives Loglin.shp; replace
                // acts on every '.shp' found in the path.
                ShapeFileWriter sw1 = new ShapeFileWriter(filename2);
                sw1.ShpHeader.ShapeType = ShapeTypes.PolyLine;
                sw1.DbfHeader.Fields.add(new DbfField("LENGTH", DbfFieldTypes.Character, 20, 0));
                sw1.DbfHeader.Fields.add(new DbfField("LENGTH2", DbfFieldTypes.Character, 20, 0));

                ShpPolyLine pln = new ShpPolyLine();
                // Only pnts.size() pairs are passed, so the closing pair at the end of buff is
                // left out and the line stays open.
                pln.addPoints(pnts.size(), buff);
                // LENGTH keeps the raw number and LENGTH2 the formatted text; the attribute legend
                // below labels the line with LENGTH2.
                pln.Attrs.add(Double.toString(length));
                pln.Attrs.add(StringUtils.toFormattedLengthString(false, length));

                sw1.writeEntity(pln);
                sw1.close();

                //シェープファイルの登録
                ContentsRegister.putShape(context, filename2);

                //座標変換定義ファイルの保存
                ShapeFileWriter.saveProjectionFile(context, filename2, outCoord);

                //地図凡例の保存
                GmiFile gmi1 = new GmiFile(filename2);
                gmi1.MapName = StringUtils.getFileNameWithoutExtension(filename2);
                gmi1.MapCoord = outCoord;
                gmi1.Intention = "";

                GeoLegend legend1 = new GeoLegend(GeoObjTypes.Lin);
                legend1.setPenColor(Color.RED);
                legend1.setPenWidth(2.0);
                gmi1.Legend = legend1;

                GeoLegend attrLegend = new GeoLegend(GeoObjTypes.Str);
                // This name ties the text legend to the LENGTH2 attribute column.
                attrLegend.Name = "LENGTH2";
                attrLegend.setTextColor(Color.BLACK);
                attrLegend.setTextSize(16.0);
                attrLegend.setTextStyle("Bold|Edge");
                gmi1.AttrLegends.add(attrLegend);

                gmi1.save(context, filename2);
            }

            //ポリゴンシェープ
            if(pnts.size() >= 3)
            {
                //ファイル名の定義
                String filename2 = filename.replace(".shp", "pgn.shp");

                ShapeFileWriter sw1 = new ShapeFileWriter(filename2);
                sw1.ShpHeader.ShapeType = ShapeTypes.Polygon;
                sw1.DbfHeader.Fields.add(new DbfField("AREA", DbfFieldTypes.Character, 20, 0));
                sw1.DbfHeader.Fields.add(new DbfField("AREA2", DbfFieldTypes.Character, 20, 0));

                // Declared as ShpPolyLine but created as ShpPolygon, so addPoints and Attrs are
                // reached through the shared type.
                ShpPolyLine pgn = new ShpPolygon();
                // buff.length / 2 is pnts.size() + 1 pairs, so the ring ends on its start point; 3
                // points give 4 pairs.
                pgn.addPoints(buff.length / 2,  buff);
                pgn.Attrs.add(Double.toString(areaS));
                pgn.Attrs.add(StringUtils.toFormattedAreaString(false, areaS));

                sw1.writeEntity(pgn);
                sw1.close();

                //シェープファイルの登録
                ContentsRegister.putShape(context, filename2);

                //座標変換定義ファイルの保存
                ShapeFileWriter.saveProjectionFile(context, filename2, outCoord);

                //地図凡例の保存
                GmiFile gmi1 = new GmiFile(filename2);
                gmi1.MapName = StringUtils.getFileNameWithoutExtension(filename2);
                gmi1.MapCoord = outCoord;
                gmi1.Intention = "";

                GeoLegend legend1 = new GeoLegend(GeoObjTypes.Pgn);
                legend1.setPenColor(Color.RED);
                legend1.setPenWidth(0.0);
                legend1.setBrushStyle("Solid");
                legend1.setBrushColor(Color.RED);
                // Fill is red at 0.2 alpha, with a zero-width outline set just above.
                legend1.setBrushAlpha(0.2);
                gmi1.Legend = legend1;

                GeoLegend attrLegend = new GeoLegend(GeoObjTypes.Str);
                attrLegend.Name = "AREA2";
                attrLegend.setTextColor(Color.BLACK);
                attrLegend.setTextSize(16.0);
                attrLegend.setTextStyle("Bold|Edge");
                gmi1.AttrLegends.add(attrLegend);

                gmi1.save(context, filename2);
            }
        }
        catch(Exception e)
        {
            // Errors are only logged; callers get no signal that saving stopped part way.
            LogEx.write(e);
        }
    }
}
