/*
 * Shows a live camera preview and captures photos that have a Geiger counter snapshot drawn onto
 * them before being saved as JPEG files. The surface callbacks own the camera: surfaceCreated
 * opens it, surfaceChanged sizes the preview and the view, and surfaceDestroyed releases it. A
 * capture runs takePicture, then the autofocus callback, then the shutter callback, which clones
 * the overlay's snapshot and plays a sound. The JPEG callback then draws that snapshot onto the
 * image, writes the file and switches the overlay to picture mode. The saved path stays in
 * m_picFile so removePicture can delete it, and the skins reach this view through the static
 * activeView.
 */
package com.lanveria.gis.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanveria.gis.SSG;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.ui.ToastMaster;
import com.lanveria.gis.utils.LogEx;
import com.lanveria.gis.utils.StringUtils;
import com.lanveria.tool.gyorogc.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

  // 実行中のカメラView
  public static CameraView activeView = null;

  private SurfaceHolder m_holder = null;
  private Camera m_camera = null;
  private int m_width, m_height;
  private Context m_context = null;
  /**
   * Path of the last saved JPEG, or empty when none is kept; set by the JPEG callback and cleared
   * by removePicture.
   */
  private String m_picFile = "";
  /**
   * Snapshot copied at the shutter moment, so the image shows the readings from when the photo was
   * taken rather than from when decoding finished.
   */
  private GeigerSnapShot m_snap = null;

  /**
   * Shutter sound player; it lives from onShutter until its playback completes.
   */
  private MediaPlayer m_mp = null;

  /**
   * 構築子
   * @param context　コンテキスト
   * @param attrs 定義属性
   */
  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    m_context = context;

    activeView = this;

    // SurfaceHolderを取得し、コールバックを登録
    m_holder = getHolder();
    m_holder.addCallback(this);
    // Older Android versions need push-buffer surfaces for the camera to draw its preview; newer
    // versions set this automatically and ignore the call.
    m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  // ビューがインフレートされた時
  @Override
  protected void onFinishInflate() {
  }

  /**
   * Surfaceの生成
   * @param holder
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
     // カメラの設定処理を追加
     if (m_camera == null) {
         // The camera is opened only when none is held, so a repeated surfaceCreated does not open
         // it twice.
         m_camera = Camera.open();

         try {
           m_camera.setPreviewDisplay(m_holder);
         } catch (IOException e) {
          LogEx.write(e);
          // Releasing and nulling on failure makes the other callbacks skip their work through
          // their null checks.
          m_camera.release();
          m_camera = null;
         }
     }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // No camera when surfaceCreated could not attach the preview.
    if (m_camera == null) return;
    m_width = width;
    m_height = height;

    // Preview sizes can only be changed while the preview is stopped, so it is stopped here and
    // restarted at the end.
    m_camera.stopPreview();

    DisplayMetrics metrics = new DisplayMetrics();
    SSG.AppMainForm.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    Size sz = setCameraSize(m_camera, width, height);
    ViewGroup.LayoutParams params = getLayoutParams();

    float h = sz.height;
    float w = sz.width;

    // The view is scaled by the smaller of the two ratios, so the preview keeps its aspect and
    // fits inside the surface: a 640x480 preview on an 800x480 surface gives hf 1.0 and wf 1.25,
    // so the view becomes 640x480.
    float amplification;
    float hf = height/h;
    float wf = width/w;
    if (hf < wf) {
      amplification = hf;
    } else {
      amplification = wf;
    }

    params.height = (int)(h*amplification);
    params.width  = (int)(w*amplification);
    setLayoutParams(params);

    m_camera.startPreview();
  }

  /**
   * Picks the widest supported preview size that fits inside width x height. It also picks the
   * picture size reached by a pass that takes each size no smaller in both dimensions than the
   * last one taken. Both are applied with auto focus in one setParameters call, and the preview
   * size is returned.
   */
  private Size setCameraSize(Camera camera, int width, int height) {
    Size ret = null;
    Camera.Parameters params = camera.getParameters();
    List<Size> sizes = params.getSupportedPreviewSizes();
    if (sizes != null) {
      for (Size size : sizes) {
        if (size.width <= width && size.height <= height) {
          if (ret == null || ret.width < size.width) {
            ret = size;
          }
        }
      }
      params.setPreviewSize(ret.width, ret.height);

      sizes = params.getSupportedPictureSizes();
      // Width and height are reused as the running best picture size, so sizes listed as 640x480,
      // 1280x720, 1024x768 end at 1280x720, because 1024 is narrower than 1280.
      width = 0;
      height = 0;
      for(Size size : sizes) {
        if (width <= size.width && height <= size.height) {
          width = size.width;
          height = size.height;
        }
      }

      params.setPictureSize(width, height);
      // 自動フォーカス
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      camera.setParameters(params);
    } else {
        ToastMaster.makeText(m_context, "getSupportedPreviewSizes() = NULL", Toast.LENGTH_LONG).show();
    }
    return ret;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Guards against a camera that never opened or was already released.
    if (m_camera == null) return;
    m_camera.stopPreview();
    m_camera.release();
    m_camera = null;
  }

  @Override
  public void setVisibility(int visibility) {
    // The overlay is shown and hidden together with the preview, so CameraOverlayView.activeView
    // must exist before the visibility changes.
    CameraOverlayView.activeView.setVisibility(visibility);
    super.setVisibility(visibility);
  }

  /**
   * フォーカスが取れた場合の実行イベント
   */
  private Camera.AutoFocusCallback autoFocusEvent = new Camera.AutoFocusCallback() {
    public void onAutoFocus(boolean result, Camera camera) {
      // The picture is taken whether or not focusing succeeded, since result is not checked.
      m_camera.cancelAutoFocus();
      m_camera.takePicture(m_shutter, null, m_jpeg);
    }
  };

  /* シャッターが押された瞬間に実行されるイベント*/
  private ShutterCallback m_shutter = new ShutterCallback() {
    public void onShutter() {
      // The overlay's preview flag is cleared first, then the snapshot is cloned so later updates
      // to the live snapshot do not reach the saved image.
      CameraOverlayView.activeView.IsCameraPreview.set(false);
      m_snap = CameraOverlayView.activeView.SnapShot.clone();

      m_mp = MediaPlayer.create(getContext(), R.raw.se033);
      // The completion listener stops and releases this player, so each shutter sound frees its
      // own player.
      m_mp.setOnCompletionListener(m_mpComp);
      m_mp.start();
    }
  };

  OnCompletionListener m_mpComp = new OnCompletionListener() {
    public void onCompletion(MediaPlayer mp) {
      m_mp.stop();
      m_mp.setOnCompletionListener(null);
      m_mp.release();
      m_mp = null;
    }
  };

  /* JPEG画像データのコールバック */
  private Camera.PictureCallback m_jpeg = new Camera.PictureCallback() {
    public void onPictureTaken(byte [] data, Camera camera) {
      // Bitmap画像の大きさを測り、最大サイズを超えていたらサンプリングする。
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;         // サイズ情報のみ取得
      BitmapFactory.decodeByteArray(data, 0, data.length, opts);
      // Images wider than 3000 pixels are decoded at half size in each dimension, so 4000x3000
      // becomes 2000x1500; otherwise null options decode at full size.
      if (opts.outWidth > 3000) {
        opts = new BitmapFactory.Options();
        opts.inSampleSize = 2;
      } else {
        opts = null;
      }

      // JPEG画像データをBitmapデータへ変換
      Bitmap currentImg = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
      // Kept so the catch can fall back to the decoded image if making the editable copy or
      // drawing fails.
      Bitmap decodedImg = currentImg;

      // Bitmapデータの編集(Geigerカウンター　SnapShot)
      try {
        Config config  = currentImg.getConfig();
        // Decoded bitmaps are immutable by default, so Canvas needs a mutable copy; the original
        // is recycled only once the copy exists.
        Bitmap mutableImg = currentImg.copy(config, true);
        if (mutableImg != null) currentImg.recycle();
        currentImg = mutableImg;

        Canvas canvas = new Canvas(currentImg);
        CameraOverlayView.activeView.drawGeigerSnapShotImg(canvas, m_snap);
      } catch (Exception e) {
        // 編集に失敗した場合はデコードした画像を使う (still there unless the copy replaced it)
        if (!decodedImg.isRecycled()) currentImg = decodedImg;
      }

      // 画像ファイルを保存
      m_picFile = SSG.getLogsFolder(StringUtils.toFormattedDate(SSG.IsLangJp, new Date())) +
                  "/" +
                  StringUtils.toFormattedDateTime(SSG.IsLangJp, new Date()) +
                  ".jpg";

      // The path is a date-named folder from SSG.getLogsFolder plus a date-time file name ending
      // in .jpg, so m_picFile is set even if writing fails.
      BufferedOutputStream stream = null;
      try {
        stream = new BufferedOutputStream(new FileOutputStream(m_picFile));
        // 100 is the highest JPEG quality setting.
        currentImg.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      } catch (Exception e) {
        ToastMaster.makeText(m_context, "画像データの取得に失敗しました。", Toast.LENGTH_SHORT).show();
        LogEx.write(e);
      } finally {
        try {
          if (stream != null) {
            stream.close();
          }
        } catch (IOException e) {
          ToastMaster.makeText(m_context, "画像データの取得に失敗しました。", Toast.LENGTH_SHORT).show();
          LogEx.write(e);
        }
        // Recycled in finally so the bitmap's memory is freed whether or not the save succeeded;
        // the bitmap must not be used after this.
        currentImg.recycle();
      }

      // OKボタンオンリーモードへ変更
      CameraOverlayView.activeView.setMode(CameraOverlayView.MODE_PICTURE);
    }
  };

  /**
   * シャッターを押した時の実行処理
   */
  public void takePicture() {
    // Starts a capture, and the rest runs in autoFocusEvent, m_shutter and m_jpeg; m_camera must
    // be open.
    m_camera.autoFocus(autoFocusEvent);
  }

  /**
   * 画像データを削除
   */
  public void removePicture() {
    // Deletion runs on a background thread, so the file may still exist briefly after this
    // returns.
    new Thread(new Runnable() {
      @Override public void run() {
        if (m_picFile != null && m_picFile != "") {
          File pfile = new File(m_picFile);
          if (pfile.exists()) {
            pfile.delete();
          }
          m_picFile = "";
        }
      }
    }).start();
  }

  /**
   * カメラプレビュー処理の再開
   */
  public void startPreview() {
    // Used after a capture, because taking a picture stops the camera's preview.
    m_camera.startPreview();
  }
}
