package com.lanveria.net;

import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileUploader {
	/**
	 * Paths queued for upload. Entries are removed only after an HTTP 200, so failed uploads stay
	 * listed and isUploading keeps returning true.
	 */
	static Map<String, String> m_upList = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Locale.US keeps day and month names in English as HTTP dates need; the zone is the device
	 * default.
	 */
	static SimpleDateFormat dfRfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	
	/**
	 * Runs on a new thread and returns at once. The handler gets what=0 with the names at the
	 * start, then what=1 with the names, what=2
	 * with the status code and reason phrase, or what=-1 with the exception.
	 */
	public static void upload(final String url, final String[] filenames, final Handler handler) throws Exception {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// アップロードリストに追加
				for (String fname : filenames) {
					m_upList.put(fname, fname);
				}
				
				DefaultHttpClient httpClient = new SelfDefaultHttpClient();
				HttpPost post = new HttpPost(url);
				
				MultipartEntity entity = new MultipartEntity();
				try {
					entity.addPart("filecount", new StringBody(String.valueOf(filenames.length)));
					
					File f;
					int i = 0;
					// Part names carry the loop index, so the first entry becomes lastmodified0,
					// dir0 and file0.
					// Only this call's files are sent, as filecount says.
					for (String key : filenames) {
						f = new File(key);
						
						Date d = new Date(f.lastModified());
						synchronized (dfRfc1123) { entity.addPart("lastmodified" + i, new StringBody(dfRfc1123.format(d))); }
						// Parent directory of the path, e.g. "/sdcard/a/b.txt" gives "/sdcard/a".
						entity.addPart("dir" + i, new StringBody(f.getParent()));
						// The full path is sent as the part's file name.
						entity.addPart("file" + i, new FileBody(f, key,
								"application/octet-stream", "UTF-8"));
						i++;
					}
					post.setEntity(entity);
					
					// 実行
					HttpResponse res = httpClient.execute(post);
					
					// レスポンスコードを取得
					int statusCode = res.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						// アップロードリストから削除
						for (String fname : filenames) {
							m_upList.remove(fname);
						}
						
						sendMessage(handler, 1, 0, 0, filenames);
					} else {
						sendMessage(handler, 2, statusCode, 0, res.getStatusLine().getReasonPhrase());
					}
					
				} catch (Exception e) {
					sendMessage(handler, -1, 0, 0, e);
				}
			}
		});
		sendMessage(handler, 0, 0, 0, filenames);
		th.start();
	}
	
	/**
	 * Does nothing when handler is null; the message is handled on the handler's own thread.
	 */
	private static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
		if (handler != null) {
			android.os.Message msg = new android.os.Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	public static boolean isUploading(String filename) {
		return (m_upList.get(filename) != null);
	}
}
