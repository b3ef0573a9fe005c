package com.lanveria.gis.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String関連の小物
 */
public class StringUtils {

	/**
	 * 先頭に指定したパッドでフォーマットする
	 * @param s 		文字列
	 * @param size		サイズ
	 * @param pad		パッド
	 * @return			先頭にパッドの付いた文字列
	 */
	public static String padLeft(String s, int size, String pad) {
		// The whole pad is prepended each pass, so a multi-character pad can pass size. A string
		// already at or over size is returned as is. pad must be non-empty, or the loop never
		// ends.
		while (s.length() < size) {
			s = pad + s ;
		}
		return s;
	}

	/**
	 * 後方に指定したパッドでフォーマットする
	 * @param s			文字列
	 * @param size		サイズ
	 * @param pad		パッド
	 * @return			後方にパッドの付いた文字列
	 */
	public static String padRight(String s, int size, String pad) {
		while (s.length() < size) {
			s += pad;
		}
		return s;
	}

	/**
	 * 日付時刻のフォーマット
	 * @param isLangJp	日本語or英語
	 * @param ticks		ミリ秒
	 * @return			日付時刻
	 */
	public static String toFormattedDateTime(boolean isLangJp, long ticks) {
		return toFormattedDateTime(isLangJp, new Date(ticks));
	}

	/**
	 * 日付時刻のフォーマット
	 * @param isLangJp	日本語or英語
	 * @param date		日付
	 * @return			日付時刻
	 */
	public static String toFormattedDateTime(boolean isLangJp, Date date) {
		String s = (isLangJp)?"yyyy-MM-dd HHmmss":"HHmmss dd-MM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(s);
		return sdf.format(date);
	}

	/**
	 * 日付のフォーマット
	 * @param isLangJp	日本語or英語
	 * @param ticks		ミリ秒
	 * @return			日付
	 */
	public static String toFormattedDate(boolean isLangJp, long ticks) {
		return toFormattedDate(isLangJp, new Date(ticks));
	}

	/**
	 * 日付のフォーマット
	 * @param isLangJp	日本語or英語
	 * @param date		日付
	 * @return			日付
	 */
	public static String toFormattedDate(boolean isLangJp, Date date) {
		String s = (isLangJp)?"yyyy-MM-dd":"dd-MM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(s);
		return sdf.format(date);
	}

	/**
	 * 日付時刻のフォーマット（保存用）
	 * @param isLangJp	日本語or英語
	 * @param ticks		ミリ秒
	 * @return			日付時刻
	 */
	public static String toFormattedDateTimeForSave(boolean isLangJp, long ticks) {
		return toFormattedDateTimeForSave(isLangJp, new Date(ticks));
	}

	/**
	 * 日付時刻のフォーマット（保存用）
	 * @param isLangJp	日本語or英語
	 * @param date		日付
	 * @return			日付時刻
	 */
	public static String toFormattedDateTimeForSave(boolean isLangJp, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(getDateTimeFormatPatternForSave(isLangJp));
		return sdf.format(date);
	}

	/**
	 * 日付時刻のフォーマットパターン（保存用）
	 * @param isLangJp	日本語or英語
	 * @return			日付時刻のフォーマットパターン
	 */
	public static String getDateTimeFormatPatternForSave(boolean isLangJp) {
		return (isLangJp) ? "yyyy/MM/dd HH:mm:ss" : "HH:mm:ss dd-MM-yyyy";
	}

	/**
	 * 長さのフォーマット
	 * @param isLangJp	日本語or英語
	 * @param v			値
	 * @return			長さの文字列
	 */
	public static String toFormattedLengthString(boolean isLangJp, double v) {
		// For example, 1234.5 gives "   1.2[km]". String.format uses the default locale, so the
		// decimal mark may be a comma.
		return (v < 1000) ?
				String.format("%6.1f[m]", v) :
				String.format("%6.1f[km]", v / 1000);
	}

