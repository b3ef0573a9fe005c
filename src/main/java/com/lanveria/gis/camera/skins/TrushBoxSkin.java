/*
 * Draws the trash icon in the top-right corner and, on a touch-down inside it, discards the last
 * capture: CameraView deletes the saved file, the preview restarts and the overlay returns to
 * camera mode.
 */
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
 * ゴミ箱SKIN
 */
public class TrushBoxSkin implements ICameraViewSkin {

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
  public TrushBoxSkin(CameraOverlayView parent) {
    m_parent = parent;
    m_bitmap = BitmapFactory.decodeResource(m_parent.getResources(), R.drawable.trushbox);
  }

  /**
   * ビュー描画
   */
  @Override
  public void onDraw(Canvas canvas) {
    int vW = canvas.getWidth();
    int vH = canvas.getHeight();
    int iW = m_bitmap.getWidth();
    int iH = m_bitmap.getHeight();

    // The bounds match the close button's top-right placement, so a 480-wide canvas and a 48x48
    // icon give (428, 4, 476, 52).
    m_bounds = new Rect(vW-iW-Margin, Margin, vW-Margin, iH+Margin);
    Rect src = new Rect(0, 0, iW, iH);
    canvas.drawBitmap(m_bitmap, src, m_bounds, null);
  }

  /**
   * イベントタッチ
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = false;

    switch(event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (m_bounds.contains((int)event.getX(), (int)event.getY())) {
        // removePicture deletes on a background thread, so the preview may restart before the file
        // is gone.
        CameraView.activeView.removePicture();
        CameraView.activeView.startPreview();
        m_parent.setMode(CameraOverlayView.MODE_CAMERA);
        ret = true;
        break;
      }

    // Touch-downs outside the icon fall through here and report the event as unhandled.
    default:
      ret = false;
      break;
    }
    return ret;
  }
}
