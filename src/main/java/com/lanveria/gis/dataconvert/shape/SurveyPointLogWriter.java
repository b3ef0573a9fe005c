/*
 * Turns a list of survey points into map layers on disk. saveLog writes a point file with one
 * record and seven text attributes per point. With two or more points it also writes an open line
 * through them, and when isCorrected is set with three or more points, a closed clockwise polygon.
 * Each file written is registered with ContentsRegister and given a projection file for JGD2000
 * degrees and a GmiFile holding its drawing legend. Any exception stops the remaining steps and is
 * only logged, so callers get no signal of failure.
 */
package com.lanveria.gis.dataconvert.shape;

import android.content.Context;
import android.graphics.Color;

import com.lanveria.gis.GrmMath;
import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.dataconvert.grm.GeoLegend;
import com.lanveria.gis.dataconvert.grm.GeoObjTypes;
import com.lanveria.gis.dataconvert.grm.GmiFile;
import com.lanveria.gis.utils.ContentsRegister;
import com.lanveria.gis.utils.LogEx;
import com.lanveria.gis.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/*! 計測点ログ出力クラスです。 */
public class SurveyPointLogWriter {

    // ******************************************************************************
    // デフォルト ログフォルダ名取得メソッド
    // ******************************************************************************

    /*! デフォルトの出力フォルダ名を指定の言語で取得します。 */
    public static String createDefaultLogFolderName(boolean isJp)
    {
        // The folder name is today's date, formatted for the chosen language.
        return StringUtils.toFormattedDate(isJp, new Date());
    }

    // ******************************************************************************
    // デフォルト ログファイル名取得メソッド
    // ******************************************************************************

    /*! デフォルトの出力ファイル名を指定の言語で取得します。 */
    public static String createDefaultLogFileName(boolean isJp)
    {
        // File名に使用できない語句が含まれていないか注意！
        String name = "SurveyPoint";
        name +=	StringUtils.toFormattedDateTime(isJp, new Date());
        // saveLog later replaces this .shp extension to derive the line and polygon file names.
        name += ".shp";
        return name;
    }

    // ******************************************************************************
    // ログ出力メソッド
    // ******************************************************************************

