package com.lanveria.gis.dataconvert.shape;

import com.lanveria.gis.mapsource.GeoBDSearch;
import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
	ShapeFileReader クラス

	ShapeFile を参照するためのクラスです。
	 **/
public class ShapeFileReader {
	public ShpFileHeader ShpHeader = null;	// Shape File のヘッダーです。
	public DbfFileHeader DbfHeader = null;	// Dbf File のヘッダーです。

	protected PlatformRandomAccessFile m_shpReader = null;	// Shape レコードの内容を保持したファイルです。
	protected PlatformRandomAccessFile m_shxReader = null;	// Shape レコードの位置情報を保持したファイルです。
	protected PlatformRandomAccessFile m_dbfReader = null;	// レコード情報(DBF)を保持したファイルです。

	protected boolean m_ready = false;			// Shape File が開いたかどうか
	static final String[] exts = new String[]{".shp", ".shx", ".dbf"};
	private int m_dbfRecordOrigin = 1;		// DbfFile の最初のレコードのOffSetです。(先頭の Shp レコードの RecordNo が 0 の場合は 0 になります）
	public String LastError = "";			// 最後に発生したエラー
	public String Encoding = "Shift_JIS";	// Dbfファイル内の文字コード(default:Shift_Jis)
	
	private static boolean IsLangJp = Locale.getDefault().equals(Locale.JAPAN);
	
	private String m_path = "";				// 拡張子を除いた Shapefile のパス

	/** ShapeFileReader コンストラクタです。 パラメータで指定されたファイル名の ShapeFile を開きます。
	 * @param filename 対象ファイル名 */
	public ShapeFileReader(String filename) throws IOException 	{

		String path = removeExtension(filename);	// shpFileName

		// ShapeFile が揃っていることの確認です。
		File shpFile = new File(path + exts[0]),
			 dbfFile = new File(path + exts[2]),
			 shxFile = new File(path + exts[1]);
		if (!shpFile.exists() || !dbfFile.exists()  || !shxFile.exists()) {
			// shp,shx,dbf が揃っていません
			if(IsLangJp)
				this.LastError = "ファイル" + path + "は"
					+ " shp,shx,dbf "
					+ "がそろっていません。";
			else
				this.LastError = "shp, shx, and dbf are not in order for the file " + path; 
			// On a missing file the readers stay null and m_ready stays false; callers must check
			// LastError.
			return;
		}

		// shx ファイルを読み取り専用で開き、ヘッダーを読み取ります。
		m_shxReader = new PlatformRandomAccessFile(path + exts[1], "r");
		ShpFileHeader head = new ShpFileHeader();
		head.read(m_shxReader);

		// shp ファイルを読み取り専用で開き、ヘッダーを ShpHeader に読み取ります。
		m_shpReader = new PlatformRandomAccessFile(path + exts[0], "r");
		ShpHeader = new ShpFileHeader();
		ShpHeader.read(m_shpReader);

		// dbf ファイルを読み取り専用で開き、ヘッダーを読み取ります。
		m_dbfReader = new PlatformRandomAccessFile(path + exts[2], "r");
		DbfHeader = new DbfFileHeader();
		DbfHeader.read(m_dbfReader);

		// With an empty dbf no probe is made and the origin stays 1.
		if (DbfHeader.RecordCount > 0) {
			// 先頭レコードの RecordNo から dbfRecordOrigin の OffSet を決めます。
			m_shpReader.seek(ShpHeader.DataHead);
			m_shxReader.seek(ShpHeader.DataHead);
			ShapeEntity ent = this.createShapeEntity();
			// Shx offsets are stored in 16-bit words, so doubling gives the byte position in the
			// shp file; a stored 50 becomes byte 100. Only the first record is read here, to find
			// its RecordNo.
			long seekPos = m_shxReader.readIntAsBig() * 2;
			ent.read((int)seekPos, m_shpReader);
			// When the first shp record is numbered 0, dbf rows are addressed from 0; otherwise
			// from 1. This origin is subtracted from every RecordNo before the dbf offset is
			// computed.
			m_dbfRecordOrigin = (ent.RecordNo == 0 ? 0 : 1);
		}
		// Rewinds both files after the probe so that the first readEntity call starts at the first
		// record.
		m_shpReader.seek(ShpHeader.DataHead);
		m_shxReader.seek(ShpHeader.DataHead);
		m_path = path;
		m_ready = true;							// 読み取り準備が完了しました。
	}

