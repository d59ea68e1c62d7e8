// Stand-in for the VisioMove 3D engine (native, not served): plain Java state; this view draws dots, no 3D.
package com.renlevex.libVisioMove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map view. No 3D is drawn: the visible floors' places show as labelled dots (in the colour the
 * map gives them) and the visible points (markers, avatars) as blue dots. Engine events run in
 * order on one worker thread of the view (the engine's thread, never the UI thread); each frame runs
 * the post-draw callbacks there. A tap selects the point or place shown whose projection is nearest
 * to it.
 */
public class VgSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
  private static final float TAP_RADIUS = 0.05f;
  private static final ThreadFactory ENGINE_THREADS = new ThreadFactory() {
    @Override
    public Thread newThread(Runnable pRunnable) {
      Thread lThread = new Thread(pRunnable, "VisioMove engine");
      lThread.setDaemon(true);
      return lThread;
    }
  };

  private final VgIApplication mApplication = new VgIApplication();
  private final ThreadPoolExecutor mEngineThread =
      new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), ENGINE_THREADS);
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  private volatile boolean mRendering = true;
  private float mDownX;
  private float mDownY;
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  {
    setWillNotDraw(false);
    mApplication.editEngine().mFrameRequest = new Runnable() {
      @Override
      public void run() {
        requestRedraw();
      }
    };
  }

  public VgSurfaceView(Context pContext, boolean pTranslucent) {
    super(pContext);
  }

  public VgSurfaceView(Context pContext, AttributeSet pAttributeSet, boolean pTranslucent) {
    super(pContext, pAttributeSet);
  }

  public VgIApplication getApplication() {
    return mApplication;
  }

  public void queueEvent(Runnable pRunnable) {
    mEngineThread.execute(pRunnable);
  }

  /** Runs on the UI thread, once the view exists. */
  public void addOnCreateRunnable(Runnable pRunnable) {
    mMainHandler.post(pRunnable);
  }

  public void pauseRendering() { mRendering = false; }

  public void resumeRendering() {
    mRendering = true;
    requestRedraw();
  }

  public void onPause() {}

  public void onResume() {}

  public void requestRedraw() {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        if (mRendering) {
          mApplication.editEngine().draw();
        }
      }
    });
  }

  public Future<Bitmap> captureToBitmap() {
    return CompletableFuture.completedFuture(
        Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888));
  }

  @Override
  protected void onDraw(Canvas pCanvas) {
    pCanvas.drawColor(0xFFE8E4D8);
    float lDensity = getResources().getDisplayMetrics().density;
    mPaint.setTextSize(12 * lDensity);
    VgICamera lCamera = mApplication.editEngine().editCamera();
    Map<String, Integer> lLabels = new HashMap<String, Integer>();
    for (Map.Entry<String, VgIMapModule.Place> lEntry : mApplication.mapModule().places().entrySet()) {
      VgIMapModule.Place lPlace = lEntry.getValue();
      if (shown(lPlace.mLayer)) {
        float[] lAt = onScreen(lCamera, lPlace.mPosition);
        if (lAt[0] < 0 || lAt[0] > getWidth()) continue; // off screen: no label at the edge
        VgColor lColor = lPlace.mColor == null ? null : lPlace.mColor.getMTopColor();
        mPaint.setColor(lColor == null ? Color.GRAY : Color.rgb((int) (255 * lColor.mRed), (int) (255 * lColor.mGreen), (int) (255 * lColor.mBlue)));
        pCanvas.drawCircle(lAt[0], lAt[1], 8 * lDensity, mPaint);
        // places at one point (floors of the global view) label one under the other
        int lLine = lLabels.merge(Math.round(lAt[0]) + "," + Math.round(lAt[1]), 1, Integer::sum) - 1;
        String lLabel = lPlace.mName != null ? lPlace.mName : lEntry.getKey();
        float lLeft = Math.max(0, Math.min(getWidth() - mPaint.measureText(lLabel), lAt[0] - mPaint.measureText(lLabel) / 2));
        mPaint.setColor(Color.BLACK);
        pCanvas.drawText(lLabel, lLeft, lAt[1] + (22 + 14 * lLine) * lDensity, mPaint);
      }
    }
    mPaint.setColor(Color.BLUE);
    for (VgPointRefPtr lPoint : mApplication.editEngine().editInstanceFactory().points()) {
      if (shown(lPoint)) {
        float[] lAt = onScreen(lCamera, lPoint.getPosition());
        pCanvas.drawCircle(lAt[0], lAt[1], 5 * lDensity, mPaint);
      }
    }
  }

  private boolean shown(String pLayer) {
    return mApplication.editEngine().editLayerManager().editLayer(pLayer).isVisible();
  }

  private boolean shown(VgPointRefPtr pPoint) {
    return pPoint.get().isVisible() && (pPoint.get().mLayer == null || pPoint.get().mLayer.isVisible());
  }

  private float[] onScreen(VgICamera pCamera, VgPosition pPosition) {
    double[] lX = new double[1];
    double[] lY = new double[1];
    pCamera.projectOnScreen(pPosition, lX, lY, new double[1]);
    return new float[] {(float) (lX[0] * getWidth()), (float) ((1 - lY[0]) * getHeight())};
  }

  @Override
  protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
    super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
    onSurfaceChanged(null, pWidth, pHeight);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    onSurfaceCreated(null, null);
  }

  @Override
  protected void onDetachedFromWindow() {
    surfaceDestroyed(getHolder());
    super.onDetachedFromWindow();
  }

  public void onSurfaceCreated(GL10 pGL, EGLConfig pConfig) {}

  public void onSurfaceChanged(GL10 pGL, int pWidth, int pHeight) {
    requestRedraw();
  }

  @Override
  public void surfaceCreated(SurfaceHolder pHolder) {}

  @Override
  public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {}

  @Override
  public void surfaceDestroyed(SurfaceHolder pHolder) {}

  @Override
  public boolean onTouch(View pView, MotionEvent pEvent) {
    if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
      mDownX = pEvent.getX();
      mDownY = pEvent.getY();
    } else if (pEvent.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0
        && Math.abs(pEvent.getX() - mDownX) < getWidth() * TAP_RADIUS
        && Math.abs(pEvent.getY() - mDownY) < getHeight() * TAP_RADIUS) {
      final float lX = pEvent.getX() / getWidth();
      final float lY = 1 - pEvent.getY() / getHeight();
      queueEvent(new Runnable() {
        @Override
        public void run() {
          tap(lX, lY);
        }
      });
    }
    return true;
  }

  /** A tap at screen coordinates from 0 to 1 (y from the bottom): the nearest visible touchable point, else the nearest place of a visible floor. */
  void tap(float pX, float pY) {
    VgICamera lCamera = mApplication.editEngine().editCamera();
    VgPointRefPtr lPoint = null;
    double lBest = TAP_RADIUS;
    for (VgPointRefPtr lCandidate : mApplication.editEngine().editInstanceFactory().points()) {
      if (shown(lCandidate) && !lCandidate.get().mListeners.isEmpty()) {
        double lDistance = distance(lCamera, lCandidate.getPosition(), pX, pY);
        if (lDistance < lBest) {
          lBest = lDistance;
          lPoint = lCandidate;
        }
      }
    }
    if (lPoint != null) {
      lPoint.touch();
      return;
    }
    String lPlace = null;
    lBest = TAP_RADIUS;
    for (Map.Entry<String, VgIMapModule.Place> lEntry : mApplication.mapModule().places().entrySet()) {
      double lDistance = distance(lCamera, lEntry.getValue().mPosition, pX, pY);
      if (lDistance < lBest && shown(lEntry.getValue().mLayer)) {
        lBest = lDistance;
        lPlace = lEntry.getKey();
      }
    }
    if (lPlace != null) {
      mApplication.mapModule().selectPlace(lPlace);
    }
  }

  private static double distance(VgICamera pCamera, VgPosition pPosition, float pX, float pY) {
    double[] lX = new double[1];
    double[] lY = new double[1];
    pCamera.projectOnScreen(pPosition, lX, lY, new double[1]);
    return Math.hypot(lX[0] - pX, lY[0] - pY);
  }
}
