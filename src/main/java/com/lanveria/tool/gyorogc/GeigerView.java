/*
 * Custom view that draws three things: the current SnapShot using the camera overlay's panel
 * drawing, a line graph of today's readings, and a camera button in the bottom-right corner.
 * Touching the button switches the screen to camera mode. Today's readings can be replaced or
 * added from any thread under their own lock, and redraws are requested with postInvalidate. The
 * constructor stores the newest instance in activeView so other code can reach it.
 */
package com.lanveria.tool.gyorogc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanveria.gis.camera.CameraOverlayView;
import com.lanveria.gis.camera.CameraView;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Main view: the current snapshot in the camera overlay's panel, today's readings as a dose-over-
 * time graph, and a button that opens camera mode.
 */
public class GeigerView extends View
{
	public static GeigerView activeView = null;

	public GeigerSnapShot SnapShot = new GeigerSnapShot(false, 0, 0.0, 0, 0,
			new Date(DateUtils.localToUtc(System.currentTimeMillis())), 0.0, 0.0);

	private final ArrayList<GeigerSnapShot> m_todays = new ArrayList<GeigerSnapShot>();
	private final Bitmap m_cameraButton;
	/**
	 * Set by onDraw, so touches before the first draw never hit the button.
	 */
	private Rect m_cameraBounds = null;

	private static final int Margin = 8;

	public GeigerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activeView = this;
		m_cameraButton = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_camera);
	}

	/** Redraws; may be called from any thread. */
	public void refresh()
	{
		postInvalidate();
	}

	/** Replaces today's readings. */
	public void setTodaysSnapShots(GeigerSnapShot[] snapShots)
	{
		synchronized (m_todays)
		{
			m_todays.clear();
			if (snapShots != null)
				m_todays.addAll(Arrays.asList(snapShots));
		}
		refresh();
	}

	/** Adds one of today's readings. */
	public void addSnapShot(GeigerSnapShot snapShot)
	{
		synchronized (m_todays)
		{
			// Cloned so later changes to the caller's object do not alter the graph.
			m_todays.add(snapShot.clone());
		}
		refresh();
	}

	/** Today's readings as drawn by the graph. */
	GeigerSnapShot[] getTodaysSnapShots()
	{
		synchronized (m_todays)
		{
			// Returns a copy so drawing can run outside the lock.
			return m_todays.toArray(new GeigerSnapShot[m_todays.size()]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(0x20, 0x20, 0x20));

		// CameraOverlayView.activeView must be set before the first draw.
		CameraOverlayView.activeView.drawGeigerSnapShotImg(canvas, SnapShot);
		// The graph spans from 32 px in on the left and half the height down, to 8 px from the
		// right edge and above the button; with h 800 and a 48 px button its bottom is at 712.
		drawGraph(canvas, new Rect(Margin * 4, h / 2, w - Margin, h - m_cameraButton.getHeight() - Margin * 5));

		m_cameraBounds = new Rect(w - m_cameraButton.getWidth() - Margin, h - m_cameraButton.getHeight() - Margin, w - Margin, h - Margin);
		canvas.drawBitmap(m_cameraButton, null, m_cameraBounds, null);
	}

	/** Dose (µSv/h) over time of today's readings, from 0 to the highest dose. */
	private void drawGraph(Canvas canvas, Rect area)
	{
		GeigerSnapShot[] snaps = getTodaysSnapShots();
		Paint axis = new Paint();
		axis.setColor(Color.LTGRAY);
		axis.setTextSize(area.height() / 12.0F + 8);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, axis);
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, axis);
		if (snaps.length == 0)
			return;

		long t0 = snaps[0].UtcTimeTicks, t1 = t0;
		double max = 0.0;
		for (GeigerSnapShot s : snaps)
		{
			t0 = Math.min(t0, s.UtcTimeTicks);
			t1 = Math.max(t1, s.UtcTimeTicks);
			max = Math.max(max, s.GeigerSv);
		}
		// An all-zero day would divide by zero, so max becomes 1 and every point lies on the
		// bottom axis.
		if (max <= 0.0)
			max = 1.0;
		canvas.drawText(String.format("%.2f μSv/h", max), area.left + Margin, area.top - Margin, axis);

		Paint line = new Paint();
		line.setColor(Color.GREEN);
		line.setStrokeWidth(3);
		line.setAntiAlias(true);
		float px = 0, py = 0;
		for (int n = 0; n < snaps.length; n++)
		{
			// x scales time from t0 to t1: with t0 1000, t1 3000 and a reading at 2000, the point
			// lands halfway across. When all times are equal, points go to the middle.
			float x = area.left + (t1 > t0 ? (float) (snaps[n].UtcTimeTicks - t0) / (t1 - t0) * area.width() : area.width() / 2.0F);
			// A dose of 0.05 with max 0.10 is drawn at half the height above the bottom.
			float y = area.bottom - (float) (snaps[n].GeigerSv / max) * area.height();
			// Points are joined in array order, not sorted by time.
			if (n > 0)
				canvas.drawLine(px, py, x, y, line);
			canvas.drawCircle(x, y, 4, line);
			px = x;
			py = y;
		}
	}

	/** The camera button opens camera mode, the way back of CloseSkin. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN && m_cameraBounds != null
				&& m_cameraBounds.contains((int) event.getX(), (int) event.getY()))
		{
			// Camera mode is the orientation change, the visibility swap and the overlay mode
			// change together, and the event is consumed.
			GyoroGC.activeActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setVisibility(View.GONE);
			CameraView.activeView.setVisibility(View.VISIBLE);
			CameraOverlayView.activeView.setMode(CameraOverlayView.MODE_CAMERA);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