	/** 拡張子 .shp,.shx,.dbf を末尾から取り除きます。それ以外の場合は何もしません。 */
	static String removeExtension(String filename) {
		String path = filename;
		for (String ext : exts) {
			if (path.endsWith(ext))
				path = path.substring(0, path.length() - ext.length());
		}
		return path;
	}

	/**  Shapefile を終了時に削除するよう登録します。
	 * @param filename : ファイル名  */
	public static void removeShpFile(String filename)	{
		String path = removeExtension(filename);

		int n;
		for (n = 0; n < exts.length; n++) {
			File file = new File(path + exts[n]);
			// Files are only removed when the JVM exits, not now.
			file.deleteOnExit();
		}
	}
	/** Shapefile のリネーム処理を実行します。
	 * @param orgfile : 従来のファイル名
	 * @param newfile : 新しいファイル名 */
	public static void renameShpFile(String orgfile, String newfile){
		String from = removeExtension(orgfile),
			   to = removeExtension(newfile);

		int n;

		// リネーム処理を実行します。
		if (!from.equals(to)) {
			for (n = 0; n < exts.length; n++) {
				File to1 = new File(to + exts[n]);
				to1.delete();

				File from1 = new File(from + exts[n]);
				from1.renameTo(to1);
			}
		}
	}

	/** 現在の SHP ファイルの読み取り位置を返します。
	 * @return SeekPos */
	public long shpSeekPos()
		throws IOException {
		// Returns 0 when the file is not open.
		return (m_shpReader == null ? 0 : m_shpReader.getFilePointer());
	}

	/** 現在の DBF ファイルの読み取り位置を返します。
	 *
	 * @return SeekPos */
	public long DbfSeekPos()
		throws IOException {
		return (m_dbfReader == null ? 0 : m_dbfReader.getFilePointer());
	}

	/** ShapeFileを閉じます。 各種データも初期化します。  */
	public void close() {
		this.ShpHeader = null;
		this.DbfHeader = null;
		try {
			if (m_shpReader != null) {
				m_shpReader.close();
				m_shpReader = null;
			}
			if (m_shxReader != null) {
				m_shxReader.close();
				m_shxReader = null;
			}
			if (m_dbfReader != null) {
				m_dbfReader.close();
				m_dbfReader = null;
			}
		} catch (Exception e) {}
		// Restores the default origin for a reader that is reused.
		m_dbfRecordOrigin = 1;
		m_ready = false;
	}

	/** 指定の record(Dbf) を読み取ります。
	 * @param recordNo
	 * @param record
	 * @return -1:読み取り失敗、1:正常終了、2:削除済のデータを読み取ったことを表す
	 * dbfFileHeader.HeaderBytes + DbfFileHeader.RecordBytes * (recordNo - dbfRecordOrigin) 	*/
	private int readDbfRecord(int recordNo, ArrayList<String> record) {
		int result = -1;
		if (!m_ready) {
			if(IsLangJp)
				this.LastError = "Dbfファイルが開かれていません。";
			else
				this.LastError = "Dbf file is not opened.";
		} else if (recordNo < 0) {
			if(IsLangJp)
				this.LastError = "レコード番号に負の値が指定されました。";
			else
				this.LastError = "Negative value was designated for record number.";
		} else {
			short headerBytes = DbfHeader.HeaderBytes;
			// With origin 1, RecordNo 3 and RecordBytes 40, the row starts 80 bytes past the
			// header.
			int relativeOffset = (recordNo - m_dbfRecordOrigin) * DbfHeader.RecordBytes;
			try {
				m_dbfReader.seek(headerBytes + relativeOffset);
				byte state = m_dbfReader.readByte();
				// A 0x1a state byte marks end of data and leaves record untouched; any other byte
				// is read as a row. 0x20 returns 1 and every other flag returns 2 (deleted).
				if(state != 0x1a) {
					record.clear();
					for (DbfField field : DbfHeader.Fields) {
						
						// Only the low 8 bits of the length are used, so a field is 0 to 255 bytes
						// wide.
						byte[] wb = new byte[field.Length & 0x000000ff];
						m_dbfReader.read(wb);
						String val = new String(wb, Encoding) ;						
						record.add(val.trim());
					}
					return (state == 0x20 ? 1 : 2);
				}
				if(IsLangJp)
					this.LastError = "ファイルの終端に達しました。";
				else
					this.LastError = "Reached at the end of file.";
			} catch (Exception e) {}
		}
		return result;
	}

