/*
 * Draws a translucent status panel with time, position and radiation dose, and above it touchable
 * skins that change with the current mode. While IsCameraPreview is true, each draw copies the
 * latest snapshot from GeigerView.activeView; otherwise it redraws the held SnapShot. m_mode picks
 * the skin list that both onDraw and onTouchEvent use, and setMode switches it and requests a
 * redraw. The static activeView points at the most recently constructed instance, and redraw
 * always invalidates that instance.
 */
package com.lanveria.gis.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanveria.gis.Units;
import com.lanveria.gis.camera.skins.CloseSkin;
import com.lanveria.gis.camera.skins.ICameraViewSkin;
import com.lanveria.gis.camera.skins.OkSkin;
import com.lanveria.gis.camera.skins.ShutterSkin;
import com.lanveria.gis.camera.skins.TrushBoxSkin;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.utils.DateUtils;
import com.lanveria.gis.utils.StringUtils;
import com.lanveria.tool.gyorogc.GeigerView;
import com.lanveria.tool.gyorogc.GyoroGC;
import com.lanveria.tool.gyorogc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class CameraOverlayView extends View
{ 
	/**
	 * These values index m_skins, so they must stay 0, 1 and 2 in the order in which the
	 * constructor adds the lists.
	 */
	public static final int MODE_CAMERA = 0;
	public static final int MODE_SHUTTER = 1;
	public static final int MODE_PICTURE = 2;

	private ReentrantLock m_modeLock = new ReentrantLock();
	private int m_mode; 
	/**
	 * True while the overlay follows live readings; when it is false, SnapShot stays frozen at its
	 * last value.
	 */
	public AtomicBoolean IsCameraPreview;
	public GeigerSnapShot SnapShot;
	public static CameraOverlayView activeView = null;
	
    private ArrayList<ArrayList<ICameraViewSkin>> m_skins;
	
 	private int m_width;
	private int m_height;

	public CameraOverlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_mode = MODE_CAMERA;
		IsCameraPreview = new AtomicBoolean(true);
		SnapShot = new GeigerSnapShot(true, 0, 0.0, 0, 0, new Date(), 0.0, 0.0);
		m_skins = new ArrayList<ArrayList<ICameraViewSkin>>();
		// Each new instance replaces activeView, so onDraw and redraw act on the latest view.
		activeView = this;
		setFocusable(true);
		
		m_skins.clear();
		ArrayList<ICameraViewSkin> root;
		
		//MODE_CAMERA
		{
			root = new ArrayList<ICameraViewSkin>();
			root.add(new ShutterSkin(this));
			root.add(new CloseSkin(this));
			m_skins.add(root);
		}
		//MODE_SHUTTER
		{
			// Shutter mode has no skins, so nothing is drawn over the panel and touches are
			// ignored.
			root = new ArrayList<ICameraViewSkin>();
			m_skins.add(root);
		}
		//MODE_PICTURE
		{
			root = new ArrayList<ICameraViewSkin>();
			root.add(new TrushBoxSkin(this));
			root.add(new OkSkin(this));
			m_skins.add(root);
		}
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		m_width = w;
		m_height = h;
		redraw();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(this.getVisibility() == View.VISIBLE)
		{
			activeView.bringToFront();
		}
		canvas.drawColor(Color.TRANSPARENT);
		if (IsCameraPreview.get())
			SnapShot = GeigerView.activeView.SnapShot.clone();
		drawGeigerSnapShotImg(canvas, SnapShot);

		//Draw skin.
		for (ICameraViewSkin skin : m_skins.get(m_mode))
			skin.onDraw(canvas);
	}
	
	/**
	 * Colour saved by setStroke and restored by unsetStroke, so the two calls must be paired on
	 * the same Paint.
	 */
	private int prevColor = Color.TRANSPARENT;
	
	/**
	 * Each label is drawn twice: first with this 2-pixel black stroke as an outline, then, after
	 * unsetStroke, filled in the saved colour, so the text stays legible on any background.
	 */
	public void setStroke(Paint paint)
	{
		prevColor = paint.getColor();
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);		
	}
	
	public void unsetStroke(Paint paint)
	{
		paint.setStrokeWidth(0);
		paint.setColor(prevColor);
		paint.setStyle(Paint.Style.FILL);
	}
	
	//ジャイガーの表示イメージの描画
	public void drawGeigerSnapShotImg(Canvas canvas, GeigerSnapShot snap) 
	{
		final Activity activity = GyoroGC.activeActivity;
		
		Paint stringPaint = new Paint();
		stringPaint.setColor(Color.WHITE);
		stringPaint.setAntiAlias(true);
		stringPaint.setTextSize(20);
		stringPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int maxdem = Math.max(width, height);
		// Text scales with the longer side: a 1280x720 canvas gives 1280/48 ≈ 26.7 px text, and
		// icon_size below rounds this to 27.
		stringPaint.setTextSize(maxdem / 48.0F);

		Bitmap bitmap; 
		int mergin_left = 8;
		int mergin_top = 8;
		int icon_size = 0;
		int y_pos = 0;
		
		
		//Date
		long dt = DateUtils.utcToLocal(snap.UtcTimeTicks);
		// The date always uses the isJp format here, whatever SSG.IsLangJp holds.
		boolean isJp = true;
		String strDateTime = StringUtils.toFormattedDateTimeForSave(isJp, dt);
		float fontHeight = stringPaint.getTextSize();
		y_pos = mergin_top;
		icon_size = (int) (fontHeight + 0.5);
		int x_pos = mergin_left;
		int text_left = mergin_left + icon_size;
		
		String strGeiger;
		String sievert;
		// Readings below 1000 are shown in μSv/h; larger ones are divided by 1000 and shown in
		// mSv/h, so 1234.5 becomes "1.23 " mSv/h.
		if (snap.GeigerSv < 1000.0)
			strGeiger = String.format("%.2f ", snap.GeigerSv);
		else
			strGeiger = String.format("%.2f ", snap.GeigerSv / 1000.0);
		if (snap.GeigerSv < 1000.0)
		    sievert = "μSv/h";
		else
			sievert = "mSv/h";

		// The panel width is measured at the sizes the dose row uses later, maxdem/18 for the
		// number and maxdem/32 for the unit.
		Paint stringPaint2 = new Paint();
		stringPaint2.setTextSize(maxdem / 18.0F);
		int linewidth = icon_size + (int)(stringPaint2.measureText(strGeiger)+0.5);
		stringPaint2.setTextSize(maxdem / 32.0F);
		linewidth += (int)(stringPaint2.measureText(sievert)+0.5) + mergin_left;
		// Six rows plus top and bottom margins: with icon_size 27 this is 27*6+16 = 178, so the
		// panel spans y 4 to 186.
		int lineheight = icon_size * 6 + mergin_top + mergin_top;
				
		Rect rc = new Rect(4, 4, linewidth+mergin_left, lineheight+mergin_top);
		Paint bgroundPaint = new Paint();
		bgroundPaint.setAntiAlias(true);
		bgroundPaint.setStyle(Paint.Style.FILL);
		bgroundPaint.setColor(Color.BLACK);
		bgroundPaint.setAlpha(128);
		canvas.drawRect(rc, bgroundPaint);
		
		// Every icon is decoded on each draw and recycled right after it is drawn.
		bitmap=BitmapFactory.decodeResource(activity.getResources(),R.drawable.clock);
		if (bitmap != null) 
		{
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(x_pos, y_pos, x_pos + icon_size, y_pos + icon_size);
			canvas.drawBitmap(bitmap, src, dst, null);
			bitmap.recycle();
		}
		x_pos = text_left;
		

		Paint.FontMetrics metrics = stringPaint.getFontMetrics();
		// ascent is negative, so subtracting the mean of ascent and descent centres the baseline
		// in a row icon_size tall.
		float y = y_pos + (icon_size / 2.0F) - ((metrics.ascent + metrics.descent) / 2); 
		setStroke(stringPaint);
		canvas.drawText(strDateTime, x_pos, y, stringPaint);
		unsetStroke(stringPaint);
		canvas.drawText(strDateTime, x_pos, y, stringPaint);

		y_pos = icon_size + mergin_top;
		x_pos = mergin_left;
		
		// GPS status
		if (snap.Lat == 0 && snap.Lon == 0)
		{
			// A position of exactly 0,0 is treated as no fix, so the position rows get the
			// disabled icon and gray text.
			bitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.gps_d);
			stringPaint.setColor(Color.GRAY);
		}
		else
		{
			bitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.gps_e);
			stringPaint.setColor(Color.WHITE);
		}
		if (bitmap != null) 
		{
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(x_pos, y_pos, x_pos + icon_size, y_pos + icon_size);
			canvas.drawBitmap(bitmap, src, dst, null);
			bitmap.recycle();
		}

		//座標系
		GeoCoord geoCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
		String strCoordType = geoCoord.toTitleString(false);
		String strPosition;
		String strLat;
		String strLon;
		strPosition = geoCoord.toPositionString(false, snap.Lon, snap.Lat);
		// toPositionString is expected to return two comma-separated parts; the first goes on the
		// first coordinate row, the second on the next.
		String[] buf = strPosition.split(",");
		strLat = buf[0].trim();
		strLon = buf[1].trim();
		y = y_pos + (icon_size / 2.0F) - ((metrics.ascent + metrics.descent) / 2);
		setStroke(stringPaint);
		canvas.drawText(strCoordType, text_left, y, stringPaint);
		unsetStroke(stringPaint);
		canvas.drawText(strCoordType, text_left, y, stringPaint);
		
		y_pos += icon_size;
		//座標値1
		y = y_pos + (icon_size / 2.0F) - ((metrics.ascent + metrics.descent) / 2);
		setStroke(stringPaint);
		canvas.drawText(strLat, text_left, y, stringPaint);
		unsetStroke(stringPaint);
		canvas.drawText(strLat, text_left, y, stringPaint);
		
		y_pos += icon_size;
		//座標値2
		y = y_pos + (icon_size / 2.0F) - ((metrics.ascent + metrics.descent) / 2);
		setStroke(stringPaint);
		canvas.drawText(strLon, text_left, y, stringPaint);
		unsetStroke(stringPaint);
		canvas.drawText(strLon, text_left, y, stringPaint);
		
		y_pos += icon_size ;
		
		//ジャイガー ステータス
		if (snap.GeigerEnable) 
		{
			// The text is white only when the counter is enabled and Warmup equals 1, and gray
			// otherwise; this colour carries into the dose value below.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.geiger_e);
			//ジャイガー ウォームアップ
			if (snap.Warmup == 1)
				stringPaint.setColor(Color.WHITE);
			else
				stringPaint.setColor(Color.GRAY);
		} 
		else 
		{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.geiger_d);
			stringPaint.setColor(Color.GRAY);
		}

		if (bitmap != null) 
		{
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(x_pos, y_pos, x_pos + icon_size, y_pos + icon_size);
			canvas.drawBitmap(bitmap, src, dst, null);
			bitmap.recycle();
		}
		// With 27-pixel rows the tops are: date 8, GPS 35, coordinates 62 and 89, counter icon
		// 116, and dose value 151 after the extra margin.
		y_pos += mergin_left + icon_size;

		//ジャイガー 線量値
		if (snap.GeigerSv < 1000.0)
			strGeiger = String.format("%.2f ", snap.GeigerSv);
		else
			strGeiger = String.format("%.2f ", snap.GeigerSv / 1000.0);
		if (snap.GeigerSv < 1000.0)
		    sievert = "μSv/h";
		else
			sievert = "mSv/h";

		y = y_pos + (icon_size / 2.0F) - ((metrics.ascent + metrics.descent) / 2);
		stringPaint.setTextSize(maxdem / 18.0F);
		// The number's width places the unit right after it; it is measured again after
		// unsetStroke because the size was switched to draw the unit.
		float strGeiger_w = stringPaint.measureText(strGeiger);
		setStroke(stringPaint);
		canvas.drawText(strGeiger, text_left, y, stringPaint);
		stringPaint.setTextSize(maxdem / 32.0F);
		canvas.drawText(sievert, text_left + strGeiger_w, y, stringPaint);

		stringPaint.setTextSize(maxdem / 18.0F);
		strGeiger_w = stringPaint.measureText(strGeiger);
		unsetStroke(stringPaint);
		canvas.drawText(strGeiger, text_left, y, stringPaint);
		stringPaint.setTextSize(maxdem / 32.0F);
		canvas.drawText(sievert, text_left + strGeiger_w, y, stringPaint);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
    	switch (event.getAction()) 
    	{
        // Only presses are dispatched: skins are asked in list order, and the first one that
        // returns true consumes the event; other actions return false.
        case MotionEvent.ACTION_DOWN:
        {
        	for (ICameraViewSkin skin : m_skins.get(m_mode))
        		if (skin.onTouchEvent(event))
        			return true;
        	break;
        }
        default:
        	break;
    	}
		return false;
	}

	public void setMode(int mode)
	{
		m_modeLock.lock();
		m_mode = mode;
		m_modeLock.unlock();
		
		// Returning to camera mode resumes live readings; other modes leave IsCameraPreview as it
		// was.
		if (mode == MODE_CAMERA)
			IsCameraPreview.set(true);
		redraw();
	}
	
	public void redraw()
	{
		// postInvalidate may be called off the UI thread; it acts on activeView, the latest
		// instance, which is not necessarily this one.
		activeView.postInvalidate();
	}
}
