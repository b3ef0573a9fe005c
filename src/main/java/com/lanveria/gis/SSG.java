/*
 * Holds the app's settings keys and process-wide static state, which initialize fills from the
 * main activity. initialize must run before Config is used, because Config stays null until then.
 * The storage helpers build folder paths, and getLogsFolder creates its folder when it is missing.
 */
package com.lanveria.gis;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;

import java.io.File;
import java.util.Locale;

public final class SSG
{
	//Configuration Key.
	public static final String UserId = "UserId";
	public static final String GcDeviceName = "GcDeviceName";
	public static final String GcDeviceAddress = "GcDeviceAddress";
	public static final String GcInterval = "GcInterval";
	public static final String TrackingInterval = "TrackingInterval";
	public static final String AlwaysUseGc = "AlwaysUseGc";
	public static final String UseInternalGps = "UseInternalGps";
	public static final String KeyScreenOrientation = "ScreenOrientation";
	public static final String KeyLastScreenOrientation = "LastScreenOrientation";
	public static final String ValueScreenOrientationLandscape = "Landscape";
	public static final String ValueScreenOrientationPortrait = "Portrait";
	public static final String ValueScreenOrientationAuto = "Auto";
	public static final String ValueScreenOrientationManual = "Manual";
	
	//Others.
	public static final String AppVersion = "version 0.1"; 
	
	public static String Version = "1.0"; 
	public static AppConfig Config = null;
	public static GeoCoord SystemCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Second);
	public static Activity AppMainForm = null;
	public static boolean IsLangJp = true;
	public static boolean IsUnitMKS = true;
	public static double PhysicalDiplayWidth = 57.0;
	public static double PhysicalDiplayHeight = 94.0;
	
	public static boolean initialize(Activity appMainForm)
	{
		AppMainForm = appMainForm;
		
		//Load configuration file from SharedPreferences.
		Config = new AppConfig();
		// Settings come from a private preferences store named "GyoroGC", and AppConfig keeps
		// every value there as a string under the keys above.
		Config.load(AppMainForm.getSharedPreferences("GyoroGC", Activity.MODE_PRIVATE));

		//Language check.
		Locale loc = Locale.getDefault();
		// Only the exact Japan locale, language and country, counts as Japanese; Japanese with any
		// other country does not.
		IsLangJp = loc.equals(Locale.JAPAN);
		// Metric units are assumed for every locale except the exact US locale.
		IsUnitMKS = !(loc.equals(Locale.US));
		
		return true;
	}
	
	//External Internal/External are invert in hear name.
	
	//Return Android Internal Storage Path
	public static String getInternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static String getExternalStoragePath()
	{
		String path = null;
		String model = Build.MODEL;
		// Two named device models get fixed paths; every other model falls back to the platform's
		// external storage directory.
		if (model.equals("JT-H580VT"))
			path = "/mnt/ext_sdcard";
		else if (model.equals("SC-02D"))
			path = "/mnt/sdcard/extStorages/SdCard";
		else
			path = Environment.getExternalStorageDirectory().getPath(); 
		return path;
	}


	public static String getLogsFolder(String sub)
	{
		String folder = getInternalStoragePath() + "/Lanveria" + "/Logs";

		// A null or empty sub yields the base Logs folder; sub "gps" yields
		// <storage>/Lanveria/Logs/gps.
		if (sub != null && sub.length() > 0)
			folder += "/" + sub;

		File logDir = new File(folder);
		// mkdirs also creates missing parent folders such as Lanveria.
		if (!logDir.exists())
		{
			logDir.mkdirs();
		}
		return logDir.getPath();
	}

}