	/** Dbf レコードを先頭から走査し、finder に一致したレコードの Shp の Offset を DbfFinder.seeks に集めます。
	 * @param storageID
	 * @param finder
	 * @return 一致した件数。0未満の場合は処理失敗 */
	public int searchDbfRecord(int storageID, DbfFinder finder) {
		int result = -1;
		try {
			ShapeEntity entity = this.createShapeEntity();
			entity.RecordNo = m_dbfRecordOrigin;

			long seekPos = 0;
			m_shpReader.seek(ShpHeader.DataHead);
			m_shxReader.seek(ShpHeader.DataHead);
			// seeks is static, so each search discards the results of the previous one.
			DbfFinder.seeks.clear();
			// The dbf row number advances once per shx entry, so rows follow shx order, not the
			// RecordNo stored in each shp record.
			while (m_shxReader.getFilePointer() < m_shxReader.length()) {
				seekPos = m_shxReader.readIntAsBig() * 2;
				// Each shx entry is two big-endian ints, offset then content length; the second is
				// read only to advance.
				m_shxReader.readIntAsBig(); /* コンテンツ長は使わないため読み捨て */
				entity.Attrs.clear();
				this.readDbfRecord(entity.RecordNo, entity.Attrs);
				if (finder.match(storageID, seekPos, entity.Attrs))
					DbfFinder.seeks.add(seekPos);
				if (finder.isFindCompleted())
					break;

				entity.RecordNo++;
			}
			return DbfFinder.seeks.size();
		} catch (Exception e) {}
		return result;
	}

	/** 指定の entity の属性で dbf レコードを更新します。
	 * @param entity
	 * @return 更新成功かどうか */
	public boolean updateDbfRecord(ShapeEntity entity)
		throws IOException {
		if (!m_ready)	return false;
		if (entity == null)	return false;

		ArrayList<String> record = entity.Attrs;
		if (record.size() != DbfHeader.Fields.size()) {
			return false;
		}

		// m_dbfReader の閉鎖及び、書き込み権限をもって再度開きなおします。
		m_dbfReader.close();
			m_dbfReader = new PlatformRandomAccessFile(m_path + exts[2], "rw");
		long seekPos = DbfHeader.HeaderBytes + (entity.RecordNo - m_dbfRecordOrigin) * DbfHeader.RecordBytes;
		m_dbfReader.seek(seekPos);
		// dbf レコードの書き込みを行います。
		writeDbfRecord(record);

		m_dbfReader.close();
			// Reopened read-only so that later reads work as before.
			m_dbfReader = new PlatformRandomAccessFile(m_path + exts[2], "r");
		return true;
	}

