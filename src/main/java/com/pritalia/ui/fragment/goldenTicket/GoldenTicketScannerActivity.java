/*
 * Opens the camera and feeds each preview frame to a ZBar scanner until one frame holds a readable
 * code, then returns that code as the activity result and closes. The camera is opened in
 * onCreate, released in onPause, and opened again in onResume with a fresh preview. The previewing
 * flag is set whenever a preview is attached and cleared on pause or on the first hit, and it
 * gates the scanning so that frames arriving at other times send nothing.
 */
package com.pritalia.ui.fragment.goldenTicket;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.widget.CameraPreview;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * Scans a golden ticket's barcode with the camera, as the loyalty-card scanner does, and returns
 * the first code read in the "value" extra.
 */
public class GoldenTicketScannerActivity extends Activity {

	private static final Logger LOGGER = Logger.getLogger(GoldenTicketScannerActivity.class);

	/**
	 * Null when opening failed or after onPause released it; onResume uses this to decide whether
	 * to reopen.
	 */
	private Camera camera;
	private CameraPreview preview;
	private ImageScanner scanner;
	private boolean previewing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_golden_ticket_scanner);

		scanner = new ImageScanner();
		// Symbology 0 applies the setting to every code type, and a density of 3 scans every third
		// pixel line in each direction, trading thoroughness for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		try {
			camera = Camera.open();
		} catch (Exception e) {
			LOGGER.e("Error trying to open camera : " + e);
		}
		if (camera != null) {
			preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
			((FrameLayout) findViewById(R.id.golden_ticket_camera_preview)).addView(preview);
			previewing = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera != null) {
			// onResume also runs straight after onCreate, so a camera opened there is kept rather
			// than opened twice.
			return;
		}
		try {
			camera = Camera.open();
		} catch (Exception e) {
			LOGGER.e("Error trying to open camera : " + e);
		}
		if (camera != null) {
			FrameLayout frame = (FrameLayout) findViewById(R.id.golden_ticket_camera_preview);
			// The old preview was built on the released camera, so it is swapped for one on the
			// newly opened camera.
			if (preview != null) {
				frame.removeView(preview);
			}
			preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
			frame.addView(preview);
			previewing = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		previewing = false;
		if (camera != null) {
			// The preview callback is removed before release so that no frame reaches code holding
			// a released camera, and the nulled field lets onResume reopen it.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			if (!previewing) {
				return;
			}
			// The frame size comes from the camera's current parameters, and "Y800" has ZBar read
			// only the first width times height bytes as greyscale, which matches the luminance
			// plane at the start of the default NV21 preview data.
			Camera.Size size = cam.getParameters().getPreviewSize();
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			// scanImage returns the number of symbols found, so any nonzero value means at least
			// one code was read.
			if (scanner.scanImage(barcode) != 0) {
				for (Symbol symbol : scanner.getResults()) {
					// Only the first symbol is used, and the flag is cleared before finish so
					// frames already queued cannot send a second result.
					previewing = false;
					Intent result = new Intent();
					result.putExtra("value", symbol.getData());
					setResult(RESULT_OK, result);
					finish();
					return;
				}
			}
		}
	};

	/**
	 * Focus results are ignored; the callback exists only to be handed to CameraPreview.
	 */
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
		}
	};
}
