/*
 * Mapsforge map view that wraps PointOfInterest values in RouteNode markers and stacks them in
 * overlay layers: polyline, route markers, selected markers, location pointer, routing marker, the
 * balloon and, in offline mode, city-area items. Marker icons come from getIconDrawable, cached
 * per category, and RouteOverlayItem and the balloon items built here report taps to the
 * ItemListener given to setListener. refreshOverlays, run from onSizeChanged and resume, re-adds
 * missing layers, moves the balloon layer last and reloads markers, either at once through tripDao
 * or in the loadTrips AsyncTask, as the SHOW_FAVORITE preference decides. Most methods change a
 * layer's items and then redraw through getOverlayController(). Methods that use routeLayer,
 * selectedLayer or polylineLayer without a null check must run before destroyMapView, which nulls
 * those layers.
 */
package com.velbevik.osm.views.markers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.velbevik.data.StoragePaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.ItemState;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.osm.views.overlay.DrawableItem;
import com.velbevik.osm.views.overlay.DrawableItemBase;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.osm.views.overlay.LocationOverlay;
import com.velbevik.osm.views.overlay.MarkerOverlay;
import com.velbevik.osm.views.overlay.PaintedDrawableItem;
import com.velbevik.osm.views.overlay.PolylineLayer;
import com.velbevik.osm.views.overlay.MultiPolylineLayer;
import com.velbevik.osm.views.overlay.SingleItemOverlay;
import com.velbevik.osm.views.overlay.ZoomRangeItemOverlay;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.MapViewPosition;

/**
 * Map view holding the route, selection, balloon, polyline, location and routing-marker layers.
 * After destroyMapView() most fields are null, and destroyed guards getIconDrawable, redraw() and the item tap.
 */
public abstract class RouteMapView extends MapView implements com.velbevik.map.MapController {

	/**
	 * Source of names, colours, subjects, bounding boxes and marker lists; set once by the
	 * constructor.
	 */
	protected final TripDao tripDao;
	

    /**
     * Region last passed to showRegion; navigateToItem reads its gridY as the zoom level, and
     * destroyMapView clears it.
     */
    protected MapRegion route;
	/**
	 * Receives item taps and is also read by RouteOverlayItem; it is null until setListener runs
	 * and again after destroyMapView, and each tap handler checks for that.
	 */
	protected ItemListener listener;
	
	private String cityName;
	/**
	 * City-area items; refreshOverlays fills them only in offline mode and only while the layer is
	 * empty, and showRegion sets the zoom range in which they show.
	 */
	final ZoomRangeItemOverlay infoLayer = new ZoomRangeItemOverlay();
	/**
	 * Built lazily by showRoutingMarker and dropped by clearRoutingMarker; it joins the overlay
	 * list only while routingEnabled is true.
	 */
	private MarkerOverlay routingMarker;
	/**
	 * Built through the overridable createRouteLayer during field initialisation.
	 */
	protected ItemOverlay routeLayer = createRouteLayer();
	/**
	 * Holds the start, end and current-route markers; setCurrentBitmapRoute empties it and leaves
	 * only its own marker.
	 */
	protected ItemOverlay selectedLayer = new ItemOverlay(-1);
	/**
	 * Last markers built by setStartEndPoints; the load task's post-execute step re-appends them
	 * to the selected layer.
	 */
	protected RouteOverlayItem startMarker, endMarker;
	/**
	 * Created once by enableMyLocation; reportLocation feeds it fixes and
	 * setCurrentBitmapRouteLocation turns it.
	 */
	private LocationOverlay locationOverlay;
	
	private RouteOverlayItem routeItem;
	private PointOfInterest currentRoute;
	/**
	 * Marker load in flight; loadTrips and pause cancel it before starting a new one or pausing.
	 */
	AsyncTask<Void, Void, Boolean> currentTask;
	
	/**
	 * Holds the open balloon; setBalloonItem and refreshOverlays keep it at the end of the overlay
	 * list.
	 */
	SingleItemOverlay balloonLayer = new SingleItemOverlay();
	/**
	 * Holds one polyline item at a time; showPolyline and showRoutesWithBounds clear it before
	 * adding theirs.
	 */
	org.mapsforge.android.maps.overlay.ListOverlay polylineLayer = new org.mapsforge.android.maps.overlay.ListOverlay();
    /**
     * Marker drawables keyed by category only; see getIconDrawable.
     */
    SparseArray<Drawable> iconCache = new SparseArray<>();
    
    /**
     * gpsEnabled and routingEnabled decide whether refreshOverlays and reportLocation add the
     * location and routing layers.
     */
    boolean gpsEnabled = false;
    boolean routingEnabled = false;
    /**
     * Set first in destroyMapView; read by redraw, getIconDrawable, isLoadCancelled and
     * RouteOverlayItem taps.
     */
    boolean destroyed = false;
    
    /**
     * Built by a field initialiser, which runs after super(context), so getContext() already
     * returns the context here.
     */
    AppPreferences prefs = AppPreferences.getInstance(getContext());
    
