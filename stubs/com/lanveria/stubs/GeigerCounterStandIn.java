package com.lanveria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * STAND-IN for the Bluetooth Geiger counter (a device, not rebuilt here). It is a paired SPP
 * device on Robolectric's shadow Bluetooth adapter that, once the app has connected its socket,
 * sends one ASCII line per measurement ("cpm,uSv/h,warmup,battery") from a list, one line every
 * pauseMs, then keeps the link open until dropLink(). When the app closes the link, its next
 * connect gets a fresh socket, and the remaining lines go on there.
 */
public class GeigerCounterStandIn
{
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final BluetoothDevice Device;
	private volatile BluetoothSocket m_socket;
	private volatile OutputStream m_feeder;
	private BluetoothSocket m_next;
	private final List<String> m_lines;
	private final long m_pauseMs;
	private final CountDownLatch m_dropped = new CountDownLatch(1);

	public GeigerCounterStandIn(String address, String name, List<String> lines, long pauseMs) throws IOException
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Device = adapter.getRemoteDevice(address);
		shadowOf(Device).setName(name);
		shadowOf(Device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(Device));
		m_next = m_socket = Device.createRfcommSocketToServiceRecord(SPP_UUID);
		m_feeder = shadowOf(m_socket).getInputStreamFeeder();
		m_lines = lines;
		m_pauseMs = pauseMs;

		Thread player = new Thread(this::play, "GeigerCounterStandIn");
		player.setDaemon(true);
		player.start();
	}

	/** Reads the measurement lines of a text file, one a line. */
	public static List<String> readLines(String file) throws IOException
	{
		return Files.readAllLines(Paths.get(file), StandardCharsets.US_ASCII);
	}

	/**
	 * Waits for the app to connect the socket that its connect gets, and readies a fresh one for
	 * its next connect (Robolectric hands out one socket until ShadowBluetoothDevice.reset()).
	 */
	private void awaitConnect() throws IOException, InterruptedException
	{
		while (!m_next.isConnected())
			Thread.sleep(10);
		m_feeder = shadowOf(m_next).getInputStreamFeeder();
		m_socket = m_next;
		ShadowBluetoothDevice.reset();
		m_next = Device.createRfcommSocketToServiceRecord(SPP_UUID);
	}

	private void play()
	{
		try
		{
			awaitConnect();
			for (String line : m_lines)
			{
				if (!m_socket.isConnected())
					awaitConnect();
				m_feeder.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
				m_feeder.flush();
				Thread.sleep(m_pauseMs);
			}
			m_dropped.await();
		}
		catch (IOException | InterruptedException e)
		{
			// the counter went away
		}
	}

	/** The counter goes away: the app's read ends. */
	public void dropLink() throws IOException
	{
		m_feeder.close();
		m_dropped.countDown();
	}
}