	/** 新しい entity は SHAPEFILE 及び DBFFILE に追加されます。
	 * @param entity
	 * @return 追加した Shp レコードの位置。-1 を返す場合は処理の失敗を表します。 */
	public long addEntity(ShapeEntity entity) 
		throws IOException {

		// ShapeFile が読み取り専用で開かれているため一時的に読み取り専用による 
		// SHP,DBF のファイルオープンを閉鎖します。
		long result = -1L;
		if (!m_ready)
			return result;
		if (entity == null)
			return result;

		ArrayList<String> record = entity.Attrs;
		if (record.size() != DbfHeader.Fields.size())
			return result;

		// A new record is numbered one past the last, counted from the file's record origin.
		entity.RecordNo = DbfHeader.RecordCount + m_dbfRecordOrigin;
		m_shpReader.close();
			m_shpReader = new PlatformRandomAccessFile(m_path + exts[0], "rw");
		// Moves to the end of the file so the shape is appended; seekPos becomes its byte offset.
		m_shpReader.skipBytes((int)m_shpReader.length());
		// 現在のシークポジションを取得します。
		long seekPos = m_shpReader.getFilePointer();
		// Shp レコードの書き込みを行います。
		int contentBytes = (entity != null ? entity.write(m_shpReader) : -1);
		if (contentBytes >= 0) {
			// ShpFileHeader の座標の再設定を行います。
			ShpHeader.addBounds(DbfHeader.RecordCount == 0, entity.getBounds());
			m_shxReader.close();
				m_shxReader = new PlatformRandomAccessFile(m_path + exts[1], "rw");
			m_shxReader.skipBytes((int)m_shxReader.length());
			int contentWords = entity.getRecordContentsSize() / 2;	// Shx ファイルでは16bit ワード単位に計算します。
			// Offset and length are written in words; byte offset 1000 is stored as 500.
			m_shxReader.writeIntAsBig ((int) (seekPos / 2));
			m_shxReader.writeIntAsBig (contentWords);
			m_shxReader.seek(0);
				// The shx header stores its size in 16-bit words: a 208-byte shx gives 104. This
				// must be written before FileSize is reused for the shp size below.
				ShpHeader.FileSize = (int) (m_shxReader.length() / 2);		// Shx ファイルでは 16 ビットワード数表示としているため/2します。
			ShpHeader.write(m_shxReader);
			m_shxReader.close();
				m_shxReader = new PlatformRandomAccessFile(m_path + exts[1], "r");
			// Sequential reads restart at the first record.
			m_shxReader.seek(ShpHeader.DataHead);
		}
		m_shpReader.seek(0);
			// FileSize is now replaced by the shp size. This header write also runs when
			// entity.write failed.
			ShpHeader.FileSize= (int) (m_shpReader.length() / 2);		// Shp ファイルはワード(16ビット)数でファイルサイズを保持しているため/2します。
		ShpHeader.write(m_shpReader);
		m_shpReader.close();
			m_shpReader = new PlatformRandomAccessFile(m_path + exts[0], "r");

		// 引き続いて Dbf レコードの追加を実行します。
		m_dbfReader.close();
			m_dbfReader = new PlatformRandomAccessFile(m_path + exts[2], "rw");
		// The row goes right after the last one, over an end-of-file marker if the file has one.
		m_dbfReader.seek(DbfHeader.HeaderBytes + (long)DbfHeader.RecordCount * DbfHeader.RecordBytes);
		// dbf レコードの書き込みを行います。
		writeDbfRecord(record);
		// RecordCount is incremented only after the row is written, so the header rewritten at
		// position 0 matches the file.
		DbfHeader.RecordCount++;
		m_dbfReader.seek(0);
		DbfHeader.write(m_dbfReader);

		// 一時的に閉鎖していた読み取り専用による
		// SHP,DBF のファイルオープンを復旧させます。
		m_dbfReader.close();
			m_dbfReader = new PlatformRandomAccessFile(m_path + exts[2], "r");
		// The returned byte offset can be passed to readEntity as seekPos.
		return seekPos;
	}

	/** dbf レコード（削除フラグと各フィールド）を現在位置に書き込みます。
	 * @param record 各フィールドの値 */
	private void writeDbfRecord(ArrayList<String> record) throws IOException {
		m_dbfReader.writeByte((byte)0x20);
		// Every byte starts as the first byte of a space in Encoding, so unused width is blank.
		byte blank = " ".getBytes(Encoding)[0];
		for (int n = 0; n < DbfHeader.Fields.size(); n++) {
			DbfField field = DbfHeader.Fields.get(n);
			byte[]   src   = record.get(n).getBytes(Encoding);
			// An over-long value is cut to the field width and still written; LastError is set,
			// but the caller still succeeds.
			if (src.length > (field.Length & 0x000000ff)) {
				if(IsLangJp)
					this.LastError = "指定されたデータ("+ record.get(n) + ")"
						+ "のデータ長が定義されたデータ長(" + field.Length +")"
						+ "を超えています。";
				else
					this.LastError = "Designated data length exceeds defined data length.";
			}
			m_dbfReader.write(field.toFieldBytes(src, blank));
		}
	}

	/** 次の entity を ＳΗＰファイルから読み取ります。
	 * @param entity
	 * @return 読み取り結果。失敗の場合は -1 */
	public int readEntity(ShapeEntity entity) {
		return this.readEntity(entity, 0);
	}
	/** 指定の entity を ＳΗＰファイルで読み取ります。
	 * @param entity
	 * @param seekPos 0 以下の場合は shx の次のレコード位置を使います。
	 * @return 読み取り結果。失敗の場合は -1 */
	public int readEntity(ShapeEntity entity, long seekPos) {
		int read = -1;
		try {
			// A positive seekPos reads at that byte offset and leaves the shx position unchanged.
			if (seekPos <= 0) {
				if (m_shxReader.getFilePointer() >= m_shxReader.length())
					return read;

				// 実シーク座標の算出です。
				// *2 は Shx のレコードの Offset が (2byte)ワード/1 単位になっているためです。
				seekPos = m_shxReader.readIntAsBig() * 2;
				m_shxReader.readIntAsBig(); /* コンテンツ長は使わないため読み捨て */
			}

			if (!m_ready)
				return read;
			if (entity == null)
				return read;

			read = entity.read((int)seekPos, m_shpReader);
			// The returned value reflects only the shp read; a failed dbf read leaves Attrs as it
			// was.
			this.readDbfRecord(entity.RecordNo, entity.Attrs);
		} catch (Exception e) {
			read = -1;
		}
		return read;
	}

