package com.lanveria.tool.gyorogc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanveria.service.RemoteService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, as the Android system does it: the remote service bound to the app, a GPS fix,
 * media info for the shutter sound. Test helper for the screen tests and the start.
 */
public class AppHost
{
	public final Application App = RuntimeEnvironment.getApplication();
	public final ServiceController<RemoteService> Service;
	public ActivityController<GyoroGC> Activity;

	public AppHost()
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Service = Robolectric.buildService(RemoteService.class).create();
		shadowOf(App).setComponentNameAndServiceForBindService(new ComponentName(App, RemoteService.class),
				Service.get().onBind(new Intent()));
	}

	public SharedPreferences prefs()
	{
		return App.getSharedPreferences("GyoroGC", 0);
	}

	public void fix(double lon, double lat)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) App.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	public GyoroGC launch()
	{
		Activity = Robolectric.buildActivity(GyoroGC.class).setup();
		idle();
		return Activity.get();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The device list of the device dialog on screen, or null. */
	public static ListView deviceList()
	{
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		return (dlg != null && dlg.isShowing() && dlg instanceof AlertDialog) ? (ListView) dlg.findViewById(R.id.deviceList) : null;
	}

	/** Picks a row of the device dialog. */
	public static void pick(int row)
	{
		ListView list = deviceList();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** A finger touches the view at x, y. */
	public static boolean tap(View view, float x, float y)
	{
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		boolean ret = view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return ret;
	}

	public void close()
	{
		Service.destroy();
	}
}
