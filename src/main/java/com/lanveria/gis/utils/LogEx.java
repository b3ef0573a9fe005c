package com.lanveria.gis.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ログ
 */
public class LogEx {
	/**
	 * アプリケーション名
	 */
	public static String AppName = "";

	/**
	 * コンテキスト
	 */
	private static Context m_context = null;
	
	/**
	 * 日付
	 */
	private static SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	private static SimpleDateFormat m_fileSdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * コンストラクタ
	 */
	private LogEx() {
	}
	
	/**
	 * アプリケーション名セット
	 * @param context　コンテキスト
	 * @param app		アプリケーション
	 */
	public static void setAppName(Context context, String app) { 
		// Call this before the first write, so the log file name carries the app name and the
		// context is set for ContentsRegister.
		AppName = app;
		m_context = context;
	}
	
	/**
	 * ログ書き込み
	 * @param msg　メッセージ
	 */
	public static void write(String msg) {
		// Index 0 of this trace is this method, so index 1, which the private write prints, is the
		// caller of write(msg).
		StackTraceElement[] ste = new Throwable().getStackTrace();
		write(msg, null, ste);
	}
	
	/**
	 * ログ書き込み
	 * @param msg　メッセージ
	 * @param tr　例外
	 */
	public static void write(String msg, Throwable tr) {
		StackTraceElement[] ste = new Throwable().getStackTrace();
		write(msg, tr, ste);
	}
	
	/**
	 * ログ書き込み
	 * @param tr　例外
	 */
	public static void write(Throwable tr) {
		StackTraceElement[] ste = new Throwable().getStackTrace();
		write(null, tr, ste);
	}
	
	/**
	 * ログ書き込み
	 * @param thread 例外のあるスレッド
	 * @param tr　　　例外
	 */
	public static void write(Thread thread, Throwable tr) {
		// The trace comes from the given thread rather than from here, so element 1 is a frame of
		// that thread's stack, not the caller of this method.
		StackTraceElement[] ste = thread.getStackTrace();
		write(null, tr, ste);
	}
	
	/**
	 * ログ書き込み
	 * @param msg　	　メッセージ
	 * @param tr　　　例外
	 * @param ste　　スタックトレース
	 */
	private static synchronized void write(String msg, Throwable tr, StackTraceElement[] ste) {
		BufferedWriter bw = null;
		Date dt = new Date();
		// Logs go into one folder per day named yyyy-MM-dd, and the file name repeats that date
		// after AppName, so each app gets one file per day.
		String dirname = Environment.getExternalStorageDirectory().getPath() + "/Lanveria/Logs/" + StringUtils.toFormattedDate(true,dt);
		File f = new File(dirname);
		if (!f.exists()) {
			f.mkdirs();
		}
		String filename = dirname + "/" + AppName +  m_fileSdf.format(dt) + ".log"; 
		String text 
			= m_sdf.format(new Date()) + "\t" 
			+ ste[1].getFileName() + "\t" 
			+ ste[1].getLineNumber() + "\t" 
			+ ste[1].getMethodName() + "\t" 
			+ (msg == null ? "" : msg) + "\n";
		try {
			// Append mode keeps earlier entries of the same day's file.
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filename, true), "UTF-8"));
			// The exception text is built inside the try, so a failure while building it still
			// reaches the catch and is sent to logcat.
			if (tr != null) {
				text += "\t" + tr.toString() + "\n";
				text += _write(tr);
			}
			bw.append(text);
		} catch (Exception e) {
			Log.e("LogEx", "write(" + text + ")", e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
					// The file is registered only after a successful close, so the registered file
					// holds the complete entry. Nothing is registered when the writer could not be
					// opened.
					ContentsRegister.putFile(m_context, filename);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 例外書き込み
	 * @param tr　　例外
	 * @return スタックトレースの文字列
	 */
	private static String _write(Throwable tr) {
		StringBuffer buf = new StringBuffer();
		if (tr != null) {
			try {
				StackTraceElement[] sts = tr.getStackTrace();
				for (int i = 0; i < sts.length; i++) {
					buf.append("\tat ");
					buf.append(sts[i].toString());
					buf.append("\n");
				}
				// The cause chain is walked recursively, and each level starts with "Caused by: " and the
				// cause's own text.
				Throwable cause = tr.getCause();
				if (cause != null) {
					buf.append("Caused by: ");
					buf.append(cause.toString() + "\n");
					buf.append(_write(cause));
				}
			} catch (Exception e) {
				Log.e("LogEx", "write(" + tr.getMessage() + ")", e);
			}
		}
		return buf.toString();
	}
}
