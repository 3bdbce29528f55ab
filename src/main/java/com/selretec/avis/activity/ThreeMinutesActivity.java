/*
 * Runs a scan-then-time flow: a start screen, a camera screen that reads QR codes with ZBar, and a
 * ticker screen that starts only when the decoded text matches one of two accepted strings. The
 * scan button checks for camera hardware, then showCameraView opens the camera, builds the scanner
 * and hands both callbacks to a CameraPreview. Each preview frame goes through previewCb. The
 * first frame with a result stops the preview and leads either to the ticker or back to the start
 * screen with an error. The previewing and tickerRunning flags decide what Back does, and
 * releaseCamera tears down the camera and the scanner together.
 */
package com.selretec.avis.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.CameraPreview;
import com.selretec.avis.components.Ticker;
import com.selretec.avis.utils.ActivityHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Threeminute promise activity; shows camera, scans qr code, shows ticker 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ThreeMinutesActivity extends Activity implements Ticker.CallBack {
	private static final String TAG = "AvisBranch.ThreeMinutesActivity";
	private static final String QR_DATA = "www.avisworld.com/3MinutePromise";
	private static final String QR_DATA_SHORT = "http://kaywa.me/z5I6z";
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	private ImageScanner scanner;
	private boolean previewing = false;
	private boolean tickerRunning = false;
	private Ticker ticker;

	static {
		// Loaded once, when the class is initialised, so it is in place before showCameraView
		// creates any ZBar scanner.
		System.loadLibrary("iconv");
	}


	/** Called when activity created from scratch*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a window feature to be requested before the first setContentView, which
		// showStartView(true) performs next.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		showStartView(true);
	}

	
	/**
	 * exit interrupts ticker
	 * 
	 *  */
	@Override
	public void onBackPressed() {
		// Checked in order: a live preview goes back to the start view, a running ticker asks for
		// confirmation, and otherwise the default back action runs.
		if (previewing) {
			// back during camera preview: return to the start view:
			releaseCamera();
			showStartView(false);
		} else if (tickerRunning) {
			// back during ticker:
			new AlertDialog.Builder(this)
					.setMessage(R.string.three_alert)
					.setCancelable(true)
						.setPositiveButton(
								getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming closes the activity, and onDestroy then stops
										// the ticker.
										finish();
									}
								})
						.setNegativeButton(
								getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();	
		} else {
			super.onBackPressed();
		}
	}

	/** Creates start view */
	private void showStartView(boolean title) {
		previewing = false;
		setContentView(R.layout.activity_threee_min);
		// Only onCreate and the failed-scan path pass true; returning from the preview with Back
		// keeps the current title.
		if (title) getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_logo);
		findViewById(R.id.scan_button)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkCameraHardware(ThreeMinutesActivity.this)) {
					ActivityHelper.showAlert(
							ThreeMinutesActivity.this,
							R.string.three_err_cam);
				} else {
					showCameraView();
				}
			}
		});
	}

	/** Shows camera view  */
	private void showCameraView() {
		// Set before the camera opens so that doAutoFocus and onBackPressed treat this as the
		// preview state.
		previewing = true;
		setContentView(R.layout.three_min_camera);
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();

		// Instance barcode scanner
		scanner = new ImageScanner();
		// Symbology 0 applies the density settings to every symbol type, and the third call turns
		// on QR decoding.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Index 0 places the preview beneath any other children of the frame layout.
		preview.addView(mPreview, 0);
	}

	/** Show ticker view  */
	private void showTickerView() {
		setContentView(R.layout.three_min_ticker);
		// Start fields get the current time, while the null arguments below fill the pause and end
		// fields with the " - " placeholder.
		tickerHasStarted(new Date());
		tickerHasPaused(null);
		tickerHasStopped(null);
		ticker = (Ticker) findViewById(R.id.ticker);
		ticker.setMode(Ticker.TickerMode.Mode2);
		ticker.setCallback(this);
		ticker.start();
		// From here on, Back asks for confirmation until tickerHasStopped clears the flag.
		tickerRunning = true;
		ToggleButton toggle = (ToggleButton) findViewById(R.id.speaker_button);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ticker.setSpeakerEnabled(isChecked);
			}
		});
	}

	@Override
	protected void onPause() {
		// The camera is freed for other apps while this screen is hidden; onResume opens it again.
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back on the camera view after a pause, whose camera was released.
		if (mCamera == null && findViewById(R.id.cameraPreview) != null)
			showCameraView();
	}

	@Override
	protected void onDestroy() {
		// The ticker is stopped before the camera is freed, so leaving the screen with the ticker
		// running does not keep it counting.
		if (ticker != null) ticker.stop();
		releaseCamera();
		super.onDestroy();
	}

	/** Check if this device has a camera */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance() {
		// Any failure to open is logged and turned into a null result, which callers must expect.
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	/** Release selected camera instance */
	private void releaseCamera() {
		// The null guard lets onPause, onDestroy and the scan handler all call this without
		// double-releasing; the scanner is created alongside the camera, so it is destroyed only
		// when a camera exists.
		if (mCamera != null) {
			scanner.destroy();
			previewing = false;
			// Detaching the callback first keeps further frames from reaching previewCb once the
			// camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	/** Camera preview callback */
	private final Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 is 8-bit greyscale, so ZBar reads only the first width*height bytes of the
			// frame, the luminance plane of the default preview format.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			// scanImage returns the number of symbols found, so 0 means keep waiting for the next
			// frame.
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				// Previewing and frame delivery stop before the result is handled, so a second
				// frame cannot start another transition.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					// only the first decoded symbol is checked
					if (sym.getData().equals(QR_DATA) || sym.getData().equals(QR_DATA_SHORT)) {
						// The ticker view replaces the camera layout first, then the camera and
						// scanner are freed.
						showTickerView();
						releaseCamera();
					} else {
						ActivityHelper.showErrorAlert(
							ThreeMinutesActivity.this,
							getString(R.string.three_err_scanfailed));
						// A non-matching code returns to a fresh start view, where the scan button
						// can open the camera again.
						showStartView(true);
						releaseCamera();
					}
					break;
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	private final Runnable doAutoFocus = new Runnable() {
		public void run() {
			// The previewing check ends the focus loop once a scan succeeds or the camera is
			// released.
			if (previewing && mCamera != null)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	private final Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each completed focus queues the next one 1000 ms later, so focusing repeats for as
			// long as the preview runs.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private String formatDate(Date d) {
		// The pattern comes from a string resource, so the date layout follows the app's
		// localisation.
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.three_dateformat));
		return sdf.format(d);		
	}
	
	private String formatTime(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.three_timeformat));
		return sdf.format(d);		
	}
	
	private void tickerHasStarted(Date d) {
		TextView tv = (TextView) findViewById(R.id.three_date);
		// A null date shows " - " instead of a formatted value; missing views are skipped.
		if (tv != null) tv.setText(d != null ? formatDate(d) : " - "); 
		tv = (TextView) findViewById(R.id.three_start);
		if (tv != null) tv.setText(d != null ? formatTime(d) : " - "); 
	}

	@Override
	public void tickerHasPaused(Date d) {
	}

	@Override
	public void tickerHasStopped(Date d) {
		// Any stop clears the flag, so Back then leaves the screen without asking.
		tickerRunning = false;
		TextView tv = (TextView) findViewById(R.id.three_end);
		if (tv != null) tv.setText(d != null ? formatTime(d) : " - ");
		// The success dialog appears only for a real stop time; the null call made in
		// showTickerView only fills the placeholder.
		if (d != null) {
		new AlertDialog.Builder(this)
		.setMessage(R.string.three_success)
		.setCancelable(true)
			.setPositiveButton(
					getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create().show();	
		}
	}

}
