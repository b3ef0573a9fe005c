package com.lanveria.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * STAND-IN for the phone's camera (a device, not rebuilt here): a Robolectric shadow that focuses
 * at once and hands a real 640x480 JPEG (a plain sky-and-ground picture) to the picture callback.
 * Callbacks arrive on the main looper, later than the call, as a real camera's do.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera
{
	@RealObject private Camera m_camera;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback)
	{
		m_handler.post(() -> callback.onAutoFocus(true, m_camera));
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
	{
		m_handler.post(() -> {
			if (shutter != null)
				shutter.onShutter();
			if (jpeg != null)
				jpeg.onPictureTaken(picture(), m_camera);
		});
	}

	private static byte[] picture()
	{
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x87CEEB));
		g.fillRect(0, 0, 640, 300);
		g.setColor(new Color(0x556B2F));
		g.fillRect(0, 300, 640, 180);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(img, "jpeg", out);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
