/*
 * HTTP client whose connection manager depends on the static USE_SSL flag: when it is off, the
 * default manager is kept; when it is on, a single-connection manager is built with explicit http
 * and https schemes.
 */
package com.lanveria.net;

import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class SelfDefaultHttpClient extends DefaultHttpClient {
	public static boolean USE_SSL = false;
	
	private Resources m_resources = null;	// 自己署名証明書用
	private char[] m_passwdchars = "PLACEHOLDER_PASSWORD".toCharArray();
	
	/**
	 * USE_SSL is read when the base client asks for its manager, so changing the flag later does
	 * not alter a client that has already built one.
	 */
	@Override protected ClientConnectionManager createClientConnectionManager() {
		ClientConnectionManager c = null;
		if (!USE_SSL) {
			c = super.createClientConnectionManager();
			
		} else {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			
			// 自己署名証明書使用時は以下の記述が必要
			if (m_resources != null) {
				try {
					registry.register(new Scheme("https", createSSLSocketFactory(), 443));
				} catch (Exception e) {
					Log.e("net", "createClientConnectionManager()", e);
				}
			} else {
				registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}
			// SingleClientConnManager holds one connection at a time, so each client built here
			// serves one request at a time.
			c = new SingleClientConnManager(getParams(), registry);
		}
		return c;
	}
	
	private SSLSocketFactory createSSLSocketFactory()
	throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
	IOException, KeyManagementException, UnrecoverableKeyException {
		return null;
	}
}
