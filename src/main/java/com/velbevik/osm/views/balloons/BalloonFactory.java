package com.velbevik.osm.views.balloons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.MarkerVector;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.BallonsubjectBkgLL;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;
import org.mapsforge.android.maps.overlay.Marker;
import org.mapsforge.android.maps.Projection;

public final class BalloonFactory {

	// number of pixels that should be used as a margin between balloon
	// borders and the map borders when the balloon's origin is out of
	// corresponding boundary
	private static final int MAP_MARGIN = 5;

	/**
	 * The size is capped at 128 px. For example, density 0.75 gives 96, while density 2.0 would
	 * give 256 and is cut to 128.
	 */
	public static int getMarkerSize(Context context) {
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return Math.min((int) (128 * metrics.density), 128);
	}
	
	/*---------------------------------------------------------------------
	 * MARKER VECTOR SOURCE
	 *--------------------------------------------------------------------*/
	/** Inflates route marker vector source view. */
	public static View inflateUserMarker(Context context) {
		// Returns null if inflation fails; callers must handle a null view.
		View view = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(
					R.layout.user_routing_marker_vector_layout,
					null);
		} catch (Exception e) {
		}
		return view;
	}

	/*---------------------------------------------------------------------
	 * MARKER VECTOR INFLATED FROM A BASE LAYOUT VIEW
	 *--------------------------------------------------------------------*/
	/** Creates a position number marker view from the given layout. */
	public static View createMarkerView(int number, String markerIndex, Context context, int layout) {
		View view = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context
			.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// Select the given layout
			view = layoutInflater.inflate(layout, null, false);

			// select the appropriate marker
			MarkerVector markerView = (MarkerVector) view
			.findViewById(R.id.markerVector1);
			// Always inflated in the selected state; a failed lookup or cast yields a null view.
			markerView.selected = true;

			// Set attraction index number
			markerView.setMarker(number, markerIndex);
		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	/**
	 * Inflates a default marker layout and draws it centered on a square
	 * bitmap.
	 * 
	 * @param context
	 *            executing context
	 * @param size
	 *            width and height of the bitmap in pixels
	 * @return the marker bitmap, or null on failure
	 */
	public static Bitmap createMarkerBitmap(int number, String markerIndex, Context context, Typeface markerNumTypeface, int size) {
		Bitmap bitmap = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context
			.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// Inflate default marker layour
			View bgView = layoutInflater.inflate(R.layout.marker_layout,
					null);

			// select the default marker
			MarkerVector markerView = (MarkerVector) bgView
			.findViewById(R.id.markerVector1);

			// Set attraction index number
			markerView.setMarker(number, markerIndex);

			// Sizes read before any layout pass are 0, so the view is measured with spec 0
			// (UNSPECIFIED) and takes its natural size.
			int measuredWidth = bgView.getMeasuredWidth();
			int measuredHeight = bgView.getMeasuredHeight();
			measuredWidth = View.MeasureSpec.getSize(measuredWidth);
			measuredHeight = View.MeasureSpec.getSize(measuredHeight);
			bgView.measure(measuredWidth, measuredHeight);
			bgView.layout(0, 0, bgView.getMeasuredWidth(),
					bgView.getMeasuredHeight());
			bgView.setDrawingCacheEnabled(true);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			Bitmap drawingCache = bgView.getDrawingCache();
			// The marker is drawn onto a square bitmap of the requested size; markerNumTypeface is
			// not used in this method.
			int markerSize = size;
			bitmap = Bitmap.createBitmap(markerSize,
					markerSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			Bitmap scaledCache = StringUtils.resizeBitmap(drawingCache, markerSize, markerSize, false);
			
			// Centres the scaled marker but keeps at least a 1 px offset. For example, size 64
			// with a 60 px wide image gives an x offset of 2, and a 64 px wide image gives 1.
			canvas.drawBitmap(scaledCache,
					Math.max((markerSize - scaledCache.getWidth()) / 2,1), Math.max(1, (
							markerSize - scaledCache.getHeight()) / 2),
							new Paint(Paint.FILTER_BITMAP_FLAG));
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/** Creates a number marker drawable. */
	public static Drawable createMarkerDrawable(int number, String markerIndex, Context context, Typeface markerNumTypeface) {
		Drawable drawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Use unselected marker as background
			View view = layoutInflater.inflate(R.layout.marker_layout, null);

			// customize unselected marker to draw correct colors
			MarkerVector markerView = (MarkerVector) view.findViewById(R.id.markerVector1);
			markerView.setMarker(number, markerIndex);
			if (markerNumTypeface != null) {
				markerView.setTypeface(markerNumTypeface);
			}
			// Measure with spec 0 (UNSPECIFIED) so the view takes its natural size before it is
			// laid out and captured.
			StringUtils.init();
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			// Use the getDrawingCache method to get the Bitmap value from the
			// current view
			view.setDrawingCacheEnabled(true);

			// Once this is done, create another bitmap from the Drawable cache
			BitmapDrawable cacheDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(view.getDrawingCache()));

			// Clean up the cache.
			view.setDrawingCacheEnabled(false);

			// Transform it into a Drawable using the Drawable utilities.
			drawable = Marker.boundCenter(cacheDrawable);
		} catch (Exception e) {
		}
		return drawable;
	}

	/** Creates a big number marker drawable. */
	public static Drawable createBigMarkerDrawable(int number, String markerIndex, Context context) {
		Drawable drawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate default marker layour
			View view = layoutInflater.inflate(R.layout.marker_big_layout, null);

			// select the default marker
			MarkerVector markerView = (MarkerVector) view.findViewById(R.id.markerVector1);

			// Set attraction index number
			markerView.setMarker(number, markerIndex);
			// Initialize measurements
			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();
			measuredWidth = View.MeasureSpec.getSize(measuredWidth);
			measuredHeight = View.MeasureSpec.getSize(measuredHeight);
			view.measure(measuredWidth, measuredHeight);

			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			// Use the getDrawingCache method to get the Bitmap value from the
			// current view.
			view.setDrawingCacheEnabled(true);

			// Once this is done, create another bitmap from a copy of it
			BitmapDrawable cacheDrawable = new BitmapDrawable(
					context.getResources(), 
					Bitmap.createBitmap(view.getDrawingCache()));

			// Clean up the cache.
			view.setDrawingCacheEnabled(false);

			// Transform it into a Drawable using the Drawable utilities.
			drawable = Marker.boundCenter(cacheDrawable);
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Builds the itinerary marker in the unselected colour; returns null on any failure.
	 */
	public static BitmapDrawable createItineraryMarker(Context context) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflate default marker layour
			View view = layoutInflater.inflate(R.layout.marker_itinerary_layout, null);

			// select the itinerary marker
			MarkerItineraryVector markerView = (MarkerItineraryVector) view.findViewById(R.id.markerVector1);
			markerView.setItineraryColor(context.getResources().getColor(R.color.map_unselected_color));

			// Initialize measurements
			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();
			measuredWidth = View.MeasureSpec.getSize(measuredWidth);
			measuredHeight = View.MeasureSpec.getSize(measuredHeight);
			view.measure(measuredWidth, measuredHeight);

			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			// Use the getDrawingCache method to get the Bitmap value from the
			// current view
			view.setDrawingCacheEnabled(true);

			// Once this is done, create another bitmap from a copy of it
			BitmapDrawable cacheDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(view.getDrawingCache()));

			// Clean up the cache.
			view.setDrawingCacheEnabled(false);

			// Transform it into a Drawable using the Drawable utilities.
			drawable = Marker.boundCenter(cacheDrawable);
		} catch (Exception e) {
		}
		return drawable;
	}

	/*---------------------------------------------------------------------
	 * DEFAULT CUSTOM BALLOON SOURCE
	 *--------------------------------------------------------------------*/

	/**
	 * Creates a default balloon for an item anchor.
	 * 
	 * @param iconNameText
	 *            Title of the Item displayed on the balloon
	 * @param tapItem
	 *            current Itinerary anchor point
	 * @param rating routes rating
	 * @param imageBkgColor
	 *            Background color for the icon
	 * @param iconNameSubject
	 *            Subject (first char)
	 * @param projection map projection tool
	 * @param context caller's context
	 * @param showRating whether the rating is shown
	 * @return drawable with balloon indicating Location
	 */
	public static Drawable createBalloon(CharSequence iconNameText, GeoPoint tapItem,
			float rating, int imageBkgColor, String iconNameSubject,
			Projection projection, Context context, boolean showRating) {
		// Uses the layout without an arrow and the subjects typeface.
		return createBalloonWithLayout(iconNameText, tapItem, rating, imageBkgColor,
				iconNameSubject, projection, context,
				R.layout.custom_balloon_overlay_osm_no_arrow,
				FontManager.getMtripSubjectsTypeface(context), showRating);
	}

	/**
	 * Creates a balloon from the given layout for an item anchor.
	 * 
	 * @param iconNameText
	 *            Title of the Item displayed on the balloon
	 * @param tapItem
	 *            current Itinerary anchor point
	 * @param rating routes rating
	 * @param imageBkgColor
	 *            Background color for the icon
	 * @param iconNameSubject
	 *            Subject (first char)
	 * @param projection map projection tool
	 * @param context caller's context
	 * @param layout balloon layout resource
	 * @param iconNameTypeface typeface of the subject text
	 * @param showRating whether the rating is shown
	 * @return drawable with balloon indicating Location
	 */
	public static Drawable createBalloonWithLayout(CharSequence iconNameText,
			GeoPoint tapItem,
			float rating, int imageBkgColor, String iconNameSubject,
			Projection projection, Context context, int layout,
			Typeface iconNameTypeface, boolean showRating) {
		// Returns null on any failure, including a projection that cannot place the anchor.
		BitmapDrawable drawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// inflate the balloon layout
			View view = layoutInflater.inflate(layout, null);
			fillBalloonView(iconNameText, rating, imageBkgColor,
					iconNameSubject, iconNameTypeface, showRating, view);

			// check whether part of container view measures would get outside
			// the map
			View mainView = view.findViewById(R.id.mainViewBubble);
			final Point tapCoord = new Point();
			projection.toPixels(tapItem, tapCoord);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;
			// The first measure is only there to get mainView's width for the edge checks; the
			// view is measured again after the margins change.
			view.measure(
					View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec
					.getSize(view.getMeasuredHeight())
				);

			// calculate the shift for the view in order to keep it inside the
			// screen
			int arrowLeft = 0, arrowRight = 0;
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainView
			.getLayoutParams();
			int viewWidth = mainView.getMeasuredWidth();
			int halfViewWidth = viewWidth / 2;
			// Near the left edge, the bubble is pushed right by at most half its width minus
			// MAP_MARGIN. For example, width 200 and x 40 give min(160, 95) = 95.
			if (tapCoord.x < halfViewWidth) {
				arrowLeft = Math.min(viewWidth - tapCoord.x, halfViewWidth
						- MAP_MARGIN);
				params.setMargins(arrowLeft, 0, 0, 0);
				mainView.setLayoutParams(params);
			} else if (tapCoord.x + halfViewWidth > displayWidth) {
				arrowRight =
					Math.min((tapCoord.x + halfViewWidth - displayWidth)
							+ Math.max(displayWidth - tapCoord.x, MAP_MARGIN),
							halfViewWidth - MAP_MARGIN);
			}
			if (arrowLeft > 0 || arrowRight > 0) {
				params.setMargins(arrowLeft, 0, arrowRight, 0);
				mainView.setLayoutParams(params);
			}

			// Measure again so the new margins are part of the captured bitmap.
			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			// Use the getDrawingCache method to get the Bitmap value from the
			// current view.
			view.setDrawingCacheEnabled(true);

			// Once this is done, create another bitmap from the Drawable cache.
			BitmapDrawable cacheDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(view.getDrawingCache()));

			// Clean up the cache.
			view.setDrawingCacheEnabled(false);

			// Translate the view in this format to a Drawable using the
			// Drawable utilities and return it
			drawable = Marker.boundCenter(new BitmapDrawable(context.getResources(), GeoUtils.toBitmap(cacheDrawable)));
		} catch (Exception e) {
		}
		return drawable;
	}

	/** Fills a balloon view with its title, subject icon and rating. */
	public static void fillBalloonView(CharSequence iconNameText,
			float rating,  int imageBkgColor, String iconNameSubject,
			Typeface iconNameTypeface, boolean showRating, View view) {

		// change the icon color
		BallonsubjectBkgLL iconBkg = (BallonsubjectBkgLL) view.findViewById(R.id.iconSubject1BkgLL);
		iconBkg.setBackgroundColor(imageBkgColor);

		// modify the icon first index string
		TextView iconText = (TextView) view.findViewById(R.id.iconSubject1ITV);
		iconText.setTypeface(iconNameTypeface);
		iconText.setText(iconNameSubject);

		// modify the Icon title
		TextView title = (TextView) view.findViewById(R.id.balloon_item_title);
		title.setText(iconNameText);

		// rating bar
		RatingTextView ratingBar = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
		// make invisible when no rating is shown
		if (!showRating || (ratingBar == null)) {
			if (ratingBar != null) {
				ratingBar.setVisibility(View.INVISIBLE);
			}
		} else {
			ratingBar.setRating(rating, true);
		}
	}

	/**
	 * Same as createBalloon but uses the arrow layout and the main typeface.
	 */
	public static Drawable createArrowBalloon(CharSequence iconNameText,
			GeoPoint tapItem, float rating, int imageBkgColor,
			String iconNameSubject, Projection projection, Context context, boolean showRating) {
		return createBalloonWithLayout(iconNameText, tapItem, rating, imageBkgColor,
				iconNameSubject, projection, context,
				R.layout.custom_balloon_overlay_osm,
				FontManager.getMtripTypeface(context), showRating);
	}

	/**
	 * The picture balloon uses the same edge shifting as createBalloonWithLayout; a null bitmap or
	 * any failure ends with a null result.
	 */
	public static Drawable createPictureBalloon(RouteNode tapItem, Projection projection, Context context, Bitmap bitmap) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// inflate the picture balloon layout
			View view = layoutInflater.inflate(R.layout.custom_balloon_overlay_osm_picture, null);
			((ImageView) view.findViewById(R.id.pictureIV)).setBackgroundDrawable(new BitmapDrawable(bitmap));

			// check whether part of container view measures would get outside
			// the map
			View mainView = view.findViewById(R.id.mainViewBubble);
			final Point tapCoord = new Point();
			projection.toPixels(tapItem, tapCoord);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;
			view.measure(
					View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec
					.getSize(view.getMeasuredHeight())
				);

			// calculate the shift for the view in order to keep it inside the
			// screen
			int arrowLeft = 0, arrowRight = 0;
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainView
			.getLayoutParams();
			int viewWidth = mainView.getMeasuredWidth();
			int halfViewWidth = viewWidth / 2;
			if (tapCoord.x < halfViewWidth) {
				arrowLeft = Math.min(viewWidth - tapCoord.x, halfViewWidth
						- MAP_MARGIN);
				params.setMargins(arrowLeft, 0, 0, 0);
				mainView.setLayoutParams(params);
			} else if (tapCoord.x + halfViewWidth > displayWidth) {
				arrowRight =
					Math.min((tapCoord.x + halfViewWidth - displayWidth)
							+ Math.max(displayWidth - tapCoord.x, MAP_MARGIN),
							halfViewWidth - MAP_MARGIN);
			}
			if (arrowLeft > 0 || arrowRight > 0) {
				params.setMargins(arrowLeft, 0, arrowRight, 0);
				mainView.setLayoutParams(params);
			}

			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			// Use the getDrawingCache method to get the Bitmap value from the
			// current view.
			view.setDrawingCacheEnabled(true);

			// Once this is done, create another bitmap from the Drawable cache.
			BitmapDrawable cacheDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(view.getDrawingCache()));

			// Clean up the cache.
			view.setDrawingCacheEnabled(false);

			// Translate the view in this format to a Drawable using the
			// Drawable utilities and return it
			drawable = Marker.boundCenter(new BitmapDrawable(context.getResources(), GeoUtils.toBitmap(cacheDrawable)));
		} catch (Exception e) {
		}
		return drawable;
	}
	
	/**
	 * Creates a semi-transparent balloon showing a city area name.
	 * 
	 * @param cityName title shown on the balloon
	 * @param tapItem anchor point of the balloon
	 * @param projection map projection tool
	 * @param context caller's context
	 * @return drawable with the balloon, or null on failure
	 */
	public static Drawable createCityAreaBalloon(CharSequence cityName, GeoPoint tapItem, Projection projection, Context context) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// inflate the city area balloon layout
			View view = layoutInflater.inflate(R.layout.custom_balloon_overlay_osm_city_area, null);

			// set the title
			TextView title = (TextView) view.findViewById(R.id.balloon_item_title);
			title.setText(cityName);
			
			View mainView = view.findViewById(R.id.mainViewBubble);
			// setAlpha is available from API level 11
	        int sdkVersionCode = Build.VERSION.SDK_INT;
			// On API levels below 11, setAlpha is skipped and the balloon is drawn opaque.
			if (sdkVersionCode >= 11) {
				try {
					// Alpha is set before capture so the transparency ends up in the cached
					// bitmap.
					mainView.setAlpha(0.7f);
				} catch (Exception e) {
					//do nothing if failed to set alpha
				}
			}

			// check whether part of container view measures would get outside
			// the map
			final Point tapCoord = new Point();
			projection.toPixels(tapItem, tapCoord);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;
			view.measure(
					View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight())
				);

			// calculate the shift for the view in order to keep it inside the
			// screen
			int arrowLeft = 0, arrowRight = 0;
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			int viewWidth = mainView.getMeasuredWidth();
			int halfViewWidth = viewWidth / 2;
			if (tapCoord.x < halfViewWidth) {
				arrowLeft = Math.min(viewWidth - tapCoord.x, halfViewWidth - MAP_MARGIN);
				params.setMargins(arrowLeft, 0, 0, 0);
				mainView.setLayoutParams(params);
			} else if (tapCoord.x + halfViewWidth > displayWidth) {
				arrowRight =
					Math.min((tapCoord.x + halfViewWidth - displayWidth)
							+ Math.max(displayWidth - tapCoord.x, MAP_MARGIN),
							halfViewWidth - MAP_MARGIN);
			}
			if (arrowLeft > 0 || arrowRight > 0) {
				params.setMargins(arrowLeft, 0, arrowRight, 0);
				mainView.setLayoutParams(params);
			}

			view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			// Use the getDrawingCache method to get the Bitmap value from the
			// current view.
			view.setDrawingCacheEnabled(true);

			// Once this is done, create another bitmap from the Drawable cache.
			BitmapDrawable cacheDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(view.getDrawingCache()));

			// Clean up the cache.
			view.setDrawingCacheEnabled(false);

			// Translate the view in this format to a Drawable using the
			// Drawable utilities and return it
			drawable = Marker.boundCenter(new BitmapDrawable(context.getResources(), GeoUtils.toBitmap(cacheDrawable)));
		} catch (Exception e) {
		}
		return drawable;
	}

}
