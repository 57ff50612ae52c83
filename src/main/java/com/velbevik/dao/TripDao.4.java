package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Stop;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.RouteMapView;
import com.velbevik.osm.views.markers.RouteOverlayItem;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.skobbler.ngx.map.SKBoundingBox;
import java.util.ArrayList;
import java.util.List;

public class TripDao {

	public boolean cityAreaMode = false;
	public Context context;
	protected DatabaseAccess database;
	protected String language;

	public final PointOfInterest loadAccommodation(int days, int startAt, boolean continuous) {
		Cursor c = null;
		try {
			// A negative startAt is allowed only in continuous mode, where the main trip and its
			// current day are used instead of startAt and days.
			if (startAt < 0 && !continuous) {
				return null;
			}
			String tablesMtrip = "ztrip";
			String outerJoinsMtrip =
				"left join zvisit on ztrip.z_pk=zvisit.ztrip " +
				"left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype " +
				"left join zattraction on zvisit.zattraction=zattraction.z_pk " +
				" left join zsubject on zattraction.zsubject=zsubject.z_pk " + categoryTranslationJoin() + 
				" left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction and " +
				" ZTRANSLATION.zlanguage like '" + language + "' " +
				" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

			// scan for accommodation
			c = database.queryGuarded(
					tablesMtrip,
					outerJoinsMtrip,
					DbColumns.ATTRACTION_PICTURE_PROJECTION,
					(continuous? " ztrip.zismain=1 " : "ztrip.z_pk=" + startAt) +
					" and zperiodtype.ZISACCOMMODATION=1" + 
					" and  zvisit.zdaynumber=" + (continuous ? "ztrip.ZCURRENTDAYNUMBER" : String.valueOf(days)),
					new String[0],
					"zvisit.zdaynumber limit 1");
			// A null cursor and an empty result both give null, and so does any exception caught
			// below.
			if (c == null) {
				return null;
			}				
			// retrieve result
			if (c.moveToNext()) {
				PointOfInterest poi = new PointOfInterest(c.getInt(c.getColumnIndex("_id")));
				poi.latitude = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
				poi.longitude = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
				poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				// Both subjectId and subject come from ZCATEGORY_ZNAME, read as an int and as a
				// string.
				poi.subjectId = c.getInt(c.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.subject = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.idMtrip = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
				poi.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
				poi.subjectImageId = resolveIdMtrip(c, c.getInt(c.getColumnIndex("ZA_ZCATEGORY")));
				poi.pictureUrl = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
				poi.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
				poi.type = c.getString(c.getColumnIndex("ZTYPE"));
				poi.municipality = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
				poi.startTime = c.getString(c.getColumnIndex("ZVISIT_ZSTART_TIME"));
				poi.comments = c.getString(c.getColumnIndex("ZVISIT_ZCOMMENTS"));
				poi.reservationCode = c.getString(c.getColumnIndex("ZVISIT_ZRESERVATION_CODE"));
				poi.roomType = c.getString(c.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM"));
				poi.pictureIdMtrip = c.getInt(c.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));

				return poi;
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return null;
	}

	public final int getAccommodationAttractionId() {
		Cursor c = null;
		String tablesMtrip = "ztrip";
		String outerJoinsMtrip =
			" left join zvisit on ztrip.z_pk=zvisit.ztrip" +
			" left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype" +
			" left join zattraction on zvisit.zattraction=zattraction.z_pk ";
		try {
			// scan for accommodation
			c = database.queryGuarded(
					tablesMtrip,
					outerJoinsMtrip,
					new String[] { "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP" },
					" ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1" + 
					" and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER",
					new String[0],
					"zvisit.zdaynumber limit 1");			
			if (c == null) {
				return -1;
			}				
			// retrieve result
			if (c.moveToNext()) {
				// Reads a column named "_id", but the projection asks only for "ZA_ZIDMTRIP".
				// Whether the cursor carries an "_id" column depends on queryGuarded. Any
				// exception here is swallowed and -1 is returned.
				return c.getInt(c.getColumnIndex("_id"));
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return -1;
	}
	
	public final List<org.mapsforge.android.maps.c.f> loadNearbyAttractions(
			org.mapsforge.a.a.a_2 boundingBox, int limitAttractions,
			List<org.mapsforge.android.maps.c.f> items, boolean drivingMode, RouteMapView mapView) {
		Cursor cursor = null;
		try {
			double longitudeMin = boundingBox.d;
			double longitudeMax = boundingBox.b_3;
			double latitudeMin = boundingBox.c;
			double latitudeMax = boundingBox.a;

			if (limitAttractions > 0) {
				String tables =  "zattraction";
				String outerJoins  = 
					"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
					" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'";

				// attraction
				String attractionQuery = " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
						" and (zsubject.zidmtrip =" + limitAttractions + ")" +
						" and (zattraction.zlongitude BETWEEN " + longitudeMin + " and " + longitudeMax + ")" +
						" and (zattraction.zlatitude BETWEEN " + latitudeMin + " and  " + latitudeMax + ")) ";

				cursor = database.queryGuarded(
						tables,
						outerJoins,
						new String[] { "zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude", "zsubject.zidmtrip",
								DbColumns.attractionNameColumn(), 
								"zattraction.zrating",
								"zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL", "zsubject.ZSHOW_RATING", "zsubject.Ztype" },
						attractionQuery, 
						new String[0], 
						"zattraction.zpopularityrank desc " + (drivingMode ? " limit 15" : ""));
			}
			while (cursor != null && cursor.moveToNext()) {
				RouteNode def = new RouteNode();
				def.attractionId = cursor.getInt(0);
				def.rating = cursor.getFloat(5);
				int category = cursor.getInt(3);
				// Rows whose subject is missing (the left join yields null, read as 0) or
				// non-positive are dropped before any other work.
				if (category <= 0) {
					continue;
				}
				double lat = cursor.getDouble(1);
				double lon = cursor.getDouble(2);
				// Rows with an invalid position are skipped, which keeps them off the map.
				if (!GeoUtils.isValidCoordinate(lat, lon)) 
					continue;
				
				def.categoryId = category;
				def.mainColor = StringUtils.parseColor(cursor.getString(6));
				def.symbol = cursor.getString(7);
				def.showRating = cursor.getInt(8) == 1;
				def.type = cursor.getString(9);
				def.setLatitude(lat);
				def.setLongitude(lon);

				RouteOverlayItem item = mapView.createRouteItem(def);
				
				// Skips items already in the list, so calling this again with the same list does
				// not duplicate markers. This relies on the equality of RouteOverlayItem.
				if (!items.contains(item)) {
					items.add(item);
				}
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return items;
	}

	public final Cursor queryFavoriteAttractions(String availableItems,
			SKBoundingBox boundingBox) {
		Cursor cursor = null;
		try {
			double longitudeMin = boundingBox.getTopLeftLongitude();
			double longitudeMax = boundingBox.getBottomRightLongitude(); 
			double latitudeMin = boundingBox.getBottomRightLatitude();
			double latitudeMax =  boundingBox.getTopLeftLatitude();

			String tables =  "zattraction";
			String outerJoins  = 
				"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
				" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'";

			// attraction
			String attractionQuery = 
					(StringUtils.isEmpty(availableItems) ? 
							" zattraction.z_pk not in (" + availableItems + ") and " : "") + 
					"  (zattraction.zlongitude BETWEEN " + longitudeMin + " and " + longitudeMax + 
					") and (zattraction.zlatitude BETWEEN " + latitudeMin + " and  " + latitudeMax +
					")  and (zattraction.zfavorite=1 and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ) ";

			return database.queryGuarded(tables, outerJoins,
					new String[] { "zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude",
							"zsubject.zidmtrip", DbColumns.attractionNameColumn(), "zattraction.zrating",
							"zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL" },
					attractionQuery, new String[] {},
					"zattraction.zpopularityrank desc limit 15");
		}
		catch (Throwable e) {
			return null;
		}
	}
	
	// Attractions of one subject within the bounding box
	public final Cursor queryAttractionsInBox(int subject,
			String availableItems, SKBoundingBox boundingBox) {
		try {
			double longitudeMin = boundingBox.getTopLeftLongitude();
			double longitudeMax = boundingBox.getBottomRightLongitude();
			double latitudeMin = boundingBox.getBottomRightLatitude();
			double latitudeMax = boundingBox.getTopLeftLatitude();

			if (subject > 0) {
				String tables = "zattraction";
				String outerJoins = "left join zsubject on zattraction.zsubject=zsubject.z_pk"
						+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  "
						+ "ZTRANSLATION.zlanguage like '"
						+ language
						+ "'";
				// Same rule as in queryFavoriteAttractions: the exclusion list is spliced in only
				// when isEmpty(availableItems) is true.
				String attractionQuery = (StringUtils.isEmpty(availableItems) ? " zattraction.z_pk not in ("
						+ availableItems + ") and "
						: "")
						+ "  (zattraction.zlongitude BETWEEN "
						+ longitudeMin
						+ " and "
						+ longitudeMax
						+ ") and (zattraction.zlatitude BETWEEN "
						+ latitudeMin
						+ " and  "
						+ latitudeMax
						+ ")  and  "
						+ " ( zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
						+ " and (zsubject.zidmtrip =" + subject
						+ ")     ) ";
				return database.queryGuarded(tables, outerJoins,
						new String[] { "zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude",
								"zsubject.zidmtrip", DbColumns.attractionNameColumn(), "zattraction.zrating",
								"zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL" },
						attractionQuery,
						new String[] {},
						"zattraction.zpopularityrank desc "
								+ " limit 15");
			}
		} catch (Throwable e) { }
		return null;
	}
	
	public final List<org.mapsforge.android.maps.c.f> loadFilteredAttractions(
			org.mapsforge.a.a.a_2 boundingBox, int limitAttractions,
			List<org.mapsforge.android.maps.c.f> items, ArrayList<String> selectedCategories,
			RouteMapView mapView, boolean drivingMode) {
		Cursor cursor = null;
		try {
			double longitudeMin = boundingBox.d;
			double longitudeMax = boundingBox.b_3;
			double latitudeMin = boundingBox.c;
			double latitudeMax = boundingBox.a;

			if (limitAttractions > 0) {
				String subjectFilter = " zsubject.zidmtrip = " + limitAttractions;
				String tables =  "zattraction";
				String outerJoins  = 
						"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
						" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'" +
						( selectedCategories == null || selectedCategories.isEmpty() ? 
								"" : "left join zcategory ON zattraction.zcategory=zcategory.z_pk" );

				String attractionQuery = ( selectedCategories == null || selectedCategories.isEmpty() ? 
						"" : buildCategoryFilter(selectedCategories) + "  and " )
						+ " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ( "+
						   subjectFilter 
						   + ") and (zattraction.zlongitude BETWEEN " + longitudeMin + " and " + longitudeMax + ")"+
							" and (zattraction.zlatitude BETWEEN " + latitudeMin + " and  " + latitudeMax + ")) ";

				cursor = database.queryGuarded(
						tables,
						outerJoins,
						new String[] { 
								"zattraction.z_pk", 
								"zattraction.zlatitude", 
								"zattraction.zlongitude", 
								"zsubject.zidmtrip",
								"zsubject.ZA_MAINCOLOR", 
								"zsubject.ZSYMBOL", 
								DbColumns.attractionNameColumn(), 
								"zattraction.zrating", 
								"zsubject.zshow_picture",
								"zsubject.ztype"},
						attractionQuery, 
						new String[0], 
						"zattraction.zpopularityrank desc " + (drivingMode ? " limit 15" : ""));
			}
			while (cursor != null && cursor.moveToNext()) {
				// Returns the items gathered so far without adding more. The finally block still
				// closes the cursor.
				if (mapView.isLoadCancelled()) {
					return items;
				}
				RouteNode def = new RouteNode(cursor.getDouble(1), cursor.getDouble(2));
				def.attractionId = cursor.getInt(0);
				def.name = cursor.getString(6);
				def.rating = cursor.getFloat(7);
				int category = cursor.getInt(3);
				if (category <= 0) {
					continue;
				}
				def.categoryId = category;
				def.mainColor = StringUtils.parseColor(cursor.getString(4));
				def.type = cursor.getString(9);
				def.symbol = cursor.getString(5);
				// Column 8 here is zsubject.zshow_picture, not a show-rating column, yet it sets
				// showRating.
				def.showRating = cursor.getInt(8) == 1;
				RouteOverlayItem item = mapView.createRouteItem(def);
				items.add(item);
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return items;
	}	

	// Builds an OR-ed "ZCATEGORY.ZNAME like" condition from the non-empty category names
	private static String buildCategoryFilter(ArrayList<String> categories) {
		// "like '%%'" matches every non-null name. It is the result when the list is null or
		// empty, and also when the loop throws.
		String filter = " ( ZCATEGORY.ZNAME like '%%' ) ";
		try {
			if (categories != null && !categories.isEmpty()) {
				String conditions = "";
				int size = categories.size();
				for (int i = 0; i < size; i++) {
					String category = categories.get(i);
					if (!StringUtils.isEmpty(category)) {
						// Single quotes are doubled so that each name stays one SQL string
						// literal. For example, O'Hare becomes 'O''Hare'.
						conditions = conditions + " ZCATEGORY.ZNAME like '" + category.replaceAll("'", "''") + "'";
						// The separator depends on the index, not on whether a later entry is
						// kept. If the last entries are empty, the filter ends with a dangling "
						// OR ".
						if (i < size - 1) {
							conditions = conditions + " OR ";
						}
					}
				}
				filter = " ( " + conditions + " ) ";
			} else {
				filter = " ( ZCATEGORY.ZNAME like '%%' ) ";
			}
		} catch (Exception e) { }
		return filter;
	}
	
	public final MarkerOptions addAttractionMarkers(Integer categoryId, ArrayList<MarkerOptions> mOptions, boolean favoritesOnly, BitmapDescriptor markerIcon, int visitOrder) {
		Cursor cursor = null;
		// Unboxing a null categoryId throws here, outside the try block.
		if (categoryId < 0) {
			return null;
		}
		try {
			String tables =  "zattraction";
			String outerJoins  = 
				"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
				" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'";
			
			// attractions
			String attractionQuery = (favoritesOnly ? "zattraction.zfavorite=1 and " : "") + " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and (zattraction.zlatitude!=0 or zattraction.zlongitude!=0 ) and "+
						" (zsubject.zidmtrip =" + categoryId+") ) ";

			cursor = database.queryGuarded(
					tables,
					outerJoins,
					new String[] { 
							"zattraction.z_pk", 
							"zattraction.zlatitude", 
							"zattraction.zlongitude", 
							"zsubject.zidmtrip",
							DbColumns.attractionNameColumn(), 
							"zattraction.zrating",
							"zattraction.zfavorite",
							"zattraction.zpopularityrank",
							"zsubject.ZA_MAINCOLOR", 
							"zsubject.ZSYMBOL"},
				attractionQuery, 
				new String[0], 
				"zattraction.zpopularityrank desc");
			
			MarkerOptions ret = null;
			while (cursor != null && cursor.moveToNext()) {
				MarkerOptions mo = new MarkerOptions()
				.position(new LatLng(cursor.getDouble(1), cursor.getDouble(2)))
				.icon(markerIcon)
				.snippet(
						cursor.getInt(0)
						+ "," + cursor.getFloat(5)
						+ "," + cursor.getInt(3)
						+ "," + StringUtils.parseColor(cursor.getString(8)) 
						+ "," + cursor.getString(9))
				.title(cursor.getString(4));
				// When visitOrder is positive, ret ends up holding the last marker added, the
				// lowest in popularity rank. Otherwise null is returned even when markers were
				// added.
				if ((visitOrder>0) && mo != null) {
					ret = mo;
				}
				mOptions.add(mo);
			}
			return ret;
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	public final int findArticleId(int cityId) {
		Cursor cursor = null;
		try {
			cursor = database.queryFirst("zarticle", new String[] { "Z_PK" }, "zidmtrip=" + cityId, (String[]) null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}
	
	/**
	 * Loads the description of an article in the current language, otherwise
	 * falls back to {@link #getDefaultLanguageDescription(int)}.
	 */
	public final Stop loadArticleDescription(int articleId) {
		Cursor cursor = null;
		try {
			cursor = database.queryFirst("ZDESCRIPTION", DbColumns.DESCRIPTION_PROJECTION,
					"zarticle=? AND (ZLANGUAGE=?) and ZTEXTHTML is not null " +
					" and ZTEXTHTML not like ' ' and ZTEXTHTML not like 'null' and ZTEXTHTML not like ''",
					new String[] { String.valueOf(articleId), language });
			// When no non-blank text exists in the current language, or the query fails, this
			// falls through to the default-language lookup.
			if (cursor != null && cursor.moveToFirst()) {
				return readDescription(cursor);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return getDefaultLanguageDescription(articleId);
	}		

	public final Stop loadDescription() {
		// The FAQ article is used only for package names containing "mtrip". Otherwise, or when
		// none is found, the category description is returned.
		if (context.getPackageName().contains("mtrip")) {
			Stop faqs = loadArticleDescription(findCategoryArticleId(23)); 
			if (faqs != null) {
				return faqs;
			}
		}
		// return the ordinary category description
		Stop categoryDescription = loadCategoryDescription();
		return categoryDescription;
	}
	
	public final Stop loadCategoryDescription() {
		Cursor cursor = null;
		Stop catDesc = null;
		try {
			String whereClause = "select " + "zidmtrip"
			+ " from ZARTICLE where ZARTICLECATEGORY="+findPrimaryKey(6,"ZARTICLECATEGORY")
			+ " order by zcity desc, zguide desc";
			cursor = database.rawQueryGuarded(whereClause);
			while (cursor != null && cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// collect all article descriptions for this category
				if (catDesc == null) {
					catDesc = loadArticleDescription(findArticleId(id));
				}
				else {
					if (catDesc.notes == null) {
						catDesc.notes = "";
					}
					Stop desc = loadArticleDescription(findArticleId(id));
					if (desc == null || desc.notes == null) {
						continue;
					}
					catDesc.notes += "<br><br>" + desc.notes;
				}
			}
		}
		catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return catDesc;		
	}

	public final int findFirstTripIdInCategory() {
		Cursor cursor = null;
		try {
			int category = findPrimaryKey(11, "ZARTICLECATEGORY");
			String whereClause = "select " + "zidmtrip"
				+ " from ZARTICLE where ZARTICLECATEGORY="+category
				+ " order by zcity desc, zguide desc";
			cursor = database.rawQueryGuarded(whereClause);
			// Takes the first article's zidmtrip after sorting by zcity desc, then zguide desc.
			// Returns -1 when there is none.
			if (cursor!=null && cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;		
	}
	
	public final int findPrimaryKey(int idMtrip, 
			String title) {
		// A non-positive idMtrip gives 0 without a query. findPrimaryKeyByTrip gives -1 for an
		// empty id or when no row matches.
		return idMtrip<=0 ? 0 : findPrimaryKeyByTrip(String.valueOf(idMtrip), title);
	}
	
	public final int findPrimaryKeyByTrip(String idMtrip, 
			String title) {
		int ret = -1;
		Cursor cursor = null;
		try {
			if (StringUtils.isEmpty(idMtrip)) {
				return ret;
			}
			// The table name is spliced in directly, so callers must pass a real table name.
			cursor = database.rawQueryGuarded("SELECT z_pk" + 
					" FROM "+
					title+" where zidmtrip=" + idMtrip);
			if (cursor!=null && cursor.moveToFirst()) {
				ret = cursor.getInt(0);
			}
		}
		catch (Throwable t) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	public final int findCategoryArticleId(int categoryIdMtrip) {
		Cursor cursor = null;
		try {
			cursor = database.queryGuarded("ZARTICLECATEGORY",
					"left join zarticle on ZARTICLECATEGORY.z_pk=zarticle.ZARTICLECATEGORY  ",
					new String[] { "zarticle.z_pk" }, "ZARTICLECATEGORY.zidmtrip=" + categoryIdMtrip,
					new String[0], null);
			// The left join can yield a category row with a null article pk, which getInt reads as
			// 0. Only a missing category gives -1.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}
}
