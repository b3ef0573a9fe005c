/*
 * Shows live Geiger counter readings delivered by a separately running remote service. onCreate
 * broadcasts a start request for the service, and onResume binds to it. On connection the activity
 * registers its event listener, then does one of three things: fetches today's snapshots if the
 * counter is already alive, reconnects the saved drone or Bluetooth device, or opens a device
 * picker. Service callbacks feed snapshots into the GeigerView, post toasts through the
 * main-thread handler, and vibrate on alarms. The options menu changes the sampling interval,
 * which forces a reconnect. exitApp sets a flag so that onDestroy disconnects the devices,
 * broadcasts a stop and kills the process.
 */
package com.lanveria.tool.gyorogc;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanveria.gis.SSG;
import com.lanveria.gis.camera.CameraOverlayView;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.gps.GpsSnapShot;
import com.lanveria.gis.ui.ToastMaster;
import com.lanveria.gis.utils.LogEx;
import com.lanveria.service.RemoteServiceBinder;
import com.lanveria.service.RemoteServiceEvent;

import java.text.SimpleDateFormat;

/**
 * Implements the dialog listener so that the device chosen in GpsConnectDialog comes back through
 * onClickGpsDevice.
 */
public class GyoroGC extends Activity implements GpsConnectDialog.onGpsConnectDialogListener
{
	public static SimpleDateFormat DT_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Set to the most recently created instance in onCreate; nothing here clears it.
	 */
	public static GyoroGC activeActivity = null;
	/**
	 * Filled from the system vibrator service in onCreate and used by both the alarm path and the
	 * device-error path, so it is null until onCreate has run.
	 */
	public static Vibrator Vibration = null;

	private GeigerView m_view;

	private GpsConnectDialog m_gpsDlg = null;
	private Context m_context = null;
	
	/**
	 * Milliseconds passed to connectGc and connectDrone; onCreate overwrites it with the saved
	 * GcInterval in seconds times 1000.
	 */
	private int m_gcTimerInterval = 30000; // ミリ秒
	/**
	 * Set only by exitApp; onDestroy reads it to choose between a plain unbind and a full
	 * disconnect and stop of the service.
	 */
	private boolean m_isStopService = false;
	
	private RemoteServiceBinder m_service = null;
	private ServiceConnection serviceConn = new ServiceConnection()
	{
		// Runs on every bind, and onResume binds each time the activity resumes, so this decision
		// sequence repeats on each return to the foreground.
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			m_service = RemoteServiceBinder.Stub.asInterface(service);
			
			try
			{
				if (m_service != null)
				{
					m_service.setEventListener(m_serviceEventListener);

					// A live counter only needs today's history, which arrives later through
					// GetTodaysSnapShots.
					if (m_service.isAliveGc())
						m_service.getTodaysGcSnapShots();
					else
					{
						String devName = SSG.Config.getValue("GcDeviceName");
						
						// The saved name "Drone" selects the drone path, which needs no Bluetooth
						// address.
						if (devName != null && devName.equals("Drone"))
						{
							m_service.connectDrone(m_gcTimerInterval);
						}
						else
						{
							BluetoothDevice gcDevice = null;
							
							// AlwaysUseGc is written by onClickGpsDevice; without it the user has
							// to pick a device.
							if (SSG.Config.getBoolean("AlwaysUseGc"))
							{
								try
								{
									gcDevice = getSsgBluetoothDevice();
									m_service.connectGps(null);
									m_service.connectGc(gcDevice, m_gcTimerInterval);
								}
								catch (Exception ex)
								{
									// 接続できなければ保存した設定を消して選び直してもらう
									LogEx.write(ex);
									// getRemoteDevice throws IllegalArgumentException for an
									// invalid saved address; clearing all three keys makes the
									// next start fall through to the picker instead of failing
									// again.
									SSG.Config.remove("AlwaysUseGc");
									SSG.Config.remove("GcDeviceAddress");
									SSG.Config.remove("GcDeviceName");
									openConnectDlg();
								}
							}
							else
							{
								openConnectDlg();
							}
						}
					}
				}
			}
			catch (RemoteException e)
			{
				LogEx.write(e);
			}
		}

