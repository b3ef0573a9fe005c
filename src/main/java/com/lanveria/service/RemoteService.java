/*
 * Bound service that links a Geiger counter over Bluetooth RFCOMM or a drone over TCP, follows the
 * phone's GPS, and reports both to registered listeners. A reader thread keeps only the newest
 * non-blank line from the link. Every intervalMs a Timer turns that line into a GeigerSnapShot
 * with the last GPS position, appends it to today's log and broadcasts it. Link state is guarded
 * by the service's monitor and is torn down only through endLink. All events queue on one
 * single-thread executor, so listeners get them in queuing order.
 */
package com.lanveria.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lanveria.gis.AppConfig;
import com.lanveria.gis.SSG;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.gps.GpsPoint;
import com.lanveria.gis.dataconvert.gps.GpsSnapShot;
import com.lanveria.gis.dataconvert.shape.GeigerLogWriter;
import com.lanveria.gis.dataconvert.shape.ShapeFileReader;
import com.lanveria.gis.dataconvert.shape.ShpPoint;
import com.lanveria.gis.utils.DateUtils;
import com.lanveria.gis.utils.GyoroUncaughtExceptionHandler;
import com.lanveria.gis.utils.LogEx;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service (process ":remote") that talks to the devices: the Bluetooth Geiger counter or the
 * drone, and the phone's GPS. Each Geiger reading is logged to today's Geiger log and sent to
 * every listener.
 */
public class RemoteService extends Service
{
	/** Serial port profile of the Geiger counter */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String DRONE_NAME = "Drone";

	private final RemoteCallbackList<RemoteServiceEvent> m_listeners = new RemoteCallbackList<RemoteServiceEvent>();
	/**
	 * A single thread delivers events in the order broadcast queued them, and never on the
	 * caller's thread.
	 */
	private final ExecutorService m_events = Executors.newSingleThreadExecutor();
	private AppConfig m_config = null;
	private boolean m_isJp = false;
	private LocationManager m_locationManager = null;
	/**
	 * The location listener replaces this object under the service lock rather than changing it;
	 * until the first fix, readings carry this empty snapshot's position.
	 */
	private GpsSnapShot m_lastGps = new GpsSnapShot();

	// Geiger counter link
	private Closeable m_link = null;
	private String m_gcName = null;
	private Thread m_reader = null;
	private Timer m_timer = null;
	private GeigerLogWriter m_log = null;
	/**
	 * Written by the reader thread and taken by the timer thread; a tick with no new line since
	 * the previous one is skipped.
	 */
	private volatile String m_newest = null;	// newest measurement line, cpm,uSv/h,warmup,battery

	private interface Event
	{
		void send(RemoteServiceEvent listener) throws RemoteException;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new GyoroUncaughtExceptionHandler());
		LogEx.setAppName(this, "GyoroGC");