    /*! 経緯度候補点をシェープファイル形式でログを出力します。 */
    public static void saveLog(
            Context context,
            String filename,
            ArrayList<SurveyPoint> pnts,
            double length,
            double areaS,
            double errorL,
            boolean isCorrected) {
        // One try block covers all three files, so a failure while writing the point file also
        // skips the line and polygon files.
        try {
            //************************************
            // 候補点シェープファイル
            //************************************

            // シェープファイル書き込み開始
            ShapeFileWriter sw = new ShapeFileWriter(filename);
            sw.ShpHeader.ShapeType = ShapeTypes.Point;

            // USER ATTRIBUTE
            sw.DbfHeader.Fields.add(new DbfField("No", DbfFieldTypes.Character, 10, 0));
            // Each record's attributes are added in the same order as these seven fields: No,
            // DispNo, DIRECTION, SLOPE, DISTANCE, DECLINATION, SYSTIME.
            sw.DbfHeader.Fields.add(new DbfField("DispNo", DbfFieldTypes.Character, 10, 0));
            sw.DbfHeader.Fields.add(new DbfField("DIRECTION", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("SLOPE", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("DISTANCE", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("DECLINATION", DbfFieldTypes.Character, 20, 0));
            sw.DbfHeader.Fields.add(new DbfField("SYSTIME", DbfFieldTypes.Character, 20, 0));

            for (int n = 0; n < pnts.size(); ++n) {
                SurveyPoint mp = pnts.get(n);
                ShpPoint pnt = new ShpPoint();

                // Seconds become degrees; e.g. 486000 / 3600 = 135.0.
                pnt.X = mp.X / 3600.0; // 秒→度単位
                pnt.Y = mp.Y / 3600.0; // 秒→度単位

                // When isCorrected is set, the last point gets empty No and DispNo values, so it
                // carries no number.
                if (isCorrected && n == pnts.size() - 1) {
                    pnt.Attrs.add("");
                    pnt.Attrs.add("");
                }
                else {
                    pnt.Attrs.add(Integer.toString(n));
                    // With 10 or fewer points, every point gets a DispNo. With 12 points, only 0, 5
                    // and 10 do.
                    if (pnts.size() > 10 && n % 5 != 0) {
                        pnt.Attrs.add("");
                    }
                    else {
                        pnt.Attrs.add(Integer.toString(n));
                    }
                }
                pnt.Attrs.add(Double.toString(mp.Direction));
                pnt.Attrs.add(Double.toString(mp.Slope));
                pnt.Attrs.add(Double.toString(mp.Distance));
                // Every record gets the one shared Declination value current at the time of
                // saving.
                pnt.Attrs.add(Double.toString(SurveyPoint.Declination));
                pnt.Attrs.add(StringUtils.toFormattedDateTimeForSave(true, mp.getSysTime()));

                sw.writeEntity(pnt);
            }
            // The writer is closed before the empty check, so for an empty list the point file is
            // written and then removed.
            sw.close();

            // With no points, no layer is registered and no line or polygon file is written.
            if (pnts.size() == 0) {
                ShapeFileReader.removeShpFile(filename);
                return;
            }
            // 計測シェープファイルをコンテンツレジスタに登録します。
            // コンテンツレジスタに登録することで、マップ表示が行われるようになります。
            // 表示/非表示のフラグ情報は、コンテンツレジスタで管理します。
            ContentsRegister.putShape(context, filename);

            // 座標系ファイル（*.prj）を生成・保存します。
            GeoCoord outCoord = new GeoCoord(GeoCoordTypes.WorldJGD2000, Units.Degree);
            // The same degree-based coordinate system is written for every file this method
            // produces.
            ShapeFileWriter.saveProjectionFile(context, filename,outCoord);

            // GRMファイルジェネレータを保存します。
            GmiFile gmi = new GmiFile(filename);
            gmi.MapName = StringUtils.getFileNameWithoutExtension(filename);
            gmi.MapCoord = outCoord;
            gmi.Intention = "SurveyPoint";

            GeoLegend legend = new GeoLegend(GeoObjTypes.Pnt);
            legend.setPointColor(Color.RED);
            legend.setPointSize(7.0);
            gmi.Legend = legend;

            // Name refers to the DispNo attribute column defined above.
            GeoLegend lg = new GeoLegend(GeoObjTypes.Str);
            lg.Name = "DispNo";
            lg.setTextColor(Color.RED);
            lg.setTextSize(20.0);
            lg.setTextSizeUnit("pixel");
            lg.setTextStyle("Edge");
            // Cleared before adding, so DispNo is the only attribute legend.
            gmi.AttrLegends.clear();
            gmi.AttrLegends.add(lg);
            gmi.save(context, filename);


            // 始点で閉じた座標列
            double[] buff = new double[pnts.size() * 2 + 2];
            // buff holds pnts.size() + 1 pairs in degrees, the last one repeating the first; e.g.
            // 3 points give 8 doubles: p0, p1, p2, p0.
            for (int n = 0; n < pnts.size(); ++n) {
                SurveyPoint mp = pnts.get(n);
                buff[n * 2] = mp.X / 3600.0;
                buff[n * 2 + 1] = mp.Y / 3600.0;
            }
            buff[buff.length - 2] = buff[0];
            buff[buff.length - 1] = buff[1];


            //************************************
            // 計測不確定な線図シェープファイル
            //************************************
            if (pnts.size() >= 2) {
                // String.replace swaps every ".shp" in the path, e.g. survey.shp becomes
                // surveylin.shp.
                String filename2 = filename.replace(".shp", "lin.shp");
                ShapeFileWriter sw1 = new ShapeFileWriter(filename2);
                sw1.ShpHeader.ShapeType = ShapeTypes.PolyLine;

                // USER ATTRIBUTE
                sw1.DbfHeader.Fields.add(new DbfField("LENGTH", DbfFieldTypes.Character, 20, 0));
                sw1.DbfHeader.Fields.add(new DbfField("AREA", DbfFieldTypes.Character, 20, 0));

                ShpPolyLine pln = new ShpPolyLine();
                // Only the first pnts.size() pairs of buff are taken, so the closing pair is left
                // out and the line stays open.
                pln.addPoints(pnts.size(), buff);

                // add attributes
                pln.Attrs.add(Double.toString(length));
                // AREA is fixed at "0.0" for the line, while LENGTH carries the length passed in.
                pln.Attrs.add("0.0");

                sw1.writeEntity(pln);
                sw1.close();

                // 計測シェープファイルをコンテンツレジスタに登録します。
                // コンテンツレジスタに登録することで、マップ表示が行われるようになります。
                // 表示/非表示のフラグ情報は、コンテンツレジスタで管理します。
                ContentsRegister.putShape(context, filename2);
                ShapeFileWriter.saveProjectionFile(context, filename2, outCoord);

                GmiFile gmi1 = new GmiFile(filename2);
                gmi1.MapName = StringUtils.getFileNameWithoutExtension(filename2);
                gmi1.MapCoord = outCoord;
                gmi1.Intention = "";

                GeoLegend legend1 = new GeoLegend(GeoObjTypes.Lin);
                legend1.setPenColor(Color.BLUE);
                legend1.setPenWidth(2.0);
                gmi1.Legend = legend1;
                gmi1.save(context, filename2);
            }

            //************************************
            // 計測不確定な面図シェープファイル
            //************************************
            if (isCorrected && pnts.size() >= 3) {

                // Same renaming rule as the line file, with pgn in place of lin.
                String filename2 = filename.replace(".shp", "pgn.shp");
                ShapeFileWriter sw1 = new ShapeFileWriter(filename2);
                sw1.ShpHeader.ShapeType = ShapeTypes.Polygon;

                // USER ATTRIBUTE
                sw1.DbfHeader.Fields.add(new DbfField("LENGTH", DbfFieldTypes.Character, 20, 0));
                sw1.DbfHeader.Fields.add(new DbfField("AREA", DbfFieldTypes.Character, 20, 0));
                sw1.DbfHeader.Fields.add(new DbfField("ERRORL", DbfFieldTypes.Character, 20, 0));

                ShpPolyLine pgn;

                // The check and the reversal cover all pairs, including the closing one, and the
                // reversal rewrites buff in place.
                if (!GrmMath.isClockwise(buff.length / 2, buff)) // 時計回りチェックと補正
                    GrmMath.reversePoints(buff.length / 2, buff);

                pgn = new ShpPolygon(); // ポリゴン属性です

                // All pairs are used here, so the polygon ring ends on its start point.
                pgn.addPoints(buff.length / 2, buff);

                // add attributes
                pgn.Attrs.add(Double.toString(length));
                // Values follow the field order LENGTH, AREA, ERRORL.
                pgn.Attrs.add(Double.toString(areaS));
                pgn.Attrs.add(Double.toString(errorL));

                sw1.writeEntity(pgn);
                sw1.close();

                // 計測シェープファイルをコンテンツレジスタに登録します。
                // コンテンツレジスタに登録することで、マップ表示が行われるようになります。
                // 表示/非表示のフラグ情報は、コンテンツレジスタで管理します。
                ContentsRegister.putShape(context, filename2);
                ShapeFileWriter.saveProjectionFile(context, filename2,outCoord);

                // GRMファイルジェネレータを保存します。
                GmiFile gmi1 = new GmiFile(filename2);
                gmi1.MapName = StringUtils.getFileNameWithoutExtension(filename2);
                gmi1.MapCoord = outCoord;
                gmi1.Intention = "";

                GeoLegend legend1 = new GeoLegend(GeoObjTypes.Pgn);
                legend1.setPenColor(Color.BLUE);
                legend1.setPenWidth(0.0);
                legend1.setBrushStyle("Solid");
                legend1.setBrushColor(Color.BLUE);
                // The fill is drawn at 0.2 alpha, with a pen width of zero.
                legend1.setBrushAlpha(0.2);
                gmi1.Legend = legend1;

                GeoLegend lg1 = new GeoLegend(GeoObjTypes.Str);
                // Labels the polygon with its AREA attribute.
                lg1.Name = "AREA";
                lg1.setTextColor(Color.BLUE);
                lg1.setTextSize(20.0);
                lg1.setTextSizeUnit("pixel");
                lg1.setTextStyle("Edge");
                gmi1.AttrLegends.clear();
                gmi1.AttrLegends.add(lg1);
                gmi1.save(context, filename2);

            }
        } catch (Exception e) {
            // 表示しない
            LogEx.write(e);
        }
    }
}
