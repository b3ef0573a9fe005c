/*
 * Converts a bitmap to grayscale pixel by pixel and recognises image files by their extension.
 */
package com.lanveria.gis.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * イメージユーティリティ<br>
 */
public class ImageUtils {
    /**
     * グレースケール変換
     *
     * @param src 入力イメージ
     * @return グレースケール変換後イメージ(失敗時はnull)
     */
    public final static Bitmap toGrayScale(Bitmap src) {
        if (src == null)
            return null;

        //グレースケール
        Bitmap bitmap = null;
        try {
            // A mutable ARGB_8888 copy is written to, so the source bitmap is left unchanged and
            // setPixel is permitted.
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            int width = src.getWidth();
            int height = src.getHeight();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = src.getPixel(x, y);
                    int alpha = Color.alpha(c);
                    int red = Color.red(c);
                    int green = Color.green(c);
                    int blue = Color.blue(c);

                    // Weights 0.299, 0.587 and 0.114 are scaled by 10000 and each term is
                    // truncated on its own, so pure white gives 76 + 149 + 29 = 254, not 255.
                    c = red * 2990 / 10000 +
                            green * 5870 / 10000 +
                            blue * 1140 / 10000;
                    bitmap.setPixel(x, y, Color.argb(alpha, c, c, c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a copy that could not be made, returns null rather than a
            // partly converted image.
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 画像ファイルですか？<br>
     *
     * @param filename ファイル名
     * @return True:画像ファイル でなければ False
     */
    public static boolean IsImageFile(String filename) {
        String[] ImgExts = new String[]{
                ".bmp",
                ".gif",
                ".jpg",
                ".jpeg",
                ".png",
                ".tif",
        };
        // Lower-casing lets ".JPG" match, but extensions outside this list, such as ".tiff" or
        // ".webp", return false.
        filename = filename.toLowerCase();
        for (String ext : ImgExts) {
            if (filename.endsWith(ext))
                return true;
        }
        return false;
    }
}
