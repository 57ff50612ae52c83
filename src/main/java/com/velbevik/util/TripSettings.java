package com.velbevik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velbevik.dao.TripDao;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.Trip;
import com.velbevik.osm.geo.MapRegion;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Process-wide settings shared through getInstance. Calling configure again reloads them and
 * clears the per-trip state.
 */
public final class TripSettings {
    private static TripSettings instance;
    
	
    public final String lowerPrefix;
    public final String lowerSuffix;
 
    private TripSettings ( TripDao tripDao) {
    	// The field initializer has already filled replacements before this body runs, so it is
    	// never null here.
    	replacements.clear();
        replacements.put( "e", "èéêë");
        replacements.put( "a", "àáâãäå");
        replacements.put( "o", "òóôõöø");
        replacements.put( "i", "ìíîï");
        replacements.put( "u", "ùúûü");
        replacements.put( "y", "ÿ");
        replacements.put( "c", "ç");
        // builds an SQL expression around a column that lowercases it and strips the accents
        String array = "";
        // Each accented character adds one replace( to the prefix and one ",'x','y')" to the
        // suffix. countLevel must match the number of pairs or the parentheses will not balance.
        // With this table that is 26 nested calls, and lowerPrefix + "name" + lowerSuffix yields
        // replace(...lower(name),'è','e')...,'ç','c'). HashMap order does not matter because every
        // pair targets a different character.
        int countLevel = 0;
        for (String key: replacements.keySet()){
        	char[] c = replacements.get(key).toCharArray();
        	for(char dC: c){
        		array += ",'" + dC +"','"+key + "')";
        		countLevel ++;
        	}
        }
        String firstPart = "";
        for(int i=0; i< countLevel; i++){
        	firstPart += "replace(";
        }
        lowerPrefix= firstPart+"lower(";
        lowerSuffix = ")" + array;
		// Runs last. With a null tripDao, every flag keeps its Java default and only the SQL
		// affixes are set.
		configure(tripDao);
	} 
    public boolean isOfflineMode;
	public boolean imperialUnits;
	public boolean celsius;
	public int fbAppCode;
	public boolean facebookCaError;
	public boolean accessErrorFlag;
	public boolean mtripPackage;
	public boolean accessError;
	public boolean resetNeeded;
	public boolean geniusEnabled; 
	public HashMap<String, String> replacements = new HashMap<String, String>();
 

 
  public final void configure(TripDao tripDao) {
	  if (tripDao!=null){
		multipleStations = tripDao.isKeyValid(tripDao.context.getString(R.string.ERROR_CODE_NO_METRO_FOUND)) && tripDao.hasMultipleStations();
		isOfflineMode = tripDao.isGuideEnabled();
		facebookCaError = tripDao.hasFacebookCaError();
		mtripPackage = tripDao.isMtripPackage();
		accessErrorFlag = false;
		accessError = tripDao.hasAccessErrorCode(); 
		resetNeeded = false; 
		Context context = tripDao.context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		multitouch = StringUtils.hasMultitouch(context);
		imperialUnits = AppPreferences.usesMetricUnits(context);
		AppPreferences preferences = AppPreferences.getInstance(context);
		// Celsius is the default for every default-locale country except the US. A stored
		// IS_CELSIUS_TEMPERATURE_UNIT value overrides it.
		boolean isCelcius = Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()) == false;
		celsius = preferences.getBoolean("IS_CELSIUS_TEMPERATURE_UNIT", isCelcius );
		fbAppCode = tripDao.getFbAppCode();
		geniusEnabled = tripDao.isKeyValid(tripDao.context.getString(R.string.ERROR_CODE_GENIUS_F));
		configured = true;
 		loaded = true;
		// Screen and account dependent switches of the screens.
		boolean tablet = StringUtils.isTablet(context.getResources());
		hasAltLayout = tablet;
		compactMode = !tablet;
		zoomLevel = tablet ? 15 : 14;
		markerSize = (int) (40 * metrics.density);
		loggedIn = com.velbevik.data.FacebookLoginTask.isLoggedIn(context);
		autoSync = AppPreferences.isAutoSync(context);
		onlineEnabled = !isOfflineMode || StringUtils.isNetworkAvailable(context);
		locationAccess = StringUtils.isLocationAllowed(context);
		needsSetup = !tripDao.isGuideEnabled() && !AppConfig.isCategoryPoiTranslated(context);
		suggestedSyncEnabled = StringUtils.isNetworkAvailable(context);
     	// nextRandom returns 1..randomBound. For example, 11 attractions with a picture give
     	// 1..10. A count of 1 or less makes Random.nextInt throw.
     	randomBound = tripDao.countAttractionsWithPicture() -1;
    	// A reload drops the selected place, the trip and the overlay layer.
    	selectedPlace = null;  
    	trip = null;
    	overlayLayer = null;  
		org.mapsforge.core.model.TagCache.getInstance().clear();
		
		try{
			ArrayList<String> languages = tripDao.getLanguages();
			// A null or empty list leaves the current language as it is. Any exception in this
			// block has the same result.
			if (languages==null || languages.isEmpty()){
				// no languages available, keep the current one
			}//if
			else if(tripDao!=null && languages.contains(AppPreferences.getInstance(tripDao.context).getLocale( tripDao.context).getLanguage())==false){
				
				// The saved language is not offered: English wins if present, otherwise the first
				// listed language. It is stored and applied to the resources immediately.
				String language;
				if (languages.contains("en")){
					language = "en";
				}
				else{
					language = languages.get(0);
				}
				AppPreferences.getInstance(tripDao.context).setLanguage(language);
				Resources resources = tripDao.context.getResources();
				Configuration config = resources.getConfiguration();
				config.locale = new Locale(language);
				resources.updateConfiguration(config, resources.getDisplayMetrics());
			}
		}
		catch(Exception e){
			// ignored, the current language stays
		}
 	 
	  }//if
 }//configure

 /**
  * Only the first call uses tripDao. Later calls return the existing instance and ignore the
  * argument.
  */
 public static TripSettings getInstance(TripDao tripDao) {
     if ( instance == null) {
    	 instance = new TripSettings(tripDao);
     }
     return instance;
 }
 private int randomBound = 100;
 private Random random = new Random();
 public int nextRandom(){
	 // Same as nextInt(randomBound) + 1, so the value 0 is never returned.
	 return random.nextInt(randomBound - 1  +1) + 1;
 }
 /** The current trip has its visits planned. */
 public boolean isTripComplete(TripDao tripDao) {
	 Trip current = tripDao.getCurrentTrip();
	 return current != null && tripDao.hasNonAccommodationVisits(current.tripId);
 }
 public boolean configured;
 /**
  * the unique selectedPlace 
  */
 private Trip selectedPlace; 
 
 /**
  * the unique Trip 
  */
 private NamedPlace trip; 
 /**
  * sets the selectedPlace
  * @return the selectedPlace
  */
 public Trip setSelectedPlace(Trip cpSelectedPlace){
	 this.selectedPlace = cpSelectedPlace;
	 return selectedPlace;
 }
	/**
	 * @return the selectedPlace
	 */
	public Trip getSelectedPlace() {
		return selectedPlace;
	}
	private MapRegion overlayLayer;
	/**
	 * @return the overlayLayer
	 */
	public MapRegion getOverlayLayer() {
		return overlayLayer;
	}
	/**
	 * @param overlayLayer the overlayLayer to set
	 */
	public MapRegion setOverlayLayer(MapRegion overlayLayer) {
		this.overlayLayer = overlayLayer;
		return overlayLayer;
	}
 public boolean multitouch;
 public boolean loaded;
 public boolean	multipleStations;
	/**
	 * @return the trip
	 */
	public NamedPlace getTrip() {
		return trip;
	}
 public int screenWidth;
 public int screenHeight;

 /** Tablet layouts: the list and the map side by side; phones use the compact layout. */
 public boolean hasAltLayout;
 public boolean compactMode;
 /** Start zoom of the maps and marker size in pixels. */
 public int zoomLevel = 14;
 public int markerSize = 40;
 /** Account state: signed in (favourites can be loaded from the server); journal auto-sync. */
 public boolean loggedIn;
 public boolean autoSync;
 /** Online content is reachable (always without the offline guide). */
 public boolean onlineEnabled = true;
 /** The trip's accommodation is set by hand, so Trip Genius does not offer one. */
 public boolean accommodationFixed;
 /** City area filters and list headers are shown. */
 public boolean filterEnabled = true;
 public boolean headersEnabled = true;
 /** Regions of the route screen come from the guide database. */
 public boolean useDaoRegions = true;
 /** Map browser: the current place is shown, and points only (no balloons). */
 public boolean showCurrentPoi = true;
 public boolean showOnlyPoints;
 public boolean showOverlay = true;
 /** The day switcher shows every day; the order dialog offers reordering. */
 public boolean allDaysMode;
 public boolean orderDialogMode = true;
 /** Routing options may fill the start point automatically / the order may start from a point. */
 public boolean autoFillAvailable = true;
 public boolean startingPointEnabled = true;
 /** Searches limited to the trip's dates / to the main trip (templates excluded otherwise). */
 public boolean useDateRange = true;
 public boolean useMainTrip = true;
 /** A shared trip may be deleted from the trip screen. */
 public boolean allowDelete = true;
 /** Favourites button, nearby menu entry, distances and details shown in the lists. */
 public boolean favoriteButtonVisible = true;
 public boolean showNearby = true;
 public boolean showDistance = true;
 public boolean showDetails = true;
 /** The trip journal is part of the guide. */
 public boolean journalEnabled = true;
 /** The app may read the location. */
 public boolean locationAccess;
 /** Addresses show the municipality before the city area. */
 public boolean municipalityFirst = true;
 /** The guide data must be set up (installed) first. */
 public boolean needsSetup;
 /** Settings entry of the coupon list. */
 public boolean settingsFlag = true;
 /** Template trips count as trips. */
 public boolean showTemplates;
 /** Suggested itineraries are loaded from the server when none is stored. */
 public boolean suggestedSyncEnabled = true;
 /** Radius in meters of the "nearby" and the accommodation searches. */
 public double nearbyRadius = 1000;
 public double searchRadius = 2000;

	/**
	 * @param trip the trip to set
	 */
	public void setTrip(NamedPlace trip) {
		this.trip = trip;
	}
}