		public void onServiceDisconnected(ComponentName name)
		{
			m_service = null;
		}
	};
	
	/**
	 * Created during construction on the main thread; service callbacks come in on binder threads,
	 * so postToast hops back through it.
	 */
	private Handler m_handler = new Handler();
	
	private RemoteServiceEvent.Stub m_serviceEventListener = new RemoteServiceEvent.Stub()
	{
		@Override
		public void GetTodaysSnapShots(GeigerSnapShot[] geigerSnapShot) throws RemoteException
		{
			m_view.setTodaysSnapShots(geigerSnapShot);
		}

		@Override
		public void DeviceConnecting(String deviceName)
		{
			// A null name is treated as empty, and an empty name produces no toast.
			String dName = (deviceName != null) ? deviceName: "";
			
			if (dName.length() > 0)
				postToast(getResources().getString(R.string.gcDeviceConnecting) + " " + dName, Toast.LENGTH_SHORT);
		}

		@Override
		public void DeviceConnected(String deviceName)
		{
			try
			{
				String dName = (deviceName != null) ? deviceName: "";
		
				if (dName.length() > 0)
					postToast(getResources().getString(R.string.gcDeviceConnected) + " " + dName, Toast.LENGTH_SHORT);

				// Today's snapshots are requested only for a named device whose counter reports
				// alive.
				if (dName.length() > 0)
				{
					if (m_service.isAliveGc())
						m_service.getTodaysGcSnapShots();
				}
			}
			catch (Exception e)
			{
				LogEx.write(e);
			}
		}

		@Override
		public void DeviceDisconnected(String deviceName)
		{
			String dName = (deviceName != null) ? deviceName: "";
			
			if (dName.length() > 0)
				postToast(getResources().getString(R.string.gcDeviceDisconnected) + " " + dName, Toast.LENGTH_SHORT);
		
			// Marks the view's current reading as having no live Geiger data.
			m_view.SnapShot.GeigerEnable = false;
		}

		@Override
		public void DeviceErrored(String msg, String deviceName)
		{
			final String dName = (deviceName != null) ? deviceName: "";
			
			LogEx.write("MsgDeviceErrored " + dName + " msg=" + msg);
			
			postToast(dName + " " + getResources().getString(R.string.gcDeviceError) + " " + msg, Toast.LENGTH_SHORT);

			// A toast is always shown; the long warning and the vibration follow only when the
			// counter is not alive and the failing device is the saved one. If isAliveGc throws,
			// isGcAlive stays false.
			if (dName.length() > 0 && m_service != null)
			{
				boolean isGcAlive = false;
				
				try
				{
					isGcAlive = m_service.isAliveGc();
				}
				catch (Exception e)
				{
					LogEx.write(e);
				}
				
				String lastGcName = SSG.Config.getValue("GcDeviceName", "");
				
				if (!isGcAlive && lastGcName.equals(dName))
				{
					postToast(getResources().getString(R.string.gcDeviceErrored), Toast.LENGTH_LONG);
					GyoroGC.Vibration.vibrate(m_vibrateTime);
				}
			}
		}

		@Override
		public void ValueChanged(GpsSnapShot gpsSnap, GpsSnapShot[] snapShots, String[] logData, GeigerSnapShot gcSnap)
		{
			if (m_view == null)
				return;
			
			boolean isRefresh = false;
			GeigerSnapShot snapShot = gcSnap;
			
			try
			{
				// With no Geiger reading but a valid GPS fix, the view's last snapshot is cloned
				// and only its position and time are replaced.
				if (snapShot == null)
				{
					if (gpsSnap != null && gpsSnap.IsEnable())
					{
						// ガイガーの値がないときは、GPSの位置と時刻だけを反映する
						snapShot = m_view.SnapShot.clone();

						snapShot.Lon = gpsSnap.Position.X;
						snapShot.Lat = gpsSnap.Position.Y;
						snapShot.UtcTimeTicks = gpsSnap.Position.getUtcTime().getTime(); // ←これがないと時間がとどきません。
						isRefresh = true;
					}
				}
	
				if (snapShot != null)
				{
					// A reading refreshes when Warmup or GeigerSv is nonzero. For example, a
					// GPS-only clone whose previous Warmup was 1 still refreshes.
					if (snapShot.Warmup != 0 || snapShot.GeigerSv != 0)
						isRefresh = true;
					
					// Only real Geiger readings, never GPS-only clones, are added to the history,
					// and only once warm-up equals 1.
					if (gcSnap != null)
					{
						if (snapShot.Warmup == 1)
							m_view.addSnapShot(snapShot);
					}
				}
				
				if (isRefresh)
				{
					// Copies into the view's existing snapshot object rather than replacing it,
					// then redraws the camera overlay.
					m_view.SnapShot.copy(snapShot);
					CameraOverlayView.activeView.redraw();
				}

				if (gcSnap != null && gcSnap.Warmup == 1)
				{
					String av = SSG.Config.getValue("AlarmValue");
					// A missing or empty AlarmValue means 1.0. With "0.5" saved, a reading of 0.6
					// vibrates. A non-numeric value throws NumberFormatException, which the outer
					// catch logs after the redraw has already happened.
					double alarmValue = (av != null && av.length() > 0) ? Double.parseDouble(av): 1.0;
					
					if (gcSnap.GeigerSv >= alarmValue)
					{
						// バイブレーション鳴らす
						GyoroGC.Vibration.vibrate(m_vibrateTime);
					}
				}
	    	}
	    	catch (Exception ex)
	    	{
	    		LogEx.write(ex);
	    	}
		}

		@Override
		public void StopTracking(String gpslogFileName) throws RemoteException
		{
		}

		@Override
		public void GetCurrentGpsSnapShots(String gpslogFileName) throws RemoteException
		{
		}
	};

	/**
	 * Vibration length in milliseconds for both the alarm and the device-error warning.
	 */
	private long m_vibrateTime = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle("GyoroGeiger");

		m_context = getApplicationContext();
		activeActivity = this;
		
		// 画面の方向を指定する。
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// SSGを初期化します。
		SSG.initialize(this);
		LogEx.setAppName(m_context, "GyoroGC");
		
		// For example, a saved 10 gives 10000 ms.
		m_gcTimerInterval = SSG.Config.getInt("GcInterval", 30) * 1000; // 既定は３０秒。
		
		Vibration = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		m_view = (GeigerView) findViewById(R.id.geigerView);

		// RemoteServiceを開始する。
		Intent it = new Intent("com.lanveria.service.START");
		// Asks the service to start before onResume binds to it.
		sendBroadcast(it);

		Log.v("GyoroGC", "onCreate(),end");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The action is the binder interface's class name, limited to this package;
		// BIND_AUTO_CREATE creates the service if it is not running.
		Intent intent = new Intent(RemoteServiceBinder.class.getName());
		intent.setPackage(getPackageName());
		intent.putExtra("RequestClassName", GyoroGC.class.getName());
		this.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);

		Log.v("GyoroGC", "onResume(),end");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		// The listener is removed first so that no callbacks reach the activity while it is being
		// torn down.
		if (m_service != null)
		{
			try
			{
				m_service.removeEventListener(m_serviceEventListener);
			}
			catch (RemoteException e)
			{
				LogEx.write(e);
			}
		}
		
		if (m_isStopService)
		{
			if (m_service != null)
			{
				try
				{
					m_service.disconnectGc();
					m_service.disconnectGps();
				}
				catch (RemoteException e)
				{
					LogEx.write(e);
				}
			}

			unbindService(serviceConn);

			Intent it = new Intent("com.lanveria.service.STOP");
			sendBroadcast(it);
			
			m_isStopService = false;
		}
		else
			unbindService(serviceConn);
		
		super.onDestroy();
		
		// Ends the whole process once the activity is destroyed, whether or not the service was
		// stopped.
		android.os.Process.killProcess(android.os.Process.myPid());
		
		Log.v("GyoroGC", "onDestroy(),end");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean ret = super.onPrepareOptionsMenu(menu);
		
		// Parallel arrays: interval[ix] in seconds matches menuId[ix]. A saved value outside 1, 5,
		// 10 or 30 leaves no item checked.
		int[] interval = { 1, 5, 10, 30 };
		int[] menuId = { R.id.interval1, R.id.interval5, R.id.interval10, R.id.interval30, };
		int iv = SSG.Config.getInt("GcInterval", 30);
		
		for (int ix = 0; ix < interval.length; ix++)
		{
			boolean ck = (iv == interval[ix]);
			
			if (ck)
				menu.findItem(menuId[ix]).setChecked(ck);
		}
		
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean ret = false;
		
		switch (item.getItemId())
		{
			case R.id.interval1:
				item.setChecked(true);
				setInterval(1);
				ret = true;
				break;
			case R.id.interval5:
				item.setChecked(true);
				setInterval(5);
				ret = true;
				break;
			case R.id.interval10:
				item.setChecked(true);
				setInterval(10);
				ret = true;
				break;
			case R.id.interval30:
				item.setChecked(true);
				setInterval(30);
				ret = true;
				break;
			case R.id.selectDevice:
				openConnectDlg();
				ret = true;
				break;
			case R.id.exitApp:
				exitApp();
				ret = true;
				break;
		}
		
		return ret;
	}
	
	// ================[ GeigerCounter関連 ]================
	private void setInterval(int second)
	{
		// The comparison is in milliseconds, so choosing the current interval does nothing.
		if (second * 1000 == m_gcTimerInterval)
			return;
		
		// Saved before reconnecting so that a later bind picks up the new value even if the
		// reconnect fails.
		SSG.Config.update("GcInterval", second);
		
		m_gcTimerInterval = second * 1000;

		// ここで、切断して再接続する。
		BluetoothDevice gcDevice = null;
		String devName = SSG.Config.getValue("GcDeviceName");
		
		if (devName != null && devName.equals("Drone"))
		{
			try
			{
				m_service.disconnectGc();
				// Pauses one second between disconnect and reconnect; this blocks the calling UI
				// thread.
				Thread.sleep(1000);
				m_service.connectDrone(m_gcTimerInterval);
			}
			catch (Exception ex)
			{
				LogEx.write(ex);
			}
		}
		else
		{
			// A Bluetooth reconnect happens only with a saved device; otherwise the new interval
			// takes effect at the next connect.
			if (SSG.Config.getBoolean("AlwaysUseGc"))
				gcDevice = getSsgBluetoothDevice();
			
			if (gcDevice != null)
			{
				try
				{
					m_service.disconnectGc();
					Thread.sleep(1000);
					m_service.connectGc(gcDevice, m_gcTimerInterval);
				}
				catch (Exception ex)
				{
					LogEx.write(ex);
				}
			}
		}
	}
	
	private void exitApp()
	{
		finish();

		// finish() does not destroy the activity immediately, so the flag is already set when
		// onDestroy reads it.
		m_isStopService = true;

		this.moveTaskToBack(true);
	}

	// ================[ Gps関連 ]================
	private void postToast(final String text, final int duration)
	{
		m_handler.post(new Runnable(){
			public void run()
			{
				ToastMaster.makeText(m_context, text, duration).show();
			}});
	}
	
	/**
	 * The picker is shown directly only when Bluetooth and internal GPS are both on. Otherwise
	 * Bluetooth is requested first, then GPS, and onActivityResult and checkInternalGps continue
	 * the chain to show().
	 */
	private void openConnectDlg()
	{
		m_gpsDlg = new GpsConnectDialog(this);
		m_gpsDlg.setOnGpsConnectDialogListener(this);

		if (m_gpsDlg.isBlutoothEnabled() && m_gpsDlg.isInternalGpsEnabled())
			m_gpsDlg.show();
		
		if (!m_gpsDlg.isBlutoothEnabled())
		{
			// BLuetoothのリクエストをします。
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
		}
		else if (!m_gpsDlg.isInternalGpsEnabled())
		{
			checkInternalGps();
		}
	}

	/**
	 * Request codes that onActivityResult matches to the Bluetooth and GPS prompts.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 0;
	private static final int REQUEST_ENABLE_INTERNAL_GPS = 1;
	
	@Override
	public void onClickGpsDevice(boolean isSelected, BluetoothDevice gcDevice, boolean useInternalGps, boolean alwaysUse, boolean isDrone)
	{
		// An unselected result is ignored and m_gpsDlg is kept.
		if (isSelected)
		{
			try
			{
				if (isDrone)
				{
					m_service.connectDrone(m_gcTimerInterval);
					SSG.Config.update("AlwaysUseGc", true);
					// The drone path saves only the name; no address is stored.
					SSG.Config.update("GcDeviceName", "Drone");
				}
				else
				{
					// An existing counter connection is closed, with a one-second wait, before the
					// new device is connected.
					if (m_service.isAliveGc())
					{
						m_service.disconnectGc();
						
						try
						{
							Thread.sleep(1000);
						}
						catch (Exception e)
						{
						}
					}

					m_service.connectGps(null); // 内部GPSに接続
					m_service.connectGc(gcDevice, m_gcTimerInterval);
					SSG.Config.update("AlwaysUseGc", true);
					// Saved so that onServiceConnected can reconnect this device automatically on
					// later starts.
					SSG.Config.update("GcDeviceAddress", gcDevice.getAddress());
					SSG.Config.update("GcDeviceName", gcDevice.getName());
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		
			m_gpsDlg = null;
		}
	}

	private BluetoothDevice getSsgBluetoothDevice() throws IllegalArgumentException
	{
		// The saved address is read as is; getRemoteDevice throws IllegalArgumentException if it
		// is not a valid address, and callers rely on that.
		String addr = SSG.Config.getValue("GcDeviceAddress");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(addr);
		
		return device;
	}
	
	private void checkInternalGps()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder
			.setMessage(getResources().getString(R.string.messageEnableGps))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.buttonGpsSetup),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent callGPSSettingIntent =
							new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// The result returns to onActivityResult under
						// REQUEST_ENABLE_INTERNAL_GPS.
						startActivityForResult(callGPSSettingIntent, REQUEST_ENABLE_INTERNAL_GPS);
					}
				})
				.setNegativeButton(getResources().getString(R.string.buttonCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						// Cancelling still opens the device picker with GPS left off.
						m_gpsDlg.show();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case REQUEST_ENABLE_BLUETOOTH:
				boolean enabled = (resultCode == Activity.RESULT_OK);
				
				// Whether or not Bluetooth was enabled, the flow continues to the GPS check or the
				// picker.
				if (enabled)
					m_gpsDlg.ensureEnabled();
				
				if (!m_gpsDlg.isInternalGpsEnabled())
					checkInternalGps();
				else
					m_gpsDlg.show();
				break;
			case REQUEST_ENABLE_INTERNAL_GPS:
				// Runs on return from location settings regardless of the result code.
				m_gpsDlg.ensureEnabled();
				m_gpsDlg.show();
				break;
		}
	}
}
