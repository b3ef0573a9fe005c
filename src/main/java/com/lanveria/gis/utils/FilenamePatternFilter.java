/*
 * Filters file names with a one-'*' pattern: a name passes when, ignoring case, it contains the
 * text before the first '*' and the text after it; a pattern with no '*' accepts every name.
 */
package com.lanveria.gis.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 包含フィルタ
 */
public class FilenamePatternFilter implements FilenameFilter {
    /**
     * 前半文字列
     */
    private String prefix = "";
    /**
     * 後半文字列
     */
    private String suffix = "";

    /**
     * パターン設定
     *
     * @param pattern パターン文字列
     */
    public FilenamePatternFilter(String pattern) {
        int n = pattern.indexOf("*");
        if (n >= 0) {
            prefix = (n == 0 ? "" : pattern.substring(0, n).toLowerCase());
            // Only the first '*' splits the pattern, so "a*b*c" yields prefix "a" and suffix
            // "b*c", whose '*' is matched as a literal character.
            suffix = pattern.substring(n + 1).toLowerCase();
        }
    }

    /*
     * 包含判定
     *
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File dir, String filename) {
        boolean isPrefix = false;
        // Both parts are searched anywhere in the name and separately, so "map*.shp" accepts
        // "old_map.shp.tmp" and "x.shp_map".
        if (prefix.equals("") || filename.toLowerCase().indexOf(prefix) >= 0)
            isPrefix = true;

        boolean isSuffix = false;
        if (suffix.equals("") || filename.toLowerCase().indexOf(suffix) >= 0)
            isSuffix = true;

        return isPrefix && isSuffix;
    }
}
