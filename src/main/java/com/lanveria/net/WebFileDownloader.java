/*
 * Downloads one file per call on a background thread by POSTing its name as the form field dl,
 * writing the response body to dlPathBase plus that name, and stamping the file with the server's
 * Last-Modified time. The static m_dlList marks names in flight, so a second call for the same
 * name is dropped until the first finishes. The handler gets what=0 at the start and again at the
 * end, what=2 with status and reason on a non-200 reply, or what=-1 with the exception.
 */
package com.lanveria.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebFileDownloader {
	static Map<String, String> m_dlList = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Shared by every download thread, hence the synchronized block around parse, since
	 * SimpleDateFormat keeps mutable state.
	 */
	static SimpleDateFormat dfRfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	
	public static void download(final String url, final String filename, final String dlPathBase, final Handler handler) throws Exception {
		// A request for a name that is already listed returns at once and sends no message.
		if (m_dlList.get(filename) == null) {
			m_dlList.put(filename, filename);
			checkAndMakeDir(dlPathBase + filename);
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					BufferedOutputStream out = null;
					BufferedInputStream input = null;
					try {
						DefaultHttpClient httpclient = new SelfDefaultHttpClient();
						HttpPost httppost = new HttpPost(url);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("dl", filename));
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						
						// 接続
						HttpResponse res = httpclient.execute(httppost);
						int statusCode = res.getStatusLine().getStatusCode();
						if (statusCode == HttpStatus.SC_OK) {
							// HEADER(Last-Modified)を取得
							long lastmodified = new Date().getTime();
							// With several Last-Modified headers the last one parsed wins, and
							// with none the current time is kept; an unparsable value throws
							// ParseException, which is reported as what=-1 before any body is
							// written.
							for (Header h : res.getHeaders("last-modified")) {
								Date dt;
								synchronized (dfRfc1123) { dt = dfRfc1123.parse(h.getValue()); }
								lastmodified = dt.getTime();
							}
							
							// ボディを取得
							HttpEntity entity = res.getEntity();
							out = new BufferedOutputStream(new FileOutputStream(dlPathBase + filename));
							input = new BufferedInputStream(entity.getContent());
							Log.d("dl", "start");
							int data = 0;
							while ((data = input.read())!=-1) {
								out.write(data);
							}
							// Closing before setLastModified flushes the buffer, so no later write
							// changes the timestamp; nulling the fields keeps finally from closing
							// them twice.
							out.close();
							out=null;
							
							input.close();
							input=null;
							
							// 正常に終了した場合のみLast-Modifiedを書き込む
							File f = new File(dlPathBase + filename);
							if (f.exists()) {
								f.setLastModified(lastmodified);
							}
							
							Log.d("dl", "end");
							
						} else {
							sendMessage(handler, 2, statusCode, 0, res.getStatusLine().getReasonPhrase());
						}
						
					} catch(Exception e) {
						sendMessage(handler, -1, 0, 0, e);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
							}
						}
						// Runs on success, error and exception alike, so the name is always freed
						// and the closing what=0 always follows whatever message came before it.
						m_dlList.remove(filename);
						sendMessage(handler, 0, 0, 0, filename);
					}
				}
			});
			// Sent before start, so the opening what=0 is queued ahead of any message from the
			// thread.
			sendMessage(handler, 0, 0, 0, filename);
			th.start();
		}
	}
	
	private static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	public static boolean isDownloading(String filename) {
		return (m_dlList.get(filename) != null);
	}

	/**
	 * Takes a file path, not a directory, and creates that file's parent directories when they do
	 * not exist.
	 */
	public static void checkAndMakeDir(String filename) {
		File fp = new File(filename);
		fp = new File(fp.getParent());
		if (!fp.exists()) {
			fp.mkdirs();
		}
	}
}
