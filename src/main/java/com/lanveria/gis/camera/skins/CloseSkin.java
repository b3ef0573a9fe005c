/*
 * Draws the revert icon in the canvas's top-right corner and, on a touch-down inside it, leaves
 * the capture screen. onDraw recomputes m_bounds on every draw and onTouchEvent tests against it,
 * so touch handling depends on onDraw having run first.
 */
package com.lanveria.gis.camera.skins;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.lanveria.gis.camera.CameraOverlayView;
import com.lanveria.gis.camera.CameraView;
import com.lanveria.tool.gyorogc.GeigerView;
import com.lanveria.tool.gyorogc.GyoroGC;
import com.lanveria.tool.gyorogc.R;

/**
 * Close button in the top-right corner. Tapping it returns to camera mode, forces portrait, hides
 * the camera and shows GeigerView.
 */
public class CloseSkin implements ICameraViewSkin {

  private CameraOverlayView m_parent = null;
  private Bitmap m_bitmap = null;
  private Rect m_bounds = null;

  private static final int Margin = 4;

  public CloseSkin(CameraOverlayView parent) {
    m_parent = parent;
    m_bitmap = BitmapFactory.decodeResource(m_parent.getResources(), R.drawable.ic_menu_revert);
  }

  @Override
  public void onDraw(Canvas canvas) {
    int vW = canvas.getWidth();
    int vH = canvas.getHeight();
    int iW = m_bitmap.getWidth();
    int iH = m_bitmap.getHeight();

    // With a 480-wide canvas and a 48x48 icon, the bounds are (428, 4, 476, 52), four pixels in
    // from the top and right edges.
    m_bounds = new Rect(vW-iW-Margin, Margin, vW-Margin, iH+Margin);
    Rect src = new Rect(0, 0, iW, iH);
    canvas.drawBitmap(m_bitmap, src, m_bounds, null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = false;

    // A touch-down outside the icon falls through to default and returns false, leaving the event
    // to other handlers; any other action also returns false.
    switch(event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (m_bounds.contains((int)event.getX(), (int)event.getY())) {
        m_parent.setMode(CameraOverlayView.MODE_CAMERA);
        // The order sets the overlay mode first, then the orientation, then hides the camera,
        // which also hides the overlay through CameraView.setVisibility, before GeigerView is
        // shown and refreshed.
        GyoroGC.activeActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CameraView.activeView.setVisibility(View.GONE);
        GeigerView.activeView.setVisibility(View.VISIBLE);
        GeigerView.activeView.refresh();
        ret = true;
        break;
      }

    default:
      ret = false;
      break;
    }
    return ret;
  }
}
