/*
 * Shows a zoomable, screen-fitted map image read from the current guide's graphics folder. It is
 * titled as a bus map when the app name is Trondheim and as a metro map otherwise. The image file
 * name comes from the file_name_key extra.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.velbevik.data.StoragePaths;
import com.quito.guide.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class GuideMoreSubwayActivity extends AbstractMtripActivity {
	private ImageViewTouch mapView;

	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.guide_more_subway_activity);
		trackScreenChecked("Others/Map", true);

		final TextView titleTV = (TextView) findViewById(R.id.titleDescription);
		if (getString(R.string.app_name).equalsIgnoreCase("Trondheim")) {
			titleTV.setText(R.string.Bus_Map);
		} else {
			titleTV.setText(R.string.Metro_Map);
		}

		try {
			final Context context = getApplicationContext();
			final String fileName = getIntent().getStringExtra("file_name_key");
			final String graphicsPath = StoragePaths.getInstance(context).getGraphicsDirOfCurrent(
					context);
			// For a graphics directory "/g" and name "map.png" this gives "/g/graphics/map.png"; a
			// missing file closes the screen at once.
			final String completePathImagePath = (graphicsPath + "/graphics/" + fileName);
			if ((new File(completePathImagePath)).exists()) {
				final Bitmap bitmap = BitmapFactory.decodeFile(completePathImagePath);
				// If decoding returns null the screen stays open with no image.
				if (bitmap != null) {
					mapView = (ImageViewTouch) findViewById(R.id.image);
					mapView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
					mapView.setImageBitmap(bitmap);
				}
			} else {
				finish();
			}
		} catch (final OutOfMemoryError e) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView = null;
	}

	@Override
	protected final void handleBack() {
		finish();
	}

}
