/*
 * Shows a dialog for choosing a GPS source from paired Bluetooth devices plus a fixed drone row.
 * The constructor inflates the view, registers a broadcast receiver for discovery events and fills
 * the list adapter. show wraps the view in an AlertDialog. Picking a row or closing unregisters
 * the receiver, dismisses the dialog, clears m_dlg and reports the outcome through
 * onGpsConnectDialogListener. While the receiver is registered, discovery broadcasts add unbonded
 * named devices not already listed. m_dlg and m_isReceiverRegistered are the shared state that
 * decides whether show must build a dialog and register again.
 */
package com.lanveria.tool.gyorogc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.gis.SSG;

import java.util.Set;

public class GpsConnectDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View m_view = null;
	private ListView m_listView = null;
	private BluetoothAdapter mBluetooth;
	private DeviceDiscoveryHandler mDeviceDiscoveryHandler;
	private BluetoothDeviceAdapter mListAdapter;
	private Context m_parent = null;
	
	private onGpsConnectDialogListener m_listener = null;
	/**
	 * Null whenever no dialog is showing; close and pick both dismiss and then reset it.
	 */
	private AlertDialog m_dlg = null;
	private boolean m_isReceiverRegistered = false;
    
    public GpsConnectDialog(Context context) {
    	m_parent = context;
    	m_view = LayoutInflater.from(m_parent).inflate(R.layout.device_list, null);
    	
        m_listView = (ListView) m_view.findViewById(R.id.deviceList);
        m_listView.setOnItemClickListener(this);
        mDeviceDiscoveryHandler = new DeviceDiscoveryHandler();
        // The receiver is registered here and unregistered when the dialog ends; show registers
        // it again for a later dialog.
        mDeviceDiscoveryHandler.registerFor(m_parent);

        // When there is no default adapter, ensureSupported shows an alert and ensureEnabled
        // leaves the list empty, because isBlutoothEnabled checks for null.
        mBluetooth = BluetoothAdapter.getDefaultAdapter();
        mListAdapter = new BluetoothDeviceAdapter(m_parent, R.layout.device_list_item);

        this.ensureSupported();
        this.ensureEnabled();
        
        String strTitle = context.getString(R.string.deviceDialogTitle);
        TextView tblTitle = (TextView)m_view.findViewById(R.id.title);
        tblTitle.setText(strTitle);
        
        ImageView imgBtnClose = (ImageView)m_view.findViewById(R.id.closeBtn);
        imgBtnClose.setOnClickListener(this);
    }
    
    public void setOnGpsConnectDialogListener(onGpsConnectDialogListener listener) {
    	m_listener = listener;
    }
    
    public void show() {
    	// The adapter is attached on every show, but a dialog is built only while m_dlg is null.
    	// Close, cancel and pick all clear it, so the next show builds a fresh dialog around the
    	// same view, taken out of the dialog it was last shown in.
    	m_listView.setAdapter(mListAdapter);
    	
    	if (m_dlg == null) {
    		if (!m_isReceiverRegistered) mDeviceDiscoveryHandler.registerFor(m_parent);
    		// A view can have only one parent, so adding it to a new dialog while it is still
    		// attached would throw IllegalStateException.
    		if (m_view.getParent() != null) ((ViewGroup) m_view.getParent()).removeView(m_view);
            // The whole view, list included, goes in as the dialog's custom title, and show builds
            // and displays the dialog in one step.
            m_dlg = (new AlertDialog.Builder(m_parent)).setCustomTitle(m_view).show();
            // The back key or a tap outside closes the dialog as the close button does.
            m_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dialog) {
            		onClick(m_view.findViewById(R.id.closeBtn));
            	}
            });
    	}
    }
    
    public boolean isBlutoothEnabled() {
        return mBluetooth != null && mBluetooth.isEnabled();
    }
    
    @Override
	public void onClick(View v) {
		// Only the close button is handled. The cancel listener also routes here by passing the
		// close button view.
		switch (v.getId()) {
		case R.id.closeBtn:
			mDeviceDiscoveryHandler.unregisterFrom(m_parent);
			m_dlg.dismiss();
			m_dlg = null;
			
			if (m_listener != null) {
				// Closing reports isSelected false with no device, so the listener can tell a cancel
				// from a pick.
				m_listener.onClickGpsDevice(false, null, false, false, false );
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any running scan is stopped before the pick is handed on, so it is not left running
		// after the dialog closes.
		if (mBluetooth.isDiscovering()){
            mBluetooth.cancelDiscovery();
        }
        
        // The position indexes the adapter directly. For the drone row, m_device is null.
        BluetoothDeviceWrapper remDev = mListAdapter.getItem(position);
        callListener(remDev);
	}
    
    private void callListener(BluetoothDeviceWrapper device)
    {
        mDeviceDiscoveryHandler.unregisterFrom(m_parent);

        // alwaysUse is constant, so every pick reports it as true.
        final boolean alwaysUse = true;
        m_dlg.dismiss();
        m_dlg = null;
        
		if (m_listener != null) {
			// For a paired device this reports the device with false, false. For the drone row it
			// reports null with useInternalGps true and isDrone true.
			m_listener.onClickGpsDevice(true, device.m_device, device.m_useInternalGps, alwaysUse, device.isDrone);
		}
    }
    
    private boolean isDeviceBonded(BluetoothDevice device){
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
    
    private boolean isNameRetreived(BluetoothDevice device){
        return device.getName() != null;
    }
    
    /**
     * Compares by hardware address. Rows with m_useInternalGps set, such as the drone row, are
     * skipped, which also keeps getAddress from being called on their null device.
     */
    private boolean hasSomeDevice(BluetoothDevice device){
        final int count = mListAdapter.getCount();
        for(int n=0; n<count; n++){
            BluetoothDeviceWrapper dev = mListAdapter.getItem(n);
            if (dev.m_useInternalGps == false && dev.m_device.getAddress().equals(device.getAddress())){
                return true;
            }
        }
        return false; 
    }
    
    /**
     * Returns whether Bluetooth is on; false without an adapter. The list is cleared either way.
     */
    public boolean ensureEnabled() {
      boolean ret = isBlutoothEnabled();
      mListAdapter.clear();
      if(ret)
      {
      	ensurePairedDevices();
          return true;
      }
      else
      	return false;
    }
    
    private boolean ensureSupported(){
        // Reads the default adapter again and stores it only when present. The alert's language
        // follows the SSG.IsLangJp flag.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
        	if (SSG.IsLangJp)
        		this.showAlert("この端末はBluetoothをサポートしていません。");
        	else
        		this.showAlert("Bluetooth is not supported on your device.");
        	
            return false;
        }
        
        mBluetooth = bt;
        return true;
    }
    
    void ensurePairedDevices(){
        Set<BluetoothDevice> pairedDevices = mBluetooth.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
        	BluetoothDeviceWrapper wrap = new BluetoothDeviceWrapper(device, false);
            mListAdapter.add(wrap);
        }
        // ドローンの行（デバイスなし）
        BluetoothDeviceWrapper drone = new BluetoothDeviceWrapper(null, true);
        // isDrone is set after construction. The row is added last, so it always follows the
        // paired devices.
        drone.isDrone = true;
        mListAdapter.add(drone);
    }
    
    /**
     * Clearing the list also drops the paired and drone rows. Rows found by the scan then arrive
     * through the receiver's ACTION_FOUND handling.
     */
    void startDiscovery(){
    	if (mBluetooth.isDiscovering()){
            mBluetooth.cancelDiscovery();
        }
        mListAdapter.clear();
        mBluetooth.startDiscovery();
    }

    public boolean isInternalGpsEnabled()
    {
    	LocationManager locationManager = (LocationManager) m_parent.getSystemService(Context.LOCATION_SERVICE);
    	// Reports only whether the system GPS location provider is switched on, not whether a fix
    	// exists.
    	return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }
    
    private void showAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(m_parent);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // The OK handler does nothing; pressing the button still dismisses the alert.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

	
    /**
     * A row of the list: a Bluetooth device, or a null device marked as internal GPS or drone.
     */
    private class BluetoothDeviceWrapper {
    	public BluetoothDevice m_device = null;
    	public boolean m_useInternalGps = false;
    	public boolean isDrone = false;
        
        public BluetoothDeviceWrapper(BluetoothDevice device, boolean useInternalGps) {
        	this.m_device = device;
        	this.m_useInternalGps = useInternalGps;
        }
	}
    
    private final class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDeviceWrapper> {
		private Context m_context = null;
		private LayoutInflater m_layoutInflater = null;
		private int m_textViewResourceId = 0;
		private final String INTERNAL_GPS_NAME_JP = "内蔵GPS";
        
        public BluetoothDeviceAdapter(Context context, int textViewResourceId) {
		    super(context, textViewResourceId );
		    m_context = context;
		    m_textViewResourceId = textViewResourceId;
		    m_layoutInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * convertView is reused when the list supplies one, so only its two text fields are
         * rewritten. isDrone is tested first because the drone row also has a null device and
         * would otherwise be labelled with INTERNAL_GPS_NAME_JP.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = convertView;
            if ( resultView == null ) {
                resultView = m_layoutInflater.inflate( m_textViewResourceId, null );
            }

            BluetoothDeviceWrapper deviceWrapper = getItem( position );
            String strDeviceName;
            String strDeviceAddr;
            
            if ( deviceWrapper.isDrone){
            	strDeviceName = "AirDrone2";
            	strDeviceAddr = "";
            	
            }else{
	            if ( deviceWrapper.m_device == null ) {
	            	strDeviceName = INTERNAL_GPS_NAME_JP; 
	                strDeviceAddr = "";
	            }
	            else {
	            	strDeviceName = deviceWrapper.m_device.getName( );
	                strDeviceAddr = deviceWrapper.m_device.getAddress( );
	            }
            }
    
            TextView tblDevice = (TextView)resultView.findViewById( R.id.device_name );
            tblDevice.setText( strDeviceName );
            
            TextView tblAddress = (TextView)resultView.findViewById( R.id.mac_address );
            tblAddress.setText( strDeviceAddr );
            
            return resultView;
        }
    }

	private final class DeviceDiscoveryHandler extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are skipped, nameless ones are skipped until a later broadcast,
                // and duplicates are caught by hasSomeDevice.
                if (isDeviceBonded(device)) {
                    // bonded devices are already listed
                }
                else if (!isNameRetreived(device)) {
                    // wait until the name is known
                }
                else if (!hasSomeDevice(device)){
                	mListAdapter.add( new BluetoothDeviceWrapper(device, false) );
                }
            }
            else if (action.equals(BluetoothDevice.ACTION_NAME_CHANGED)){
                // Unlike ACTION_FOUND, there is no name check here, so a device skipped earlier
                // for lacking a name is listed when this broadcast arrives.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isDeviceBonded(device)) {
                    // bonded devices are already listed
                }
                else if (!hasSomeDevice(device)){
                	mListAdapter.add( new BluetoothDeviceWrapper(device, false) );
                }
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)){
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
            }
        }

        /**
         * The two adapter-state actions are received, but onReceive takes no action on them.
         */
        void registerFor(Context context){
            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            context.registerReceiver(this, filter);
            m_isReceiverRegistered = true;
        }

        /**
         * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
         * registered. Resetting the flag lets show know it must register again.
         */
        void unregisterFrom(Context context){
            context.unregisterReceiver(this);
            m_isReceiverRegistered = false;
        }
	}
	
	public interface onGpsConnectDialogListener {
		/**
		 * device carries the chosen device, or null when the dialog is closed.
		 */
		public void onClickGpsDevice( boolean isSelected, BluetoothDevice device, boolean useInternalGps, boolean alwaysUse, boolean isDrone );
	}	
}