		m_config = new AppConfig();
		m_config.load(getSharedPreferences("GyoroGC", MODE_PRIVATE));
		m_isJp = Locale.getDefault().equals(Locale.JAPAN);
		m_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_binder;
	}

	@Override
	public void onDestroy()
	{
		// The link ends before the executor stops, so its log gets closed; shutdown still runs
		// events that were already queued.
		m_locationManager.removeUpdates(m_locationListener);
		endLink();
		m_events.shutdown();
		m_listeners.kill();
		super.onDestroy();
	}

	/**
	 * Events go out one by one on their own thread, as one-way calls do between processes, so a
	 * listener may call the service back from inside an event.
	 */
	private void broadcast(final Event event)
	{
		m_events.execute(() -> {
			// beginBroadcast and finishBroadcast must stay paired, and a failing listener is only
			// logged so the others still get the event.
			int n = m_listeners.beginBroadcast();
			for (int i = 0; i < n; i++)
			{
				try
				{
					event.send(m_listeners.getBroadcastItem(i));
				}
				catch (Exception e)
				{
					LogEx.write(e);
				}
			}
			m_listeners.finishBroadcast();
		});
	}

	private String getTodaysLogPath()
	{
		return SSG.getLogsFolder(GeigerLogWriter.createDefaultGeigerLogFolderName(m_isJp)) + "/"
				+ GeigerLogWriter.createDefaultGeigerLogFileName(m_isJp);
	}

	// ================[ Geiger counter ]================

	/** Opens the link in the background: the device (BluetoothDevice) or the drone (null). */
	private void connect(final BluetoothDevice device, final int intervalMs)
	{
		final String name = (device != null) ? device.getName() : DRONE_NAME;
		// The drone address is read as host:port and split at the last colon, so "host:5000" gives
		// host "host" and port 5000; with no colon, substring throws and the catch below reports a
		// device error.
		final String address = m_config.getValue("DroneAddress");
		if (device == null && address.length() == 0)
		{
			broadcast(l -> l.DeviceErrored("DroneAddress is not set", name));
			return;
		}

		// Socket connect blocks, so it runs on its own thread, and listeners first get
		// DeviceConnecting.
		new Thread(() -> {
			broadcast(l -> l.DeviceConnecting(name));
			try
			{
				InputStream in;
				Closeable link;
				if (device != null)
				{
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					in = socket.getInputStream();
					link = socket;
				}
				else
				{
					int colon = address.lastIndexOf(':');
					Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
					in = socket.getInputStream();
					link = socket;
				}
				startLink(link, in, name, intervalMs);
			}
			catch (Exception ex)
			{
				LogEx.write(ex);
				// Any failure, a malformed port included, reaches listeners as DeviceErrored with
				// the exception message.
				broadcast(l -> l.DeviceErrored(ex.getMessage(), name));
			}
		}).start();
	}

	private void startLink(final Closeable link, final InputStream in, final String name, int intervalMs) throws IOException
	{
		synchronized (this)
		{
			// All link fields change together under the lock, so endLink and isAliveGc never see a
			// half-set link. m_newest is cleared so a line left over from an earlier link is not
			// logged.
			m_link = link;
			m_gcName = name;
			m_newest = null;
			m_log = new GeigerLogWriter(getTodaysLogPath());
			// The thread gets its own link so that, when it ends, it can tell whether that link is
			// still the current one.
			m_reader = new Thread(() -> readLines(link, in, name));
			m_reader.start();
			m_timer = new Timer();
			m_timer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					takeReading();
				}
			}, intervalMs, intervalMs);
		}
		broadcast(l -> l.DeviceConnected(name));
	}

	/** Keeps the newest line until the link ends; a link lost from the device side is an error. */
	private void readLines(Closeable link, InputStream in, final String name)
	{
		// Kept when the stream simply ends (readLine returns null); an IOException replaces it
		// with its own message.
		String msg = "connection lost";
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Only the last trimmed non-blank line survives, so lines that arrive faster than
				// the timer ticks are dropped.
				if (line.trim().length() > 0)
					m_newest = line.trim();
			}
		}
		catch (IOException ex)
		{
			msg = ex.getMessage();
		}

		final String error = msg;
		boolean isCurrent;
		synchronized (this)
		{
			// If disconnectGc already ended this link, closing the socket made the read fail and
			// m_link is now null or another link, so no error is sent. endLink returning null
			// covers a teardown that lands between this check and the call.
			isCurrent = (m_link == link);
		}
		if (isCurrent && endLink() != null)
			broadcast(l -> l.DeviceErrored(error, name));
	}

	/** Turns the newest measurement into a snapshot, logs it and sends it. */
	private void takeReading()
	{
		// Taken and cleared together so each line is logged at most once.
		String line = m_newest;
		m_newest = null;
		if (line == null)
			return;

		try
		{
			// Expects at least four comma-separated numbers; fewer fields or a bad number throw,
			// are logged as a bad reading, and nothing is broadcast.
			String[] v = line.split(",");
			final GpsSnapShot gps;
			final GeigerSnapShot gc;
			synchronized (this)
			{
				gps = m_lastGps.clone();
				// X and Y come from the GPS snapshot in seconds, with longitude as X.
				gc = new GeigerSnapShot(true, Integer.parseInt(v[0].trim()), Double.parseDouble(v[1].trim()),
						Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()),
						new Date(DateUtils.localToUtc(System.currentTimeMillis())), gps.Position.X, gps.Position.Y);
				// A null log means the link ended between the tick and this lock, so the reading
				// is dropped.
				if (m_log == null)
					return;
				m_log.addTrack(gc);
			}
			broadcast(l -> l.ValueChanged(gps, null, null, gc));
		}
		catch (Exception ex)
		{
			LogEx.write("bad reading: " + line, ex);
		}
	}

	/** Closes the link and today's log; returns the device name, or null when none was open. */
	private String endLink()
	{
		Closeable link;
		String name;
		synchronized (this)
		{
			if (m_link == null)
				return null;
			link = m_link;
			name = m_gcName;
			m_link = null;
			// Timer and log stop inside the lock, so takeReading can never add to a closed log.
			m_timer.cancel();
			try
			{
				m_log.close(this, true);
			}
			catch (IOException e)
			{
				LogEx.write(e);
			}
			m_log = null;
		}
		try
		{
			// Closed outside the lock because closing makes the reader thread's read fail, and
			// that thread then takes the same lock in readLines.
			link.close();
		}
		catch (IOException e)
		{
			LogEx.write(e);
		}
		return name;
	}

	// ================[ GPS ]================

	private LocationListener m_locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			final GpsSnapShot snap = new GpsSnapShot();
			snap.GpsState = 1;
			// Stored in seconds, so a longitude of 139.767125° becomes an X of 503161.65.
			snap.Position = new GpsPoint(location.getLongitude() * 3600.0, location.getLatitude() * 3600.0,
					location.getAltitude(), DateUtils.localToUtcDate(location.getTime()));
			synchronized (RemoteService.this)
			{
				m_lastGps = snap.clone();
			}
			broadcast(l -> l.ValueChanged(snap, null, null, null));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	// ================[ Binder ]================

	private final RemoteServiceBinder.Stub m_binder = new RemoteServiceBinder.Stub()
	{
		public void setEventListener(RemoteServiceEvent listener)
		{
			m_listeners.register(listener);
		}

		public void removeEventListener(RemoteServiceEvent listener)
		{
			m_listeners.unregister(listener);
		}

		public boolean isAliveGc()
		{
			synchronized (RemoteService.this)
			{
				// Alive requires both an open link and a reader thread that is still running.
				return m_link != null && m_reader != null && m_reader.isAlive();
			}
		}

		// The result goes out as a GetTodaysSnapShots event instead of being returned, and it
		// holds whatever was read before any error.
		public void getTodaysGcSnapShots()
		{
			final ArrayList<GeigerSnapShot> snaps = new ArrayList<GeigerSnapShot>();
			String path = getTodaysLogPath();
			// Held so the read never overlaps takeReading adding to, or endLink closing, the same
			// log.
			synchronized (RemoteService.this)
			{
				if (new File(path).exists())
				{
					try
					{
						ShapeFileReader reader = new ShapeFileReader(path);
						ShpPoint pnt = new ShpPoint();
						// LATITUDE, LONGITUDE, UTCTIME, SYSTIME, CPM, MSVH (GeigerLogWriter)
						while (reader.readEntity(pnt) >= 0)
						{
							// Attribute 4 is CPM, 5 the dose and 2 the time; attributes 1 and 0
							// are longitude and latitude in degrees, turned into seconds. The
							// third and fourth snapshot values are fixed at 1 and 0.
							snaps.add(new GeigerSnapShot(true, Integer.parseInt(pnt.Attrs.get(4)), Double.parseDouble(pnt.Attrs.get(5)), 1, 0,
									DateUtils.parse(pnt.Attrs.get(2)), Double.parseDouble(pnt.Attrs.get(1)) * 3600.0, Double.parseDouble(pnt.Attrs.get(0)) * 3600.0));
						}
						reader.close();
					}
					catch (Exception ex)
					{
						LogEx.write(ex);
					}
				}
			}
			broadcast(l -> l.GetTodaysSnapShots(snaps.toArray(new GeigerSnapShot[snaps.size()])));
		}

		public void connectGc(BluetoothDevice device, int intervalMs)
		{
			connect(device, intervalMs);
		}

		// device is ignored, and fixes arrive on the main looper with no minimum time or distance.
		public void connectGps(BluetoothDevice device)
		{
			// Only the phone's own GPS (null) is used.
			m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, m_locationListener, Looper.getMainLooper());
		}

		public void connectDrone(int intervalMs)
		{
			connect(null, intervalMs);
		}

		public void disconnectGc()
		{
			// DeviceDisconnected goes out only when a link was actually open.
			final String name = endLink();
			if (name != null)
				broadcast(l -> l.DeviceDisconnected(name));
		}

		public void disconnectGps()
		{
			m_locationManager.removeUpdates(m_locationListener);
		}
	};
}
