package com.pritalia.ui.fragment.goldenTicket;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.pritalia.R;
import com.pritalia.ui.widget.CameraPreview;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * Scans a golden ticket's barcode with the camera and gives its code back under the extra
 * "value" with RESULT_OK. Without a camera it closes at once, cancelled.
 */
public class GoldenTicketScannerActivity extends Activity {

    private Camera mCamera;
    private CameraPreview mPreview;
    private ImageScanner mScanner;
    private boolean mPreviewing;
    private final Handler mAutoFocusHandler = new Handler();

    private final Runnable mDoAutoFocus = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null && mPreviewing) {
                mCamera.autoFocus(mAutoFocusCallback);
            }
        }
    };

    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mAutoFocusHandler.postDelayed(mDoAutoFocus, 1000);
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!mPreviewing) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            if (mScanner.scanImage(barcode) != 0) {
                for (Symbol symbol : mScanner.getResults()) {
                    mPreviewing = false;
                    Intent result = new Intent();
                    result.putExtra("value", symbol.getData());
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.golden_ticket_scanner);

        mScanner = new ImageScanner();
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mPreviewing = true;
        mPreview = new CameraPreview(this, mCamera, mPreviewCallback, mAutoFocusCallback);
        FrameLayout container = (FrameLayout) findViewById(R.id.golden_ticket_scanner_preview);
        container.removeAllViews();
        container.addView(mPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreviewing = false;
        mAutoFocusHandler.removeCallbacks(mDoAutoFocus);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
        }
    }
}
