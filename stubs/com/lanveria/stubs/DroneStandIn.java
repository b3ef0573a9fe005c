package com.lanveria.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * STAND-IN for the drone ("AirDrone2", a device, not rebuilt here). It listens on 127.0.0.1 and
 * sends its one client the same measurement lines as the Geiger counter, one every pauseMs, then
 * keeps the connection open until close().
 */
public class DroneStandIn implements Closeable
{
	private final ServerSocket m_server;
	private final List<String> m_lines;
	private final long m_pauseMs;
	private final CountDownLatch m_closed = new CountDownLatch(1);

	public DroneStandIn(List<String> lines, long pauseMs) throws IOException
	{
		m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		m_lines = lines;
		m_pauseMs = pauseMs;
		Thread player = new Thread(this::play, "DroneStandIn");
		player.setDaemon(true);
		player.start();
	}

	/** The value for the setting DroneAddress. */
	public String address()
	{
		return "127.0.0.1:" + m_server.getLocalPort();
	}

	private void play()
	{
		try (Socket client = m_server.accept())
		{
			OutputStream out = client.getOutputStream();
			for (String line : m_lines)
			{
				out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(m_pauseMs);
			}
			m_closed.await();
		}
		catch (IOException | InterruptedException e)
		{
			// closed
		}
	}

	@Override
	public void close() throws IOException
	{
		m_closed.countDown();
		m_server.close();
	}
}
