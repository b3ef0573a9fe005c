package com.lanveria.tool.gyorogc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanveria.gis.SSG;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.shape.GeigerLogWriter;
import com.lanveria.gis.dataconvert.shape.ShapeEntity;
import com.lanveria.gis.dataconvert.shape.ShapeFileReader;
import com.lanveria.gis.utils.DateUtils;
import com.lanveria.stubs.GeigerCounterStandIn;
import com.lanveria.stubs.ShadowJpegCamera;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs GyoroGC on Robolectric with the stand-in Geiger counter paired. Not part of the
 * normal test run; start it with
 *   mvn test -Dtest=GyoroGCStart [-Dreadings=FILE] [-Dfix=LON,LAT] [-Dseconds=N]
 * The host (this class) turns Bluetooth on, pairs the counter, gives a GPS fix, binds the service
 * and provides media info; the user's steps (pick the counter, 1 s interval, exit) go through the
 * screen as a user would take them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GyoroGCStart
{
	@Test
	public void run() throws Exception
	{
		String readings = System.getProperty("readings", "stubs/geiger.txt");
		String[] fix = System.getProperty("fix", "139.767125,35.681236").split(",");
		int seconds = Integer.parseInt(System.getProperty("seconds", "8"));

		AppHost host = new AppHost();
		new GeigerCounterStandIn("00:11:22:33:44:55", "GC-10", GeigerCounterStandIn.readLines(readings), 1000);
		GyoroGC activity = host.launch();

		// the user sets the 1 s interval, then picks the Geiger counter in the device dialog
		shadowOf(activity).clickMenuItem(R.id.interval1);
		AppHost.pick(0);
		host.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end)
		{
			AppHost.idle();
			Thread.sleep(50);
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String png = "target/gyorogc-screen.png";
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		GeigerSnapShot snap = GeigerView.activeView.SnapShot;
		System.out.println("== GyoroGC screen (" + png + ")");
		System.out.println(String.format("dose %.2f uSv/h, %d cpm, warmup %d, battery %d, counter %s",
				snap.GeigerSv, snap.GeigerCpm, snap.Warmup, snap.Battery, snap.GeigerEnable ? "on" : "off"));
		System.out.println("time " + GyoroGC.DT_FORMATTER.format(DateUtils.utcToLocalDate(snap.UtcTimeTicks))
				+ ", lon " + snap.Lon / 3600.0 + ", lat " + snap.Lat / 3600.0);
		System.out.println("graph: " + GeigerView.activeView.getTodaysSnapShots().length + " readings today");

		// the user exits: the log is closed
		shadowOf(activity).clickMenuItem(R.id.exitApp);
		host.Activity.pause().stop().destroy();
		AppHost.idle();
		String log = SSG.getLogsFolder(GeigerLogWriter.createDefaultGeigerLogFolderName(SSG.IsLangJp)) + "/"
				+ GeigerLogWriter.createDefaultGeigerLogFileName(SSG.IsLangJp);
		System.out.println("== Geiger log " + log);
		ShapeFileReader reader = new ShapeFileReader(log);
		for (ShapeEntity e = reader.createShapeEntity(); reader.readEntity(e) >= 0; e = reader.createShapeEntity())
			System.out.println(e.RecordNo + ": " + String.join(", ", e.Attrs));
		reader.close();
		host.close();
	}
}
