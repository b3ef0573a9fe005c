package com.lanveria.gis.camera.skins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.lanveria.gis.camera.CameraOverlayView;
import com.lanveria.gis.camera.CameraView;
import com.lanveria.tool.gyorogc.R;

/**
 * Shutter button centred on the right edge. Tapping it starts a capture and switches the overlay
 * to shutter mode.
 */
public class ShutterSkin implements ICameraViewSkin {

  // 親View
  private CameraOverlayView m_parent = null;

  // ビットマップ
  private Bitmap m_bitmap = null;

  // 描画領域
  private Rect m_bounds = null;

  // 余白
  private static final int Margin = 4;

  /**
   * 構築子
   * @param parent 親View
   */
  public ShutterSkin(CameraOverlayView parent) {
    m_parent = parent;
    m_bitmap = BitmapFactory.decodeResource(m_parent.getResources(), R.drawable.camera_shutter);
  }

  /**
   * ビューの描画
   * @param canvas
   */
  @Override
  public void onDraw(Canvas canvas) {
    int vW = canvas.getWidth();
    int vH = canvas.getHeight();
    int iW = m_bitmap.getWidth();
    int iH = m_bitmap.getHeight();

    m_bounds = new Rect(vW-iW-Margin, (vH/2)-(iH/2), vW-Margin, (vH/2)+(iH/2));
    Rect src = new Rect(0, 0, iW, iH);
    canvas.drawBitmap(m_bitmap, src, m_bounds, null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // ret is cleared only in default, so a hit returns true.
    boolean ret = true;

    switch(event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (m_bounds.contains((int)event.getX(), (int)event.getY())) {
        CameraView.activeView.takePicture();
        // Shutter mode is set as soon as focusing is requested; the JPEG callback later sets
        // picture mode.
        m_parent.setMode(CameraOverlayView.MODE_SHUTTER);
        break;
      }

    default:
      ret = false;
      break;
    }
    return ret;
  }
}
