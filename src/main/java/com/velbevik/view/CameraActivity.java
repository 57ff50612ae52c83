/*
 * Captures a photo, saves the JPEG in the app's selected data directory, writes the last known
 * location into its EXIF data and returns the file Uri to the caller. The on-screen button and the
 * hardware camera key both call takePicture with the three callbacks built in initServices. Only
 * the JPEG callback does work, and it finishes the activity whether saving succeeds or not.
 * writeGpsExif turns decimal degrees into EXIF's degree, minute and second rationals through
 * toExifCoordinate.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velbevik.ar.views.CameraSurfaceView;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.GeoUtils;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CameraActivity extends AbstractMtripActivity {
	
	CameraSurfaceView cameraView;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // The hardware key shoots only when isConnectedOrPrompt passes, unlike the on-screen
            // button; the key is reported as handled either way.
            if (isConnectedOrPrompt()) {
            	cameraView.takePicture(shutterCallback, rawCallback, jpegCallback);
            }
            result = true;
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
	
	@Override
	protected final void handleBack() {
		finish();
	}
	
	@Override
	protected final void initServices(final Bundle savedInstanceState) {		
		try {
			super.initServices(savedInstanceState);
			setContentView(R.layout.camera_activity);
			
			cameraView = ((CameraSurfaceView) findViewById(R.id.cameraSV));
			
			final View takePictureView = findViewById(R.id.takePictureBtn);
			
			shutterCallback = new Camera.ShutterCallback() {
				public void onShutter() {
				}
			};
			rawCallback = new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
				}
			};
			
			jpegCallback = new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera camera) {
					try {
						// The name carries the capture time in milliseconds, for example
						// camera_123456.jpg inside the selected data directory.
						final String imagePath = String.format(
								StoragePaths.getInstance(getApplicationContext()).getSelectedDataDir(getApplicationContext())
								+ "/camera_%d.jpg", System.currentTimeMillis());
						
						final FileOutputStream fos = new FileOutputStream(imagePath);
						fos.write(data);
						fos.flush();
						fos.close();
						// EXIF is written only after the JPEG bytes are on disk, because
						// ExifInterface reads and rewrites the existing file.
						final ExifInterface exif = new ExifInterface(imagePath);
						writeGpsExif(exif, getApplicationContext());
						exif.saveAttributes();
						Intent data2 = new Intent();
						data2.setData(Uri.fromFile(new File(imagePath)));
						// RESULT_OK with the file Uri is set only after the image and its EXIF are
						// saved; the other exception branches finish without setting any result.
						setResult(Activity.RESULT_OK, data2);
					} catch (FileNotFoundException exc) {
					} catch (OutOfMemoryError error) {
						Intent data2 = new Intent();
						setResult(Activity.RESULT_CANCELED, data2);
						finish();
					} catch (Exception e) {
					} finally {
						finish();
					}
				}
			};
			
			takePictureView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					try {
						cameraView.takePicture(shutterCallback, rawCallback, jpegCallback);
					} catch (Exception e) {
						showMessage(R.string.camera_is_being_used_by_another_application);
					}
				}
			});
		} catch (Exception e) {
			showMessage(R.string.camera_is_being_used_by_another_application);
		}
	}

	android.hardware.Camera.ShutterCallback shutterCallback;
	android.hardware.Camera.PictureCallback rawCallback;
	android.hardware.Camera.PictureCallback jpegCallback;
	
	@Override
	protected void onResume() {
		cameraView.requestFocus();
		super.onResume();
	}

	public static void writeGpsExif(ExifInterface exif, final Context context) {
		
		final Location location = GeoUtils.findRecentLocation(context);
		if (location != null) {
			try {
				final GeoPoint geoPoint = new GeoPoint(location);

				// The E6 values are micro-degrees, so dividing by 1,000,000 gives degrees; -222500
				// becomes -0.2225. A negative value stores S as the reference and keeps only the
				// magnitude.
				double latitude = (double) geoPoint.getLatitudeE6() / 1000000.;
				String latitudeRef = "N";
				if (latitude < 0.) {
					latitudeRef = "S";
					latitude = -latitude;
				}
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifCoordinate(latitude));
				
				double longitude = (double) geoPoint.getLongitudeE6() / 1000000.;
				String longitudeRef = "E";
				if (longitude < 0.) {
					longitudeRef = "W";
					longitude = -longitude;
				}
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifCoordinate(longitude));
				exif.saveAttributes();
				exif.setAttribute(ExifInterface.TAG_DATETIME, new Date().toString());
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	private static String toExifCoordinate(double coord) {
		// Splits degrees into whole degrees, whole minutes and seconds in thousandths, each
		// written as a rational. For example, 10.5 gives 10 degrees, 30.0 minutes, then 0 left
		// over, so the result is "10/1,30/1,0/1000". Each step truncates, so fractions below a
		// thousandth of a second are dropped.
		int v1 = (int) coord;
		double decimals = (coord - v1) * 60.;
		int v2 = (int) decimals;
		decimals = (decimals - v2) * 60000.;
		return v1 + "/1," + v2 + "/1," + ((int)decimals) + "/1000";
	}
}
