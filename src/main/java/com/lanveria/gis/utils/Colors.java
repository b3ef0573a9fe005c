package com.lanveria.gis.utils;

/**
 * 色ユーティリティ<br>
 */
public class Colors {
    /**
     * 色を HTML 形式の文字列（#AARRGGBB）にする。Color.parseColor で元の値に戻る。
     */
    public final static String toHtmlColorString(int color) {
        return String.format("#%08X", color);
    }
}
