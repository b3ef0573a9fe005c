/*
 * Creates a new .shp, .shx and .dbf set, emptied on construction, and appends one record to all
 * three on each writeEntity call. ShpHeader and DbfHeader are kept in memory. They are first
 * written just before the first entity, so a shape type and fields set after construction still
 * reach the files. flush and close rewrite them with the current sizes, bounds and record count.
 * saveProjectionFile is independent and writes a .prj text for degree coordinates.
 */
package com.lanveria.gis.dataconvert.shape;

import android.content.Context;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoConsts;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.utils.ContentsRegister;
import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
	ShapeFileWriter クラス

	ShapeFile を新しく作成して書き込むためのクラスです。ShapeFileReader と同じ形式で
	shp, shx, dbf を書き出します。シェイプタイプと dbf のフィールドは構築後に設定します。
	 **/
public class ShapeFileWriter {
	/**
	 * Shared by .shp and .shx: writeHeaders sets FileSize to each file's own length just before
	 * writing it, so afterwards it holds the .shp size.
	 */
	public ShpFileHeader ShpHeader = new ShpFileHeader();	// Shape File のヘッダーです。
	public DbfFileHeader DbfHeader = new DbfFileHeader();	// Dbf File のヘッダーです。
	/**
	 * Encodes the attribute strings and also supplies the byte used to pad dbf fields.
	 */
	public String Encoding = "Shift_JIS";	// Dbfファイル内の文字コード(default:Shift_Jis)

	private PlatformRandomAccessFile m_shpWriter = null;
	private PlatformRandomAccessFile m_shxWriter = null;
	private PlatformRandomAccessFile m_dbfWriter = null;

	/** ShapeFileWriter コンストラクタです。 3つのファイルを空の状態で作成します。
	 * @param filename 対象ファイル名 */
	public ShapeFileWriter(String filename) throws IOException {
		String path = ShapeFileReader.removeExtension(filename);
		m_shpWriter = open(path + ShapeFileReader.exts[0]);
		m_shxWriter = open(path + ShapeFileReader.exts[1]);
		m_dbfWriter = open(path + ShapeFileReader.exts[2]);
	}

	private static PlatformRandomAccessFile open(String path) throws IOException {
		PlatformRandomAccessFile file = new PlatformRandomAccessFile(path, "rw");
		// Truncation matters because writeEntity takes an empty .shp as the sign that no header is
		// written yet, and no old record may survive.
		file.setLength(0);
		return file;
	}

	/** entity を SHP, SHX, DBF の末尾に追加します。レコード番号は 1 から振ります。
	 * @param entity 追加するエンティティ */
	public void writeEntity(ShapeEntity entity) throws IOException {
		// ヘッダーは最初のエンティティの前に書きます（フィールドは構築後に設定されるため）。
		if (m_shpWriter.length() == 0)
			writeHeaders();

		// Numbers start at 1 and follow RecordCount, which is only raised after the record has
		// reached all three files.
		entity.RecordNo = DbfHeader.RecordCount + 1;
		// The record goes at the current end of .shp, and this byte offset is what the index entry
		// below stores.
		long seekPos = m_shpWriter.length();
		m_shpWriter.seek(seekPos);
		entity.write(m_shpWriter);

		// ヘッダーの範囲を広げます。
		ShpHeader.addBounds(entity.RecordNo == 1, entity.getBounds());

		// Shx には16bit ワード単位で位置と長さを書きます。
		m_shxWriter.seek(m_shxWriter.length());
		// .shx offsets and lengths are counted in 16-bit words: a record starting at byte 100 is
		// stored as 50, and a content size of 20 bytes as 10.
		m_shxWriter.writeIntAsBig((int) (seekPos / 2));
		m_shxWriter.writeIntAsBig(entity.getRecordContentsSize() / 2);

		// dbf レコード（文字は左詰め、数値は右詰め）
		m_dbfWriter.seek(m_dbfWriter.length());
		// Each dbf record starts with a flag byte, and a space marks it as not deleted.
		m_dbfWriter.writeByte((byte) 0x20);
		byte blank = " ".getBytes(Encoding)[0];
		// Field n takes the attribute at the same position n, so Attrs needs one value per field,
		// in field order.
		for (int n = 0; n < DbfHeader.Fields.size(); n++)
			m_dbfWriter.write(DbfHeader.Fields.get(n).toFieldBytes(entity.Attrs.get(n).getBytes(Encoding), blank));
		DbfHeader.RecordCount++;
	}

	/** 3つのヘッダーを現在の内容で書き直します。 */
	public void flush() throws IOException {
		writeHeaders();
	}

	/** ヘッダーを書き直してファイルを閉じます。 */
	public void close() throws IOException {
		// The handles are nulled after closing, so a second close does nothing.
		if (m_shpWriter == null)
			return;
		writeHeaders();
		m_shpWriter.close();
		m_shxWriter.close();
		m_dbfWriter.close();
		m_shpWriter = m_shxWriter = m_dbfWriter = null;
	}

	private void writeHeaders() throws IOException {
		// A set closed with no entities still reports 100 bytes, which is FileSize 50 words.
		long shpLength = Math.max(m_shpWriter.length(), 100);
		long shxLength = Math.max(m_shxWriter.length(), 100);

		m_shxWriter.seek(0);
		ShpHeader.FileSize = (int) (shxLength / 2);
		ShpHeader.write(m_shxWriter);

		m_shpWriter.seek(0);
		ShpHeader.FileSize = (int) (shpLength / 2);
		ShpHeader.write(m_shpWriter);

		m_dbfWriter.seek(0);
		DbfHeader.write(m_dbfWriter);
	}

	/** arcgis 用の投影ファイル(.prj)を保存します。WGS84 と JGD2000 の緯度経度(度)に対応します。
	 * @param context コンテキスト
	 * @param filename Shapefile のファイル名
	 * @param coord 座標系
	 * @return 保存した場合 true */
	public static boolean saveProjectionFile(Context context, String filename, GeoCoord coord) {
		String gcs, datum, spheroid;
		double a, f;
		// Only degree coordinates in the two datums below produce a file; anything else returns
		// false without writing.
		if (coord.CoordUnit != Units.Degree)
			return false;
		if (coord.CoordType == GeoCoordTypes.WGS84) {
			gcs = "GCS_WGS_1984"; datum = "D_WGS_1984"; spheroid = "WGS_1984";
			a = GeoConsts.GeodeticWGS84_A; f = GeoConsts.GeodeticWGS84_F;
		} else if (coord.CoordType == GeoCoordTypes.WorldJGD2000) {
			gcs = "GCS_JGD_2000"; datum = "D_JGD_2000"; spheroid = "GRS_1980";
			a = GeoConsts.GeodeticGRS80_A; f = GeoConsts.GeodeticGRS80_F;
		} else {
			return false;
		}

		String path = ShapeFileReader.removeExtension(filename) + ".prj";
		String text = "GEOGCS[\"" + gcs + "\",DATUM[\"" + datum + "\",SPHEROID[\"" + spheroid + "\"," + a + "," + f
				+ "]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
		// false means an existing .prj is overwritten, and a write failure returns false.
		try (FileWriter w = new FileWriter(new File(path), false)) {
			w.write(text);
		} catch (IOException e) {
			return false;
		}
		ContentsRegister.putFile(context, path);
		return true;
	}
}