    /**
     * The layers and prefs exist before this body runs; the map file is set last, through
     * loadSavedRoute.
     */
    public RouteMapView(Context context, TripDao tripDao) {
    	super(context);
        setClickable(true);
        enableZoomGestures();
		this.tripDao = tripDao;
		cityName = context.getString(R.string.City_Center);
		// The guide's map file: its area and start position place every offline map (initOverlays).
		loadSavedRoute();
	}

    /**
     * Factory hook for the route layer; it runs from a field initialiser, before any subclass
     * constructor code, so an override must not rely on subclass fields.
     */
    protected ItemOverlay createRouteLayer() {
    	return new ItemOverlay(-1);
    }
	
	/**
	 * Builds a preference key, lower-cased in the default locale; for example, id 12 gives
	 * conf_subject_12.
	 */
	public static String confSubjectKey(int id) {
		StringBuilder sb = new StringBuilder("CONF_SUBJECT_");
		sb.append(id);
		return sb.toString().toLowerCase(Locale.getDefault());
	}
	

	/**
	 * Builds the pointer overlay only on the first call; later calls just set gpsEnabled again.
	 * The overlay is not added to the overlays here; refreshOverlays and reportLocation add it.
	 */
	@Override
	public final void enableMyLocation() {
		gpsEnabled = true;

		if (gpsEnabled) {
			if (locationOverlay == null) {
				Context context = getContext();

				Drawable pointer = getResources().getDrawable(R.drawable.position_gps);

				int w = pointer.getIntrinsicWidth();
				int h = pointer.getIntrinsicHeight();

				// Bounds centred on the origin put the middle of the pointer on the fix; for
				// example, a 40 by 40 image gets -20, -20, 20, 20.
				pointer.setBounds(-w/2, -h/2, w/2, h/2);
				locationOverlay = new LocationOverlay(context, this, pointer);
				locationOverlay.enable();
			}
		}
	}

