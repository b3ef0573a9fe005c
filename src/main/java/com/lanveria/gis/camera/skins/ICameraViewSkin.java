package com.lanveria.gis.camera.skins;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A button drawn over the camera preview that handles its own touches.
 */
public interface ICameraViewSkin {
  /**
   * ビューの描画
   * @param canvas
   */
  void onDraw(Canvas canvas);

  /**
   * イベントタッチ
   * @param event
   * @return 判定結果
   */
  boolean onTouchEvent(MotionEvent event);
}