	/**
	 * 面積のフォーマット
	 * @param isLangJp	日本語or英語
	 * @param v			値
	 * @return			面積の文字列
	 */
	public static String toFormattedAreaString(boolean isLangJp, double v) {
		// 10000 m2 is 1 ha and 1000000 m2 is 1 km2. For example, 25000 gives "  2.50[ha]".
		return (v < 10000) ?
					String.format("%6.1f[m2]", v) :
					((v < 1000000) ?
						String.format("%6.2f[ha]", v / 10000) :
						String.format("%6.2f[km2]", v / 1000000));
	}

	/**
	 * 値の整形
	 * @param v				値
	 * @param intDigits		整数部の桁数
	 * @param decimalDigits	小数点以下の桁数
	 * @return	整形後の値
	 */
	public static String formatValue(double v, int intDigits, int decimalDigits) {
		double r = 1;
		for (int i=0; i < decimalDigits; i++) {
			r *= 10;
		}
		// Worked example: v=3.14159, intDigits=3, decimalDigits=2 gives r=100 and
		// (long)(314.159+0.5)=314, which is 3.14, then "3" and "14", giving "003.14". Adding 0.5
		// before the cast rounds half up for non-negative values; large values print without an
		// exponent.
		String[] s = java.math.BigDecimal.valueOf((long)(v*r+0.5)/r).toPlainString().split("\\.");
		String s1 = (s != null && s.length > 0 && s[0] != null)?padLeft(s[0], intDigits, "0"):padLeft("0", intDigits, "0");
		String s2 = (s != null && s.length > 1 && s[1] != null)?padRight(s[1], decimalDigits, "0"):padRight("0", decimalDigits, "0");
		return s1 + "." + s2;
	}

	/**
	 * 拡張子除去
	 * @param filename ファイル名
	 * @return ファイル名のみ
	 */
	public static String getFileNameWithoutExtension(String filename) {
		// Only the last path component is used, so dots in folder names are ignored.
		// "/a/b.c/d.tar.gz" gives "d.tar".
		String f = new File(filename).getName();
		int pos = f.lastIndexOf(".");
		if (pos != -1) {
			f = f.substring(0, pos);
		}
		return f;
	}

	/**
	 * Shift_JisからUnicodeへの文字列変換
	 * @param shiftJisString Shift_JisのString
	 * @return Unicodeの文字列
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static String toUnicodeString(String shiftJisString) throws UnsupportedEncodingException {
		// iso-8859-1 turns each char 0..255 into one byte. This recovers the raw bytes when
		// Shift_JIS data was stored one byte per char.
		return toUnicodeString(shiftJisString.getBytes("iso-8859-1"));
	}

	/**
	 * Shift_JisからUnicodeへの文字列変換
	 * @param shiftJisString Shift_JisのByte
	 * @return Unicodeの文字列
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static String toUnicodeString(byte[] shiftJisString) throws UnsupportedEncodingException {
		return new String(shiftJisString, "Shift_JIS");
	}

	/**
	 * UnicodeからShift_Jisへの文字列変換
	 * @param unicodeString Unicodeの文字列
	 * @return Shift_JisのString
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static String toShiftJisString(String unicodeString) throws UnsupportedEncodingException {
		// The MS932 bytes are decoded with the platform default charset, not Shift_JIS.
		return new String(toShiftJisBytes(unicodeString));
	}

	/**
	 * UnicodeからShift_Jisへの文字列変換
	 * @param unicodeString Unicodeの文字列
	 * @return Shift_JisのByte
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static byte[] toShiftJisBytes(String unicodeString) throws UnsupportedEncodingException {
		return unicodeString.getBytes("MS932");
	}

	/**
	 * ディレクトリ名の取得
	 * @param filename ファイル名（フルパス）
	 * @return 親ディレクトリ
	 */
	public static String getDirectoryName(String filename) {
		// Returns null when the path has no parent, as with a bare file name.
		return new File(filename).getParent();
	}
}