	/**
	 * Inflates the marker layout once and turns it into a drawable; the MarkerOverlay is added to
	 * the overlays by refreshOverlays or updateRoutingLocation, not here.
	 */
	public final void showRoutingMarker() {
		routingEnabled = true;
		if (routingMarker == null) {
			View view = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.user_routing_marker_vector_layout, null);

			StringUtils.reserved();
			getContext();

			// boundCenter sets the drawable's bounds so that its centre sits on the marker
			// position.
			BitmapDrawable drawable = org.mapsforge.android.maps.overlay.Marker.boundCenter(GeoUtils.viewToDrawable(getContext(), view));
			
			routingMarker = new MarkerOverlay(this, drawable);
		}
	}
	
	/**
	 * Points the view at the database path that StoragePaths gives for AppConfig.getAppName().
	 */
	final public void loadSavedRoute() {
		Context context = getContext();
		StoragePaths paths = StoragePaths.getInstance(context);
		AppConfig.getInstance(context);
		String path = paths.getDatabaseV3Path(AppConfig.getAppName());
		setMapFile(new File(path));
	}


	/**
	 * A null start or end leaves that marker as it was. Each new marker is removed and then
	 * appended to the selected layer, the layer is added to the overlays if missing, and the
	 * overlays are redrawn.
	 */
	final public void setStartEndPoints(PointOfInterest start,
			PointOfInterest end) {
		List items;
		
		if (start != null) {
			startMarker = createRouteItem(new RouteNode(start));
			items = selectedLayer.getItems();			
			// Removing before adding keeps an item that equals the marker from being listed twice.
			items.remove(startMarker);
			items.add(startMarker);
		}

		if (end != null) {
			endMarker = createRouteItem(new RouteNode(end));
			items = selectedLayer.getItems();			
			items.remove(endMarker);
			items.add(endMarker);
		}
		
		List<org.mapsforge.android.maps.overlay.Overlay> layers = super.getOverlays();
		if (!layers.contains(selectedLayer)) {
			layers.add(selectedLayer);
		}

		getOverlayController().redrawOverlays();
	}

    /**
     * Overridable marker factory used by setStartEndPoints and setCurrentRoute; showRoute and
     * setCurrentBitmapRoute build RouteOverlayItem directly.
     */
    public RouteOverlayItem createRouteItem(RouteNode item) {
    	return new RouteOverlayItem(this, item);
    }

    /**
     * Puts a single marker for the item in the route layer and passes getMaxZoomLevel() - 2 to getMapViewPosition().setZoomLevel, e.g. 18
     * gives 16. A null or invalid item, or any exception, returns false.
     */
    public boolean showRoute(PointOfInterest item) {
    	boolean ok = false;
    	
		if (item != null && item.isValid()) {
			try {
				RouteNode routeItem = new RouteNode(item);
				
				RouteOverlayItem it = new RouteOverlayItem(this, routeItem);

				// The route layer is emptied so that only this marker remains, while the focus is
				// set on the selected layer.
				List items = routeLayer.getItems();
				items.clear();
				items.add(it);
				selectedLayer.setFocusItem(it);

				List<org.mapsforge.android.maps.overlay.Overlay> layers = getOverlays();
				// Remove and re-add moves the selected layer to the end of the overlay list
				// without a second entry.
				layers.remove(selectedLayer);
				layers.add(selectedLayer);

				// The balloon opens at once, drawn by createBalloonItem.
				setBalloonItem(createBalloonItem(routeItem));

            	getMapViewPosition().setZoomLevel((byte)(getMaxZoomLevel() - 2));
				getMapViewPosition().centerOn(item);
            	
            	ok = true;
			} catch (Exception e) {
            	ok = false;
            }
			
		}
        
    	return ok;
    }

	/**
	 * Replaces the balloon, where a null item closes it, then moves balloonLayer to the end of the
	 * overlays and redraws.
	 */
	final public void setBalloonItem(DrawableItemBase item) {
		if (balloonLayer != null) {
			balloonLayer.setItem(item);
		}

		List<org.mapsforge.android.maps.overlay.Overlay> items = getOverlays();
		items.remove(balloonLayer);
		items.add(balloonLayer);
		
		getOverlayController().redrawOverlays();
	}
    
	/**
	 * Balloon for a route node. Category 900000 uses the no-arrow layout with the app typeface,
	 * and every other category uses the plain balloon. A tap marks the node DETAILS and passes it
	 * to onItemAction.
	 */
	protected DrawableItemBase<RouteNode> createBalloonItem(RouteNode item) {
		return new DrawableItemBase(item) {

			@Override
			public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint item) {
				// The parameter is the node being drawn and shadows the item field, so it is cast
				// to reach the RouteNode fields.
				RouteNode routeItem = (RouteNode) item;
            	
            	Drawable balloon;
            	if (routeItem.category == 900000) {
            		balloon = BalloonFactory.createBalloonWithLayout(tripDao.getTranslatedAttractionName(routeItem.nodeId), 
                		routeItem, 
                		routeItem.bearing, 
                		routeItem.sequence, 
                		routeItem.address, 
                		getProjection(), 
                		getContext(),
                		R.layout.custom_balloon_overlay_osm_no_arrow,
                		FontManager.getMtripTypeface(getContext()),
                		routeItem.visited);
            		
            	} else {
                    balloon = BalloonFactory.createBalloon(tripDao.getTranslatedAttractionName(routeItem.nodeId), 
                		routeItem, 
                		routeItem.bearing, 
                		routeItem.sequence, 
                		routeItem.address, 
                		getProjection(), 
                		getContext(),
                		routeItem.visited);
            	}
                return balloon;
			}

			@Override
			public final boolean onTap() {
				
				// Here item is the base class's field; the tap is consumed even when there is no
				// listener.
				if (listener != null && item != null) {
					((RouteNode) item).sortIndex = ItemState.DETAILS;
					listener.onItemAction((RouteNode) item);
				}
				return true;
			}

        };
	}

    
	/**
	 * Layers that are null, as after destroyMapView(), are skipped.
	 */
	public void clearSelection() {
		if (selectedLayer != null) {
			selectedLayer.setFocusItem((DrawableItem) null);
		}
		
		if (routeLayer != null) {
			routeLayer.setFocusItem((DrawableItem) null);	
		}
		
		if (balloonLayer != null) {
			balloonLayer.setItem(null);
		}
		
    	getOverlayController().redrawOverlays();
    }
	
	/**
	 * Works like showRoute but uses a picture balloon: the selected layer, not the route layer, is
	 * emptied and given the one marker, and the zoom is not changed. A null item or bitmap, or any
	 * exception, returns false.
	 */
	public boolean setCurrentBitmapRoute(PointOfInterest item, final Bitmap bitmap) {
		boolean ok = false;

			if (item != null && bitmap != null) {
				try {
					RouteNode routeItem = new RouteNode(item);

					// Anonymous marker whose tap opens the picture balloon through onBalloonOpen
					// instead of the coupon balloon that RouteOverlayItem opens.
					RouteOverlayItem it = new RouteOverlayItem(this, routeItem) {

						@Override
						public boolean isTappable() {
							// Inside this class, item is the marker's RouteNode field, which
							// shadows the method's PointOfInterest parameter; the call has the
							// side effect of opening the balloon and returns true.
							if (listener != null && item != null) {
								item.sortIndex = ItemState.BALLOON;
								listener.onBalloonOpen(
									this, 
									item, 
									createBitmapBalloon(item, bitmap));
							}
							return true;
						}
					};

					List items = selectedLayer.getItems();
					items.clear();
					items.add(it);
					selectedLayer.setFocusItem(it);

					List<org.mapsforge.android.maps.overlay.Overlay> layers = getOverlays();
					layers.remove(selectedLayer);
					layers.add(selectedLayer);

					setBalloonItem(createBitmapBalloon(routeItem, bitmap));

					getMapViewPosition().centerOn(item);

					ok = true;
				} catch (Exception e) {
					ok = false;
				}
			}

		return ok;
	}
	
	/**
	 * Picture balloon that draws the bitmap for the node; a tap marks the node DETAILS and reports
	 * onItemAction, as createBalloonItem's does.
	 */
	final protected DrawableItemBase<RouteNode> createBitmapBalloon(RouteNode item, final Bitmap bitmap) {
		return new DrawableItemBase(item) {
            
			@Override
			public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint item) {
				return BalloonFactory.createPictureBalloon((RouteNode) item, getProjection(), getContext(), bitmap);
			}

			@Override
			public final boolean onTap() {
				if (listener != null && item != null) {
					((RouteNode) item).sortIndex = ItemState.DETAILS;
					listener.onItemAction((RouteNode) item);
				}
				return true;
			}
		};
	}


	/**
	 * setHeading forwards here; the bearing turns the location pointer.
	 */
	public final void setCurrentBitmapRouteLocation(float bearing) {

		// The pointer turns only while GPS is on and the last fix passes the getMapViewPosition().getBoundingBox().contains check.
		if (gpsEnabled && locationOverlay != null && getMapViewPosition().getBoundingBox().contains(locationOverlay.getLastLocation())) {
			locationOverlay.setHeading(bearing);
			getOverlayController().redrawOverlays();
		}
	}

	/**
	 * Icons are cached by category alone, so the first call for a category fixes its sequence and
	 * address text. Category 0 or below, or a destroyed view, returns null; that check also runs
	 * before iconCache, which destroyMapView() sets to null.
	 */
	public final Drawable getIconDrawable(int category, int sequence, String address) {
		Drawable drawable = null;
		if (category > 0 && !destroyed) {
			drawable = iconCache.get(category);
			if (drawable == null) {
				// Categories 900000 and 900002 get a marker coloured by their subject, and 900002
				// shows "!" instead of the address.
				if (category == 900000 || category == 900002) {
					
					drawable = BalloonFactory.createMarkerDrawable(
							tripDao.getSubjectColor(category), 
							(category == 900002) ? "!" : address,
							getContext(), 
							FontManager.getMtripTypeface(getContext()));
					
				} else {
					// Every other positive category gets a marker with the sequence number and
					// address and no typeface.
					drawable = BalloonFactory.createMarkerDrawable(
							sequence, 
							address, 
							getContext(),
							null);
				}
				// For example, category 5 first requested with sequence 1 is cached, so a later
				// call for category 5 with sequence 2 still returns the sequence-1 drawable.
				iconCache.put(category, drawable);
			}
		}
		return drawable;
	}

	final public void setListener(ItemListener listener) {
		this.listener = listener;
	}


	final public MapRegion getRoute() {
		return route;
	}

	/**
	 * Each size change re-runs refreshOverlays with isRefresh false, which also reloads the
	 * markers.
	 */
	@Override
	protected synchronized void onSizeChanged(int width, int height,
			int oldwidth, int oldheight) {
		super.onSizeChanged(width, height, oldwidth, oldheight);
		
		refreshOverlays(false);
	}

	@Override
	public void showRegion(MapRegion route, boolean zoomToRoute, boolean update) {
		this.route = route;
		if (route != null) {
			org.pellatec.track.GeoPoint centerPoint = route.getCenter();
			setCenterLatitude((float) centerPoint.latitude);
			setCenterLongitude((float) centerPoint.longitude);

			// Reached when the region is visible, or in online mode for any region.
			if (route.isVisible || !TripSettings.getInstance(tripDao).isOfflineMode) {
				// Route bounds widened by the configured margins
				double north = (route.latMax + DebugFlags.weights[1]);
				double south = (route.latMin - DebugFlags.weights[3]);
				double east = (route.lonMax + DebugFlags.weights[2]);
				double west = (route.lonMin - DebugFlags.weights[0]);
				setCenterLimits(north, south, east, west);

				org.mapsforge.android.maps.MapController controller = getController();
				
				// In online mode the zoom is the region's gridX; in offline mode, which here means
				// a visible region, the zoom is 6.
				if (!TripSettings.getInstance(tripDao).isOfflineMode) {
					controller.setZoom((byte) (route.gridX));
				} else {
					controller.setZoom((byte) (6));
				}
			}
			
			if (TripSettings.getInstance(tripDao).isOfflineMode) {
				if (route.isVisible) {
					// For example, gridX 12 shows the city-area items from zoom 12 to 14.
					infoLayer.setZoomRange(route.gridX, route.gridX + 2);
				} else {
					// A region that is not visible falls back to the range of
					// tripDao.getBoundingBox(false, false).
					MapRegion bounds = tripDao.getBoundingBox(false, false);
					infoLayer.setZoomRange(bounds.gridX, bounds.gridX + 2);
				}
			}

			if (zoomToRoute && TripSettings.getInstance(tripDao).isOfflineMode)
			{
				// Applies only offline: element 0 of the result sets the zoom, while the centre
				// stays the region's own centre point.
				double[] zoomAndCenter = GeoUtils.computeZoomAndCenter(this, 
						route.latMin, 
						route.latMax, 
						route.lonMin, 
						route.lonMax);

				getMapViewPosition().setZoomLevel((byte)zoomAndCenter[0]);
				getMapViewPosition().setCenter(centerPoint.latitude, centerPoint.longitude);
			}

			if (update) {
				redraw();
			}
		}
	}

	/**
	 * Without a location overlay, which only exists once enableMyLocation has run, fixes are
	 * dropped. While GPS is on and routing is off, the overlay is moved to the end of the list;
	 * the fix is passed on in both cases.
	 */
	@Override
	public final void reportLocation(Location location) {
		if (locationOverlay != null) {
			if (gpsEnabled && !routingEnabled) {
				List<org.mapsforge.android.maps.overlay.Overlay> items = getOverlays();
				items.remove(locationOverlay);
				items.add(locationOverlay);
			}
			
			locationOverlay.updateLocation(location);
		}
	}

	/**
	 * The flag is set first, then the library teardown runs; each layer is emptied before it is
	 * nulled, so anything still holding a layer reference sees no items.
	 */
	@Override
	public void destroyMapView() {
		destroyed = true;
		
        super.destroyMapView();

		
		prefs = null;
		currentRoute = null;
		if (iconCache != null) {
			iconCache.clear();
		}
		iconCache = null;
		
		if (polylineLayer != null) {
			polylineLayer.getOverlayItems().clear();
		}
		polylineLayer = null;
		
		if (routeLayer != null) {
			routeLayer.getItems().clear();
		}
		routeLayer = null;
		
		if (selectedLayer != null) {
			selectedLayer.getItems().clear();
		}
		selectedLayer = null;
		
		// infoLayer is final, so it is only emptied and never nulled.
		infoLayer.getItems().clear();
		listener = null;
		
		if (balloonLayer != null) {
			balloonLayer.clear();
		}
		balloonLayer = null;
		locationOverlay = null;
		routingMarker = null;

		startMarker = null;
		endMarker = null;
		routeItem = null;
		route = null;

		cityName = null;
	}


	@Override
	public final void redraw() {
		if (!destroyed) {
			super.redraw();
		}
	}

	@Override
	public boolean onTap(MotionEvent event) {
		boolean handled;
		
		// The balloon gets the event first. When neither the balloon nor super.onTap handles it, the
		// selection is cleared.
		if (balloonLayer != null && balloonLayer.onTap(event, this)) {
			handled = true;	
		} else {
			handled = super.onTap(event);
			if (!handled) {
				clearSelection();
			}
		}
		
		return handled;
	}

	/**
	 * refreshOverlays(true) re-adds the layers and reloads the markers after pause().
	 */
	@Override
	public final void resume() {
		refreshOverlays(true);
	}
	
   /**
    * Adds any missing layer in the order polyline, route, selected, location, routing marker, then
    * moves the balloon last. In offline mode it fills the info layer once and places it after the
    * balloon. Finally it reloads the markers according to SHOW_FAVORITE.
    */
   private void refreshOverlays(boolean isRefresh) {
		List<org.mapsforge.android.maps.overlay.Overlay> items = super.getOverlays();
		
        if (polylineLayer != null && !items.contains(polylineLayer)) {
			items.add(polylineLayer);
		}

		if (!items.contains(routeLayer)) {
        	items.add(routeLayer);
        }
		
		if (!items.contains(selectedLayer)) {
        	items.add(selectedLayer);
        }
		
		if (gpsEnabled && locationOverlay!= null && !items.contains(locationOverlay)) {
			items.add(locationOverlay);
        }
		
		if (routingEnabled && routingMarker != null && !items.contains(routingMarker)) {
			items.add(routingMarker);
        }
		
		// Removing and then adding moves the balloon to the end of the list, so it is drawn after
		// the markers.
		if (balloonLayer != null) {
			items.remove(balloonLayer);
        	items.add(balloonLayer);
        }
		
		if (TripSettings.getInstance(tripDao).isOfflineMode)
        {
			List areas = infoLayer.getItems();
			// Only an empty info layer is loaded, so city areas are read once per view.
			if (areas.isEmpty()) {
				tripDao.loadCityBoundingBoxes(areas, this);
				
				items = getOverlays();
				items.remove(infoLayer);
				items.add(infoLayer);
			}
		}

		// When SHOW_FAVORITE is true, attraction markers load at once; when it is false, the
		// default, the background subject load starts.
		boolean isFavorite = prefs.getBoolean("SHOW_FAVORITE", false);
		setRoutesVisible(isFavorite, isRefresh);
	}

	/**
	 * When visible is true, the route layer's items are replaced with
	 * tripDao.loadAttractionMarkers on the calling thread; when it is false, the work goes to
	 * loadTrips.
	 */
	public void setRoutesVisible(boolean visible, boolean isRefresh) {
		if (visible) {
			List items = routeLayer.getItems();
	    	items.clear();
			getMapViewPosition().getBoundingBox();
			tripDao.loadAttractionMarkers(items, this);
	    	getOverlayController().redrawOverlays();
		} else {
			loadTrips();
		}
	}

	protected synchronized void loadTrips() {
		if (currentTask != null) {
			// cancel(true) interrupts the worker thread, which isLoadCancelled then reports.
			currentTask.cancel(true);
			currentTask = null;
		}
		
		// The background part gathers markers for the shown subjects and swaps them into
		// routeLayer; this method shares its lock with pause, which cancels the same task.
		currentTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			// Loads the markers of every subject shown on the map into the route layer.
			private Boolean loadInBackground() {
				try {
					// Markers are gathered in a separate list and installed with one setItems
					// call, so the layer never holds a partly filled list.
					List items = Collections.synchronizedList(new ArrayList());

					Cursor cursor = null;
					try {
						cursor = tripDao.getMapSubjects();
						
						MapViewPosition controller = getMapViewPosition();
						
						while (cursor != null && cursor.moveToNext()) {
							
							// Checked for each row: with getMaxZoomLevel() at 18, values of 15 and below give
							// true.
							boolean showWholeCity = controller.getZoomLevel() < (getMaxZoomLevel() - 2);
							
							// ZIDMTRIP gives the subject code and ZSHOW_ON_MAP equal to 1 marks a
							// subject as shown; only those rows load attractions, using the
							// current bounding box.
							int subjectCode = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
				
							boolean isSelected = cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1;
							if (isSelected) {
								tripDao.loadNearbyAttractions(controller.getBoundingBox(), 
									subjectCode, 
									items,
									showWholeCity,
									RouteMapView.this);
								
							}
						}

						// Reached only when every row was read without an exception; otherwise
						// routeLayer keeps its old items.
						routeLayer.setItems(items);
					} catch (Exception e) {
					} finally {
						// The cursor is closed on every path, including exceptions.
						if (cursor != null) {
							cursor.close();
						}
					}
				} catch (Exception e) {
				}

				return false;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return loadInBackground();
			}

			@Override
			protected final void onPostExecute(Boolean result) {
				// Start and end markers are re-appended so they stay last in the selected layer,
				// unless the task was cancelled or isDestroyed() is true.
				if (result && !isCancelled()) {
					if (!RouteMapView.this.isDestroyed()) {
						
						List items = selectedLayer.getItems();
						
						if (startMarker != null) {
							items.remove(startMarker);
							items.add(startMarker);
						}
						
						if (endMarker != null) {
							items.remove(endMarker);
							items.add(endMarker);
						}
						
						getOverlayController().redrawOverlays();
					}
				}
			}
		};

		// AsyncTask runs doInBackground on a worker thread and onPostExecute on the UI thread.
		currentTask.execute();
	}

	/**
	 * Item for a city area: onNavigateTap navigates to the area, while onTap only consumes the tap.
	 */
	public final PaintedDrawableItem createTapItem(RouteNode item) {
		return new PaintedDrawableItem(item) {

			@Override
			public Drawable getDrawable(org.mapsforge.core.model.GeoPoint item) {
				RouteNode routeItem = (RouteNode) item;
				return BalloonFactory.createCityAreaBalloon(routeItem.name, 
                		routeItem, 
                		getProjection(), 
                		getContext());
			}

			@Override
			public boolean onNavigateTap() {
				
					navigateToItem((RouteNode) item);
				
            	return true;
			}
			
			@Override
			public final boolean onTap() {
				return true;
			}

		};
	}
	
	public final void navigateToItem(RouteNode item) {
		// Does nothing without a route, since route.gridY is passed to getMapViewPosition().setZoomLevel.
		if (item != null && tripDao != null && route != null) {

			org.pellatec.track.GeoPoint geoPoint = new org.pellatec.track.GeoPoint(item.getLatitude(), item.getLongitude());
			getMapViewPosition().centerOn(geoPoint);
			getMapViewPosition().setZoomLevel((byte) route.gridY);

			// Switches the main city or area using the inverse of item.selected and the node's
			// iconResId, then stores map mode 2 and resets the zoom, latitude and longitude in
			// AppPreferences.
			tripDao.setMainCityOrArea(!item.selected, item.iconResId);
			AppPreferences.setMapMode(2, -1, tripDao.context);
			AppPreferences.resetZoom(tripDao.context);
			AppPreferences.setLatitude(-1.0, 2, tripDao.context);
			AppPreferences.setLongitude(-1.0, 2, tripDao.context);
		}
	}

	/**
	 * Replaces the polyline layer's content with one line, adds the layer if missing and moves the
	 * route layer to the end of the list. The zoom limit of 17 set on routeLayer is lifted again
	 * by clearRoutingMarker.
	 */
	final public void showPolyline(ArrayList<org.pellatec.track.GeoPoint> routeLine, boolean isRefresh) {
		routeLayer.setZoomLimit(17);
		List<org.mapsforge.android.maps.overlay.OverlayItem> items = polylineLayer.getOverlayItems();		
		items.clear();
		org.mapsforge.android.maps.overlay.OverlayItem polyline = new PolylineLayer(routeLine, false);
		items.add(polyline);
		List<org.mapsforge.android.maps.overlay.Overlay> layers = getOverlays();
        if (polylineLayer != null && !layers.contains(polylineLayer)) {
			layers.add(polylineLayer);
		}
        
        // With isRefresh true the view is fitted to the line; the false passed on skips
        // updateRouteBounds' own redraw.
        if (isRefresh) {
			updateRouteBounds(false, routeLine);
		}
		
		refreshRouteLayer();
	}
	
	/**
	 * With isRefresh true, redraw() runs even when no points are given.
	 */
	public final void updateRouteBounds(boolean isRefresh, ArrayList<org.pellatec.track.GeoPoint> mapPoints) {
		try {
		// With null or empty points the view is left as it is. Element 0 of the result goes to
		// getMapViewPosition().setZoomLevel, and elements 1 and 2 form the new centre. Exceptions are ignored.
		if (mapPoints != null && mapPoints.size() > 0) {

			double[] zCenters = GeoUtils.computeZoomAndCenterForPoints(mapPoints, this);
			getMapViewPosition().setZoomLevel((byte)zCenters[0]);
			getMapViewPosition().setCenter(new org.pellatec.track.GeoPoint(zCenters[1], zCenters[2]));
		}
		
		if (isRefresh) {
			redraw();
		}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Moves routeLayer to the end of the overlay list, after the polyline layer, then redraws; if
	 * routeLayer is null it only redraws.
	 */
	public final void refreshRouteLayer() {
		if (routeLayer != null) {
			List<org.mapsforge.android.maps.overlay.Overlay> items = getOverlays();
			items.remove(routeLayer);
			items.add(routeLayer);
		}
		getOverlayController().redrawOverlays();
	}

	/**
	 * Undoes showRoutingMarker and showPolyline: lifts the route layer's zoom limit, drops the
	 * routing marker, and removes and empties the polyline layer. The next showRoutingMarker
	 * builds a new marker.
	 */
	public final void clearRoutingMarker() {
		routeLayer.setZoomLimit(-1);
		routingEnabled = false;
		List<org.mapsforge.android.maps.overlay.Overlay> items = getOverlays();
		items.remove(routingMarker);
		
		items.remove(polylineLayer);
		routingMarker = null;
		polylineLayer.getOverlayItems().clear();
		getOverlayController().redrawOverlays();
	}
	
	public final Location getCurrentLocation() {
		return locationOverlay != null ? locationOverlay.getLastLocation() : null;
	}

	/**
	 * Draws the lines without changing the zoom or centre.
	 */
	public void showRoutes(ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lines) {
		showRoutesWithBounds(lines, false);
	}

	/**
	 * Handles the polyline as showPolyline does, but with one MultiPolylineLayer for all lines and
	 * no zoom limit. With refresh true, the view is fitted to every line: element 0 of the result
	 * is the zoom, and elements 1 and 2 are the centre.
	 */
	public final void showRoutesWithBounds(ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lines, boolean refresh) {
		List<org.mapsforge.android.maps.overlay.OverlayItem> items = polylineLayer.getOverlayItems();		
		items.clear();
		
		org.mapsforge.android.maps.overlay.OverlayItem polyline = new MultiPolylineLayer(lines);
		items.add(polyline);
		
		List<org.mapsforge.android.maps.overlay.Overlay> layers = getOverlays();
        if (polylineLayer != null && !layers.contains(polylineLayer)) {
			layers.add(polylineLayer);
		}
        
        refreshRouteLayer();
        
        if (refresh) {
        	double[] zoomAndCenter = GeoUtils.computeZoomAndCenterForLists(lines, this);
        	getMapViewPosition().setZoomLevel((byte)zoomAndCenter[0]);
        	getMapViewPosition().setCenter(new org.pellatec.track.GeoPoint(zoomAndCenter[1], zoomAndCenter[2]));
        }
	}

	/**
	 * Fixes are dropped until showRoutingMarker has built the marker; while routing is on, the
	 * marker is moved to the end of the list before it is updated.
	 */
	public final void updateRoutingLocation(Location location) {
		if (routingMarker != null) {
			if (routingEnabled) {
				List<org.mapsforge.android.maps.overlay.Overlay> items = getOverlays();
				items.remove(routingMarker);
				items.add(routingMarker);
			}
			routingMarker.updateLocation(location);
		}
	}
	
	/**
	 * Balloon that RouteOverlayItem taps open. A "coupon" label in any case picks the coupon
	 * layout, category 900000 picks the arrow balloon, and any other node gets the standard layout
	 * with the subjects typeface. The label is tested first, so a coupon in category 900000 still
	 * gets the coupon layout.
	 */
	protected DrawableItemBase<RouteNode> createCouponBalloon(RouteNode item) {
		return new DrawableItemBase(item) {

            @Override
			public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint item) {
            	RouteNode routeItem = (RouteNode) item;
            	
            	Drawable balloon;
            	// Calling equalsIgnoreCase on the literal makes a null label simply fail the test.
            	if ("coupon".equalsIgnoreCase(routeItem.label)) {
            		balloon = BalloonFactory.createBalloonWithLayout(tripDao.getTranslatedAttractionName(routeItem.nodeId), 
                		routeItem, 
                		routeItem.bearing, 
                		routeItem.sequence, 
                		routeItem.address, 
                		getProjection(), 
                		getContext(),
                		R.layout.custom_balloon_overlay_osm_coupon,
                		FontManager.getMtripSubjectsTypeface(getContext()),
                		routeItem.visited);
            		
            	} else if (routeItem.category == 900000) {
            		balloon = BalloonFactory.createArrowBalloon(
            				tripDao.getTranslatedAttractionName(routeItem.nodeId), 
	                		routeItem, 
	                		routeItem.bearing, 
	                		routeItem.sequence, 
	                		routeItem.address, 
	                		getProjection(), 
	                		getContext(),
	                		routeItem.visited);
        			
        		} else {
                    balloon = BalloonFactory.createBalloonWithLayout(tripDao.getTranslatedAttractionName(routeItem.nodeId), 
                		routeItem, 
                		routeItem.bearing, 
                		routeItem.sequence, 
                		routeItem.address, 
                		getProjection(), 
                		getContext(),
                		R.layout.custom_balloon_overlay_osm,
                		FontManager.getMtripSubjectsTypeface(getContext()),
                		routeItem.visited);
            	}
                return balloon;
			}

			@Override
			public final boolean onTap() {
				if (listener != null && item != null) {
					((RouteNode) item).sortIndex = ItemState.DETAILS;
					listener.onItemAction((RouteNode) item);
				}
				return true;
			}

        };
	}
	
	/**
	 * Does nothing for a null item or when this view is an ItineraryMarkerLayer. Otherwise it
	 * records the point, appends its marker to the selected layer and moves that layer to the end
	 * of the overlays.
	 */
	public final void setCurrentRoute(PointOfInterest item) {
		if (item != null && !(this instanceof ItineraryMarkerLayer)) {
			currentRoute = item;
			routeItem = createRouteItem(new RouteNode(item));

			List items = selectedLayer.getItems();
			items.remove(routeItem);
			items.add(routeItem);

			List<org.mapsforge.android.maps.overlay.Overlay> layers = getOverlays();
			layers.remove(selectedLayer);
			layers.add(selectedLayer);

			getOverlayController().redrawOverlays();
		}
	}

	/**
	 * The two buttons zoom the map in and out by one level.
	 */
	public final void setZoomButtons(View zoomIn, View zoomOut) {
		if (zoomIn != null) {
			zoomIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The level is read when the button is clicked, so each click steps from the
					// current zoom.
					getMapViewPosition().setZoomLevel((byte) (getMapViewPosition().getZoomLevel() + 1));
				}
			});
		}
		if (zoomOut != null) {
			zoomOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMapViewPosition().setZoomLevel((byte) (getMapViewPosition().getZoomLevel() - 1));
				}
			});
		}
	}

	public final void setItemListener(ItemListener listener) {
		setListener(listener);
	}

	/**
	 * Closes the open balloon, if any.
	 */
	public final void closeBalloon() {
		if (balloonLayer != null) {
			balloonLayer.setItem(null);
		}
		getOverlayController().redrawOverlays();
	}

	@Override
	public final void centerOn(double latitude, double longitude) {
		getMapViewPosition().setCenter(latitude, longitude);
	}

	/**
	 * A null location is ignored; otherwise the centre and zoom change together in one
	 * MapPosition.
	 */
	@Override
	public final void centerOnLocation(Location location, int zoomLevel) {
		if (location != null) {
			getMapViewPosition().setMapPosition(new org.mapsforge.core.model.MapPosition(new org.mapsforge.core.model.GeoPoint(location.getLatitude(), location.getLongitude()),
					(byte) zoomLevel));
		}
	}

	@Override
	public final int getZoom() {
		return getMapViewPosition().getZoomLevel();
	}

	@Override
	public final int getZoomLevel() {
		return getMapViewPosition().getZoomLevel();
	}

	/**
	 * Turns the user's position pointer to the compass heading.
	 */
	public final void setHeading(float heading) {
		setCurrentBitmapRouteLocation(heading);
	}

	/**
	 * Only location is read: a non-null location recentres the map at the current zoom.
	 */
	@Override
	public final void reportLocationDetails(Location location, String label, int itemId, int itemIndex, String itemName) {
		if (location != null) {
			centerOn(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public void destroy() {
		destroyMapView();
	}

	/**
	 * Stops the marker load that may be running; resume() loads the layers again.
	 */
	@Override
	public synchronized void pause() {
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
	}

	@Override
	public final org.mapsforge.core.model.MapPosition getCenter() {
		return getMapViewPosition().getMapPosition();
	}

	/**
	 * True once the view is destroyed or the marker load running on this thread was cancelled.
	 */
	public final boolean isLoadCancelled() {
		return destroyed || Thread.currentThread().isInterrupted();
	}

	/**
	 * One Selection per view, shared by every caller of getSelection.
	 */
	private final Selection selection = new Selection();

	public final Selection getSelection() {
		return selection;
	}

	/**
	 * The point of interest the view is focused on.
	 */
	public final class Selection {
		private PointOfInterest selected;

		/**
		 * Focuses the view on the point: zooms to getMaxZoomLevel() - 2 and centres on it, as showRoute does.
		 */
		public void select(PointOfInterest poi) {
			selected = poi;
			if (poi != null) {
				getMapViewPosition().setZoomLevel((byte) (getMaxZoomLevel() - 2));
				getMapViewPosition().centerOn(poi);
			}
		}

		/**
		 * Forgets the stored point only; the map position stays where it is.
		 */
		public void clear() {
			selected = null;
		}

		public PointOfInterest get() {
			return selected;
		}
	}

	/**
	 * Centres and zooms the view so that every marker of the route layer is shown.
	 */
	public final void zoomToItems() {
		ArrayList<org.pellatec.track.GeoPoint> points = new ArrayList<org.pellatec.track.GeoPoint>();
		if (routeLayer != null) {
			List items = routeLayer.getItems();
			// Iteration holds the list's lock, as a Collections.synchronizedList such as the one
			// loadTrips passes to setItems requires.
			synchronized (items) {
				for (Object o : items) {
					org.mapsforge.core.model.GeoPoint p = ((DrawableItem) o).getItem();
					if (p != null) {
						points.add(new org.pellatec.track.GeoPoint(p.getLatitude(), p.getLongitude()));
					}
				}
			}
		}
		// An empty layer leaves the view unchanged, but because true is passed the map still
		// redraws.
		updateRouteBounds(true, points);
	}
 
}