	/** Shape ファイルの各レコードの範囲から GeoBDSearch を作成します。
	 * @return 作成した GeoBDSearch */
	public GeoBDSearch createTrxFile()
		throws IOException {
		GeoBDSearch trx = new GeoBDSearch(ShpHeader.Xmin, ShpHeader.Ymin, ShpHeader.Xmax, ShpHeader.Ymax);
		// Extend slot 0 holds the shape type as an integer.
		trx.setExtendData(0, ShpHeader.ShapeType.toInteger());

		ShapeEntity rec = this.createShapeEntity();
		double[] bounds = new double[4];
		m_shxReader.seek(ShpHeader.DataHead);
		// A file without records gives an empty index.
		if (m_shxReader.length() <= ShpHeader.DataHead)
			return trx;
		int seekPos = m_shxReader.readIntAsBig() * 2;
		m_shxReader.readIntAsBig(); /* コンテンツ長は使わないため読み捨て */
		// The loop stops on a failed read or at the end of the shx, and it leaves the shx pointer
		// at the end.
		while (rec.readBounds(seekPos, m_shpReader, bounds) >= 0) {
			trx.insert(bounds[0], bounds[1], bounds[2], bounds[3], seekPos);
			if (m_shxReader.getFilePointer() >= m_shxReader.length())
				break;
			seekPos = m_shxReader.readIntAsBig() * 2;
			m_shxReader.readIntAsBig(); /* コンテンツ長は使わないため読み捨て */
		}
		return trx;
	}

	/** 適切なクラスの ShapEntity を生成して返します。
	 * @return ShapeType の該当クラス。not found は null を返します。*/
	public ShapeEntity createShapeEntity() {
		return createShapeEntity(ShpHeader.ShapeType);
	}
	/**
	 * Any shape type without a case here yields null.
	 */
	public static ShapeEntity createShapeEntity(ShapeTypes shapeType) {
		ShapeEntity ent = null;
		switch (shapeType) {
			case Point:
				ent = new ShpPoint();
				break;
			case PolyLine:
				ent = new ShpPolyLine();
				break;
			case Polygon:
				ent = new ShpPolygon();
				break;
			case NullShape:
				ent = new ShpNullShape();
				break;
			default:
				ent = null;
				break;
		}
		return ent;
	}

	/** SHP及びDBFをセットでCSVファイルに書き出しします。
	 * @param fn : csvFile を指定します。
	 * @return 失敗は false、成功は true　*/
	public boolean saveAsCSV(String fn) {
		boolean ok = false;
		if (!m_ready)
			return ok;

		String buff = "";
		BufferedWriter writer = null;
		try {
			m_shpReader.seek(ShpHeader.DataHead);
			m_shxReader.seek(ShpHeader.DataHead);
			m_dbfReader.seek(DbfHeader.DataHead);
			writer = new BufferedWriter(new FileWriter(fn, false));

			// 1.先頭行
			for (DbfField field : DbfHeader.Fields) {
				buff += field.Name + ",";
			}
			writer.write(buff); writer.newLine();


			ArrayList<String> record = new ArrayList<String>();
			int recCount = DbfHeader.RecordCount;
			// Runs over RecordCount rows starting at the origin, so the index matches the offset
			// math in readDbfRecord. A failed read writes an empty line.
			for (int rIndex = m_dbfRecordOrigin; rIndex < recCount + m_dbfRecordOrigin; rIndex++) {
				record.clear();
				this.readDbfRecord(rIndex, record);

				buff = "";
				for (String val : record) {
					// A value holding a comma, quote or line break is quoted, and every value,
					// including the last, is followed by a comma.
					buff += (val.matches("(?s).*[,\"\r\n].*") ? "\"" + val.replace("\"", "\"\"") + "\"" : val) + ",";
				}
				writer.write(buff); writer.newLine();
			}
			ok = true;
		} catch (Exception ex) {
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
				// Rewinds all readers even after a failure, so sequential reads restart at the
				// first record.
				m_shpReader.seek(ShpHeader.DataHead);
				m_shxReader.seek(ShpHeader.DataHead);
				m_dbfReader.seek(DbfHeader.DataHead);
			} catch (Exception ex) {}
		}
		return ok;
	}
}
