package com.velbevik.util;

import android.content.Context;

import com.velbevik.map.SKMapSurfaceViewIMap;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMaps.SKLanguage;
import com.skobbler.ngx.SKMapsInitSettings;
import com.skobbler.ngx.map.SKMapInternationalizationSettings;
import com.skobbler.ngx.map.SKMapInternationalizationSettings.SKMapInternationalizationOption;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSettings.SKMapFollowerMode;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.navigation.SKAdvisorSettings.SKAdvisorLanguage;

import java.util.List;

/**
 * Static helpers that set up the Skobbler map engine and its map views.
 */
public final class MapOverlays {
	/**
	 * Does nothing for a null view.
	 */
	public static void configureMap(SKMapSurfaceViewIMap mapView) {
		if (mapView != null) {
			SKMapSettings mapSettings = mapView.getMapSurfaceView().getMapSettings();
			mapSettings.setFollowerMode(SKMapFollowerMode.NONE);
			mapSettings.setMapRotationEnabled(false);
			mapSettings.setMapZoomingEnabled(true);
			mapSettings.setMapPanningEnabled(true);
			mapSettings.setZoomWithAnchorEnabled(true);
			mapView.getMapSurfaceView().showHeadingIndicator(true);
			mapSettings.setInertiaRotatingEnabled(false);
			mapSettings.setInertiaZoomingEnabled(true);
			mapSettings.setInertiaPanningEnabled(true);
			mapSettings.setCompassShown(false);
			SKMapInternationalizationSettings internationalizationSettings = new SKMapInternationalizationSettings();
			// Each label shows the local name and the international name. English is primary and
			// falls back to the local language.
			internationalizationSettings.setPrimaryLanguage(SKLanguage.LANGUAGE_EN);
			internationalizationSettings.setFallbackLanguage(SKLanguage.LANGUAGE_LOCAL);
			internationalizationSettings.setFirstLabelOption(SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_LOCAL);
			internationalizationSettings.setSecondLabelOption(SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_INTL);
			internationalizationSettings.setShowBothLabels(true);
			mapView.getMapSurfaceView().getMapSettings().setMapInternationalizationSettings(internationalizationSettings);
			// Uses the same 1/2 connectivity values as initSkobblerMaps. Here the choice follows
			// AppConfig.isCategoryPoiTranslated.
			SKMaps.getInstance().setConnectivityMode(AppConfig.isCategoryPoiTranslated(mapView.getContext()) ? (byte) 1 : (byte) 2);
		}
	}
	public static SKPolyline createPurplePolyline( List<SKCoordinate> nodes) {
		SKPolyline skPolyline = new SKPolyline();
		// Components are red, green, blue and alpha in 0..1. This gives purple at half opacity
		// with a faint blue outline.
		skPolyline.setColor(new float[] { 0.5f, 0f, 0.5f, 0.5f });
		skPolyline.setOutlineColor(new float[] { 0f, 0f, 0.75f, 0.35f });
		// Repeated coordinates are removed before the nodes are set.
		skPolyline.setNodes(AppUtils.removeDuplicates(nodes));
		skPolyline.setLineSize(10);
		return skPolyline;
	}
	public static SKPolyline createRedPolyline(List<SKCoordinate> nodes) {
		SKPolyline skPolyline = new SKPolyline();
		skPolyline.setColor(new float[] { 1f, 0f, 0f, 0.5f });
		// Line and outline share one colour, so no separate outline is visible.
		skPolyline.setOutlineColor(new float[] { 1f, 0f, 0f, 0.5f });
		skPolyline.setNodes(AppUtils.removeDuplicates(nodes));
		skPolyline.setLineSize(10);
		return skPolyline;
	}
	/**
	 * Every path below is made by appending to mapCacheDir, so mapCacheDir must end with a
	 * separator.
	 */
	public static void initSkobblerMaps(Context apptClonic, boolean connectionFlag){
		 
		String mapCacheDir = GeoUtils.getMapCacheDir(apptClonic);
		// create a maps initialization settings object
		SKMapsInitSettings initSettings = new SKMapsInitSettings();
		// set the path where the maps resources are installed
		initSettings.setMapResourcesPaths(mapCacheDir, new SKMapViewStyle(mapCacheDir + "daystyle/", "daystyle.json"));
		// set the advisor settings
		SKAdvisorSettings advisorSettings = initSettings.getAdvisorSettings();
		// set the path where the voice advisor configuration files are installed
		advisorSettings.setAdvisorConfigPath(mapCacheDir + "Advisor/");
		// set the complete road path to retrieve the advisor resources
		advisorSettings.setResourcePath(mapCacheDir + "Advisor/Languages");
		// set the specific language, to be used by SKMaps components
		advisorSettings.setLanguage(SKAdvisorLanguage.LANGUAGE_EN);
		// set the specific voice, to be used by the advisor engine
		advisorSettings.setAdvisorVoice("en");
		// set the advisor settings in the maps initialization settings
		initSettings.setAdvisorSettings(advisorSettings);
		// set the path where the preinstalled maps are located
		initSettings.setPreinstalledMapsPath(mapCacheDir + "PreinstalledMaps/");
		// specify the connectivity mode
		initSettings.setConnectivityMode(connectionFlag ? 1 : 2);
		// set the map detail level
		initSettings.setMapDetailLevel("light/");
		 
			// initialize the SKMaps singleton class
			SKMaps.getInstance().initializeSKMaps(apptClonic, initSettings);
		 
 	}
}
