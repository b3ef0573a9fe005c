package com.lanveria.gis.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 日付文字列に関するユーティリティです。
 */
public class DateUtils {
    /**
     * タイムゾーン変換用の日付フォーマッタです。
     */
    public static SimpleDateFormat Formatter = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 日付文字列をDate型に変換します。
     *
     * @param dateTime 日付文字列「2000/01/01 00:00:00」
     * @return Date型
     */
    public static java.util.Date parse(String dateTime) {
        // Expects "yyyy/MM/dd HH:mm:ss" in the default time zone. Unparseable input is logged and
        // gives null.
        java.util.Date dt = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dt = sdf.parse(dateTime);
        } catch (Exception ex) {
            LogEx.write(ex);
        }
        return dt;
    }

    /**
     * （UTCタイム → ローカルタイム）
     */
    public static java.util.Date utcToLocal(java.util.Date utc) {
        // The returned Date is a different instant. Its millis are shifted by the zone offset, as
        // parse(Date, TimeZone, TimeZone) does.
        return parse(utc, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /**
     * （UTCタイム → ローカルタイム）UTCmsec → ローカルmsec
     */
    public static long utcToLocal(long utc) {
        java.util.Date dt = new java.util.Date(utc);
        return parse(dt, TimeZone.getTimeZone("UTC"), TimeZone.getDefault()).getTime();
    }

    /**
     * （UTCタイム → ローカルタイム）UTCmsec → ローカルDate
     */
    public static java.util.Date utcToLocalDate(long utc) {
        java.util.Date dt = new java.util.Date(utc);
        return parse(dt, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /**
     * （ローカルタイム → UTCタイム）
     */
    public static java.util.Date localToUtc(java.util.Date local) {
        return parse(local, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }


    /**
     * （ローカルタイム → UTCタイム）ローカルmsec → UTCmsec
     */
    public static long localToUtc(long local) {
        java.util.Date dt = new java.util.Date(local);
        return parse(dt, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")).getTime();
    }

    /**
     * （ローカルタイム → UTCタイム）ローカルmsec → UTC Date
     */
    public static java.util.Date localToUtcDate(long local) {
        java.util.Date dt = new java.util.Date(local);
        return parse(dt, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * 日付タイムゾーン変換
     *
     * @param local 変換対象のDate型
     * @param src   変換元のTimeZone
     * @param dst   変換先のTimeZone
     * @return 変換後のDate型
     */
    public static java.util.Date parse(java.util.Date local, TimeZone src, TimeZone dst) {
        // If parsing fails, the current time is returned.
        java.util.Date result = new java.util.Date();
        try {
            // The instant is written as wall time in dst, then read back as if it were in src.
            // With dst at UTC+9 and src UTC, 00:00 UTC becomes 09:00 UTC, a +9h shift.
            // Milliseconds are dropped by the pattern, and the shared formatter is left set to
            // src.
            // Threads take the shared formatter one at a time.
            synchronized (Formatter) {
                Formatter.setTimeZone(dst);
                String sdt = Formatter.format(local);
                Formatter.setTimeZone(src);
                result = Formatter.parse(sdt);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }


    //和暦変換(令和, 平成, 昭和, 大正, 明治まで)
    public static String toJapaneseYear(int year, boolean isShort) {
        String v = "";
        try {
            // Eras go by Gregorian year only. The whole start year counts as era year 1, so 1989
            // gives 1989 - 1989 + 1 = 1. Years before 1868 come back as the plain number.
            if (year >= 2019) {
                v = (isShort ? "R" : "令和") + StringUtils.padLeft(Integer.toString(year - 2019 + 1), 2, "0");
            } else if (year >= 1989) {
                v = (isShort ? "H" : "平成") + StringUtils.padLeft(Integer.toString(year - 1989 + 1), 2, "0");
            } else if (year >= 1926) {
                v = (isShort ? "S" : "昭和") + (StringUtils.padLeft(Integer.toString(year - 1926 + 1), 2, "0"));
            } else if (year >= 1912) {
                v = (isShort ? "T" : "大正") + (StringUtils.padLeft(Integer.toString(year - 1912 + 1), 2, "0"));
            } else if (year >= 1868) {
                v = (isShort ? "M" : "明治") + (StringUtils.padLeft(Integer.toString(year - 1868 + 1), 2, "0"));
            } else {
                return Integer.toString(year);
            }
        } catch (Exception ex) {
        }
        // An exception from padding leaves an empty string.
        return v;
    }
}
