/*
 * Scans card barcodes from the camera preview with ZBar and checks each candidate with a
 * card-number lookup. afterSetContentView opens the camera, configures the scanner and attaches a
 * CameraPreview that feeds frames to previewCb and focus results to autoFocusCB. onPause releases
 * the camera and onResume reopens it. Once a frame decodes, the preview stops and the shared
 * symbolIterator is consumed one symbol per lookup: a "true" answer opens
 * CodeBarValidationFragment with the code, while a run that finds no valid symbol ends in a dialog
 * whose OK restarts scanning through resetCamera. The previewing flag gates both frame decoding
 * and the repeating autofocus.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.widget.CameraPreview;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CodeBarScannerFragment extends URFragment {

	private static final Logger LOGGER = Logger.getLogger( CodeBarScannerFragment.class );

	@BindView( R.id.prehome_codebar_camera_preview ) FrameLayout mcameraPreview;

	private Camera mCamera;
	private CameraPreview mPreview;
	/**
	 * Created in afterSetContentView, so doAutoFocus runs on the main thread's looper.
	 */
	private Handler autoFocusHandler;

	private ImageScanner scanner;

	/**
	 * Cleared on pause and on a decoded frame, so later frames are ignored and the autofocus loop
	 * stops re-arming.
	 */
	private boolean previewing = true;
	/**
	 * Results of the last decoded frame, shared across asynchronous lookups; each checkCodebars
	 * call consumes at most one symbol.
	 */
	private Iterator<Symbol> symbolIterator;

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Sign_Up/Scan";
	}

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.bind( this, v );
		autoFocusHandler = new Handler();

		mCamera = getCameraInstance();

		scanner = new ImageScanner();
		// A density of 3 scans every third pixel line in each direction instead of every line,
		// which lowers the cost of each frame.
		scanner.setConfig( 0, Config.X_DENSITY, 3 );
		scanner.setConfig( 0, Config.Y_DENSITY, 3 );

		// The preview needs the camera and both callbacks, and the scanner must exist before the
		// first frame reaches previewCb.
		mPreview = new CameraPreview( getActivity(), mCamera, previewCb, autoFocusCB );
		mcameraPreview.addView( mPreview );
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.prehome_codebar_scanner;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released on every pause and is reopened, with a new preview, in onResume.
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle( R.string.prehome_codebar_scanner_title );
		// Runs only after releaseCamera or a failed open. The old preview was detached from its
		// surface holder and holds the released camera, so it is replaced rather than reused.
		if ( mCamera == null ) {
			mCamera = getCameraInstance();
			mcameraPreview.removeView( mPreview );
			mPreview = new CameraPreview( getActivity(), mCamera, previewCb, autoFocusCB );
			mcameraPreview.addView( mPreview );
		}
		previewing = true;
	}

	/**
	 * A safe way to get an instance of the Camera object.
	 */
	private static Camera getCameraInstance() {
		// Returns null when Camera.open throws, and Camera.open itself returns null on a device
		// with no back-facing camera; every later use checks mCamera for null.
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch ( Exception e ) {
			LOGGER.e( "Error trying to open camera : " + e );
		}
		return camera;
	}

	/**
	 * Restarts scanning after onPreviewFrame stopped it. The preview callback is installed again
	 * because it was removed, and previewing is set before autofocus so the focus loop keeps
	 * going. Does nothing while the camera is released.
	 */
	private void resetCamera() {
		if ( mCamera != null ) {
			mCamera.setPreviewCallback( previewCb );
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus( autoFocusCB );
		}
	}

	/**
	 * previewing and the preview callback are cleared first so no frame is decoded during release,
	 * and the preview is unhooked so later surface events do not reach the released camera.
	 */
	private void releaseCamera() {
		if ( mCamera != null ) {
			previewing = false;
			mCamera.setPreviewCallback( null );
			mPreview.getHolder().removeCallback( mPreview );
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Precondition: onPreviewFrame has set symbolIterator. Example: if a frame holds "12345" and a
	 * 13-digit code the server rejects, the first symbol is skipped synchronously, the second
	 * returns through the callback, and this method then finds nothing left and shows the dialog.
	 */
	private void checkCodebars() {

		if ( symbolIterator.hasNext() ) {
			Symbol sym = symbolIterator.next();
			checkCodebar( sym );
		}
		else {
			new AlertDialog.Builder( getActivity() ).setTitle( getString( R.string.prehome_codebar_wrong_card_error_title ) )
															.setMessage( R.string.prehome_codebar_wrong_card_error_message ).setCancelable( false )
															.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialogInterface,
																					int i) {
																	resetCamera();
																}
															} ).show();
		}
	}

	private void checkCodebar(Symbol sym) {
		final String value = sym.getData();
		LOGGER.d( "code bar = " + value );
		// Only values of exactly 13 digits reach the network, such as "4006381333931"; "12345"
		// moves straight on to the next symbol.
		if ( value.length() > 0 && isEAN13( value ) ) {
			Datas.getInstance().getCardByNumber( getActivity(), value, new DataAndErrorCallback<String>() {

				@Override
				public void dataLoaded(String data) {
					String dataBoolean = "true";
					// Only the exact text "true" counts as a known card; any other answer tries
					// the next symbol.
					if ( data.equals( dataBoolean ) ) {
						// The lookup is asynchronous, so the fragment may already be detached when
						// it answers.
						if ( getActivity() != null ) {
							URFragment codeBarFragment = new CodeBarValidationFragment();
							Bundle args = new Bundle();
							args.putString( "codeBar", value );
							codeBarFragment.setArguments( args );
							( (PreHomeActivity) getActivity() ).changeMainFragment( codeBarFragment, true, true );
						}
					}
					else if ( isAdded() ) {
						checkCodebars();
					}
				}

				@Override
				public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
					if ( isAdded() ) {
						// When offline, the user sees a toast and scanning resumes. Any other
						// failure shows an error dialog whose button leaves the screen.
						if ( !isInternetConnected ) {
							Toast.makeText(
									getActivity(),
									getString( R.string.prehome_codebar_toast_error ),
									Toast.LENGTH_SHORT
							).show();
							resetCamera();
						}
						else {
							showWebServiceError( Const.UR_WEBSERVICE_ERROR_GET_CARD_BY_NUMBER, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
																	int i) {
									getActivity().onBackPressed();
								}
							} );
						}
					}
				}
			} );
		}
		else {
			checkCodebars();
		}
	}

	private static boolean isEAN13(String code) {
		// Java's \d matches only ASCII digits, and no check digit is verified.
		return code.matches( "^\\d{13}$" );
	}

	// callback
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if ( previewing ) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();

				// "Y800" is 8-bit greyscale. The default NV21 preview frame starts with a
				// width*height luminance plane, which is what ZBar reads here.
				Image barcode = new Image( size.width, size.height, "Y800" );
				barcode.setData( data );

				// scanImage returns the number of symbols found, so 0 means nothing decoded.
				int result = scanner.scanImage( barcode );

				if ( result != 0 ) {
					// Preview stops before any lookup, so no new frame replaces the scanner
					// results while symbols are being checked.
					previewing = false;
					mCamera.setPreviewCallback( null );
					mCamera.stopPreview();

					SymbolSet symbolSet = scanner.getResults();
					symbolIterator = symbolSet.iterator();

					if ( symbolIterator.hasNext() ) {
						checkCodebars();
					}
					else {
						resetCamera();
					}
				}
			}
		}

	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus, successful or not, schedules the next one 1000 ms later. The
			// loop ends when doAutoFocus sees a released camera or previewing off.
			autoFocusHandler.postDelayed( doAutoFocus, 1000 );
		}
	};

	private Runnable doAutoFocus = new Runnable() {

		@Override
		public void run() {
			if ( mCamera != null && previewing ) {
				mCamera.autoFocus( autoFocusCB );
			}
		}
	};

	static {
		// ZBar's native code depends on iconv, so it is loaded once when the class is first used.
		// Where it is missing (the JVM host), the scanner's Java stand-in runs without it.
		try {
			System.loadLibrary( "iconv" );
		} catch ( UnsatisfiedLinkError e ) {
			LOGGER.w( "iconv native library not found: " + e.getMessage() );
		}
	}

	@OnClick( R.id.prehome_register_form_button )
	void registerFormClick() {
		// The host activity is finished after starting the email form, so Back does not return to
		// the scanner.
		Intent intent = new Intent( CodeBarScannerFragment.this.getActivity(), FormActivity.class );
		intent.putExtra( "origin", FormActivity.Origin.EMAIL.getName() );
		getActivity().startActivity( intent );
		getActivity().finish();
	}

	@OnClick( R.id.prehome_codebar_form_button )
	void codeFormClick() {
		( (PreHomeActivity) getActivity() ).changeMainFragment(
				new CodeBarFormFragment(),
				true,
				true
		);
	}

}
