package com.lanveria.gis.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * ファイル操作ユーティリティ
 */
public class FileUtils {

	/**
	 * ファイル移動
	 *
	 * @param srcFile 入力ファイル
	 * @param dstFile 出力ファイル
	 */
	public static void moveFile(String srcFile, String dstFile) {
		// The source is removed only after copyFile returns true. The result of delete is not
		// checked.
		if (copyFile(srcFile, dstFile))
			new File(srcFile).delete();
	}

	/**
	 * ファイルコピー
	 *
	 * @param srcFile 入力ファイル
	 * @param dstFile 出力ファイル
	 */
	public static boolean copyFile(String srcFile, String dstFile) {
		// Equal path strings return true without touching either file. Different strings naming
		// the same file are not caught.
		if (srcFile.equals(dstFile))
			return true;
		File src = new File(srcFile);
		File dst = new File(dstFile);
		try (FileChannel iChannel = new FileInputStream(src).getChannel();
			 FileChannel oChannel = new FileOutputStream(dst).getChannel()) {
			// One transferTo call may move fewer bytes than asked, so it runs until all are copied.
			for (long pos = 0; pos < iChannel.size(); )
				pos += iChannel.transferTo(pos, iChannel.size() - pos, oChannel);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the destination may already exist, created or truncated.
			return false;
		}
	}
}
