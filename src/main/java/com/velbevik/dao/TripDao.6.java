package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import com.velbevik.util.TripSettings;
import com.velbevik.util.AppUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.model.Trip;
import com.velbevik.view.StreetSearchCallback;
import com.velbevik.view.TripSummary;
import com.quito.guide.R;
import java.util.ArrayList;
import java.util.UUID;
import org.json.JSONObject;

public class TripDao {
	
	public boolean cityAreaMode = false;

	protected DatabaseAccess database;

	protected String language;

	protected ContentValues values = new ContentValues();

	boolean stateFlag = false;

	/**
	 * Builds one summary per saved post, in cursor order; on any failure the list holds only the
	 * rows read before it, and it is never null.
	 */
	public final ArrayList<TripSummary> getPostEntries(){
    	ArrayList<TripSummary> entries = new ArrayList<TripSummary>();
    	
    	Cursor cursor  = null;
    	
    	try{
    		cursor = this.database.queryWithArgs(context.getString(R.string.ZPARAM_TAB_NAME), 
    				new String []{
    					context.getString(R.string.ZVALUE_COLUM_TAB_NAME),
    					context.getString(R.string.ZKEY_COLUM_NAME),},
						 context.getString(R.string.ZKEY_COLUM_NAME) + " like 'post_%'", 
						new String[0], null);   	
    		
    		while( cursor != null && cursor.moveToNext()){
    			
    			TripSummary trip = new TripSummary();
    		
    			String objString = cursor.getString(0);
    			// A value that is not valid JSON throws, and the outer catch then stops reading;
    			// entries built so far are still returned.
    			JSONObject object = new JSONObject(objString);
    			
    			String type = cursor.getString(1);
    			
    			// Order of these prefix tests matters: "post_link_journal", "post_link_itinerary"
    			// and "post_link_dashboard" must be tested before "post_link_to", and the later
    			// "post_poi" branch can never be reached because the first test already takes
    			// every "post_poi" key.
    			if(type.startsWith("post_poi")){
    				trip.id  =  context.getString(R.string.Link_to_tow_points__STRING, object.optString("name")) ;
    			}else  if(type.startsWith("post_postcard")){
    				trip.id = context.getString(R.string.postcard_s_,object.optString("name"));
    			}else  if(type.startsWith("post_picture")){
    				// A non-numeric poi_id makes Integer.valueOf throw; the catch falls back to
    				// the plain picture label so one bad row does not end the whole list.
    				try{
    					if(!StringUtils.isEmpty(object.optString("poi_id"))){
    						trip.id = context.getString(R.string.Picture_of_tow_points__STRING, this.getAttractionName2(Integer.valueOf(object.optString("poi_id"))));
    					}else{
    						trip.id = context.getString(R.string.Picture);
    					}    					
    				}catch (Exception e) {
    					trip.id = context.getString(R.string.Picture);
    				}
    			}else if(type.startsWith("post_review")){
    				trip.id = context.getString(R.string.Review_of_tow_points__STRING,object.optString("name"));
    			}else if(type.startsWith("post_check_in")){
    				trip.id = context.getString(R.string.Check_In_at_tow_points__STRING,object.optString("name"));
    			}else if(type.startsWith("post_link_journal")){				
    				trip.id = context.getString(R.string.Link_to_your_journal);
    			}else if(type.startsWith("post_link_to")){				
    				trip.id = context.getString(R.string.Link_to_tow_points__STRING,object.optString("name"));
    			}else if(type.startsWith("post_link_itinerary")){				
    				trip.id = context.getString(R.string.Link_to_your_itinerary,object.optString("name"));
    			}else if(type.startsWith("post_link_dashboard")){				
    				trip.id = context.getString(R.string.your_online_dashboard,object.optString("name"));
    			}else if(type.startsWith("post_poi")){				
    				trip.id = object.optString("name");
    			}else{				
    				trip.id = object.optString("name");
    			}

    			// TripSummary fields are reused as carriers here: title holds the local picture
    			// path, selected the journal flag, imageUrl the full key and description the raw
    			// JSON.
    			trip.title= object.optString("picture_local");
    			trip.selected= Boolean.valueOf(object.optString("is_journal_entry"));
    			trip.imageUrl  = type;
    			trip.description  = objString;
    			entries.add(trip);
    		}
    		
    	}catch (Throwable e) {
			
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}	
    	return entries;
    }
	
	public Context context;

	/**
	 * Returns the active attraction's name in the current language, or an empty string when no row
	 * matches or the query fails.
	 */
	public final String getAttractionName2(int id) {

		Cursor cursor = null;
		try {

			StringBuilder builder = new StringBuilder();	
			String whereClause=" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"
					+"  and  ZTRANSLATION.zlanguage like '"+language+"'";
			builder.append("zattraction.z_pk=");
			builder.append(id);
			
			 builder.append("  and  ( zattraction.ZISACTIVE=1  ) ");

			cursor = database.queryGuarded("zattraction", whereClause, 
					new String[]{ TripQueryColumns.translatedNameColumn()}, 
					builder.toString(), 
					null,null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
	
	/**
	 * Stores the bundle as JSON under "post_" + key, updating the row if one exists and inserting
	 * it otherwise, so a key never gets a second row.
	 */
	public final boolean savePost(String key, Bundle bundle){
    	
    	
    	try {
			this.clearValues();
			
			values.put(context.getString(R.string.ZKEY_COLUM_NAME), "post_"+key);
			values.put(context.getString(R.string.ZVALUE_COLUM_TAB_NAME), StringUtils.toJson(bundle).toString());
                
			int count =  this.database.update(
						context.getString(R.string.ZPARAM_TAB_NAME),
						context.getString(R.string.ZKEY_COLUM_NAME)+ "= 'post_"+key+"'"
						, values);
			boolean exists = count > 0;
			
			// An update count of zero means no row had this key, so insert; an insert id of zero
			// or less counts as failure.
			if(!exists){
				exists =  this.database.insert(
						context.getString(R.string.ZPARAM_TAB_NAME), values) > 0;
			}
			
			return exists;
		} catch (Throwable e) {
			
		}finally{
			// values is a shared field, so it is cleared on every exit to keep later writes from
			// picking up these columns.
			clearValues();
		}
		return false;
    }


	/**
	 * Deletes parameter value with the specified key.
	 * 
	 * @param key
	 *            parameter key
	 * @return true when the param has been deleted
	 */
	public final boolean paramExists(final String key) {
		boolean deleted = false;
		clearValues();
		try {
			deleted = this.database.delete(
					context.getString(R.string.ZPARAM_TAB_NAME),
					context.getString(R.string.ZKEY_COLUM_NAME) + " = '" + key
							+ "'");

		} catch (Throwable e) {

		} finally {
			clearValues();
		}
		return deleted;
	}

	/**
	 * Returns the attraction's category value, or -1 when the attraction is missing or the query
	 * fails.
	 */
	public final int getAttractionCategory(int attractionId) {
		Cursor query = null;
		int result = -1;
		try {
			String column = "zcategory";
			query = database.queryFirst("zattraction", new String[] { column },
					" zattraction.z_pk=" + attractionId, (String[]) null);
			if (query != null && query.moveToFirst()) {
				result = query.getInt(0);
			}
		} catch (Throwable e) {

		} finally {
			if (query != null) {
				query.close();
			}
		}
		return result;
	}

	/**
	 * Places the attraction on every day of the current trip.
	 */
	public final boolean processAllDays(int poiId, StreetSearchCallback listener) {
		boolean result = false;
		clearValues();
		try {
			Trip currentTrip = getCurrentTrip();
			int tripId = currentTrip.tripId;
			int periodType = getAccommodationPeriodTypeId();
			// The day count is a double, so a fractional count adds one more day: 2.5 days runs d
			// = 0, 1, 2.
			double dayNumber = currentTrip.getDayCount();

			result = true;
			for (int d = 0; d < dayNumber; d++) {

				// Day numbers stored for visits start at 1, hence d + 1.
				hasVisitOnDay(d + 1, periodType, tripId);
				result &= placeVisitInPeriod(poiId, d + 1, periodType, tripId,
						listener);
			}
		} catch (Throwable e) {
			return false;
		} finally {
			this.clearValues();
		}

		return result;

	}

	/**
	 * from and to are 1-based inclusive days; a non-positive bound is rejected before any write.
	 */
	public final boolean processDayRange(int poiId, int from, int to) {

		boolean result =  false;
		this.clearValues();
		if (to <= 0 || from <= 0) {
			return false;
		} else {
			try {

				Trip currentTrip = getCurrentTrip();
				int tripId = currentTrip.tripId;
				int periodType = getAccommodationPeriodTypeId();

				// size is to - from, so a range of 3..5 gives 2 and is checked against the day
				// count; from greater than to gives a negative size and the loop below writes
				// nothing, while still returning true.
				final int size = to - from;
				final double dayCount = currentTrip.getDayCount();
				if (size > dayCount) {
					return false;
				}
				result = true;
				
				if(to == from){
					hasVisitOnDay(from, periodType, tripId);
					result &= placeVisitInPeriod(poiId, from, periodType,
							tripId, null);
				}else{
					// Loop runs over the 0-based indices of days from..to, for example 2..4 gives
					// d = 1, 2, 3, which store days 2, 3 and 4.
					for (int d = from - 1; d <= to - 1; d++) {
						
						hasVisitOnDay(d + 1, periodType, tripId);
						result &= placeVisitInPeriod(poiId, d + 1, periodType,
								tripId, null);
					}
				}
				
			} catch (Throwable e) {
				return false;
			} finally {
				this.clearValues();
			}
			return result;

		}

	}

	/**
	 * Deletes the trip's visits in the accommodation period type, one day at a time; the result
	 * reflects only the last day's delete.
	 */
	public final boolean deleteVisitsForTrip(int tripId) {
		boolean delete = false;
		int currentPeriodType;
		try {

			currentPeriodType = getAccommodationPeriodTypeId();

			double dayNumber = getCurrentTrip().getDayCount();
			for (int i = 0; i < dayNumber; i++) {
				delete = this.database.delete(
						"zvisit",
						"ztrip=" + tripId + " and   zperiodType="
								+ currentPeriodType + " and   zdaynumber="
								+ (i + 1));
			}
			this.touchMainTrip();
		} catch (Throwable t) {
		}
		return delete;
	}

	/**
	 * Gets the currently selected trip
	 * 
	 * @return current trip
	 */
	public final Trip getCurrentTrip() {
		// The cached trip is used first; loading stores a new trip in the database when none is
		// found.
		Trip trip = TripSettings.getInstance(this).getCachedTrip();
		if (trip == null) {			
			trip = TripSettings.getInstance(this).cacheTrip(loadTrip(true, true, true));
		}
		return trip;
	}

	/**
	 * Loads the main active trip.
	 * 
	 * @param hasToBeDeleted
	 *            flag stored on a new trip when none is found
	 * @param createIfNotExists
	 *            if true a new trip is saved when none is found
	 * @param avoidChestTrips
	 *            if true template trips are skipped
	 * @return the trip found, or a new trip object
	 */
	public final Trip loadTrip(boolean hasToBeDeleted,
			boolean createIfNotExists, boolean avoidChestTrips) {
		Cursor cursor = null;
		new NullTarget();
		Trip result = new Trip();
		try {
			String where = new StringBuilder(" ").append("ZTRIP.zisactive=1")
					.append(avoidChestTrips?" and ZTRIP.ZISTEMPLATE!=1 ":"")
					.toString();
			String tripOrer = "  ztrip.zismain desc ";

			cursor = database.queryWithArgs("ZTRIP",
					TripQueryColumns.TRIP_PROJECTION, where, null, tripOrer
							+ " limit 1 ");

			if (cursor != null && cursor.moveToFirst()) {
				readTrip(result, cursor);
			} else {
			
				// No stored trip: a fresh id is one above the highest existing key.
				result.tripId = getNextTripId();				
				result.deleted = hasToBeDeleted;
				if (createIfNotExists) {
					// archived is written to ZISACTIVE, so a newly created trip is saved as active
					// and is found by the next load.
					result.archived = true;
					saveTrip(result, true);
				}
			}

		} catch (Throwable e) {

		} 

		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 
	 * Get the next trip id to save
	 */
	private int getNextTripId() {
		int id = 1;

		Cursor cursor = null;
		try {

			cursor = database.queryWithArgs("ztrip",
					new String[] { "Z_PK" }, null, null, "Z_PK desc");

			if (cursor != null && cursor.moveToFirst()) {

				id = cursor.getInt(0);
				if (id < 0) {
					return 1;
				} else {
					id += 1;
				}
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Saves the trip to the database and caches the result.
	 * 
	 * @param trip
	 *            trip to save
	 * @param isLoaded
	 *            if true also saves lastModified value from trip object
	 * @return always true
	 */

	public final boolean saveTrip(Trip trip, boolean isLoaded) {
		try {
			TripSettings.getInstance(this).cacheTrip(prepareTripValues(trip, isLoaded));
		} catch (Throwable e) {

		} finally {
			this.clearValues();
		}
		return true;
	}

	/**
	 * Writes the trip by id if that row exists, else by share id, else inserts; the insert branch
	 * reloads the main trip so the returned object carries the stored key.
	 */
	private Trip prepareTripValues(Trip trip, boolean isLoaded) {

		this.clearValues();

		if (trip != null) {
			try {
				// deleted maps to ZISMAIN, so marking this trip main first clears the flag on the
				// others to keep a single main trip.
				if (trip.deleted) {
					clearMainTrips();
				}
				values.put("ZCURRENTDAYNUMBER", trip.dayNumber);
				values.put("ZCURRENTPERIOD", trip.firstDay);
				// ZENDDATE receives the start millis and ZSTARTDATE the end millis; readers of
				// these columns rely on the same pairing.
				values.put("ZENDDATE", trip.getStartMillis());
				values.put("ZSTARTDATE", trip.getEndMillis());
				// A missing uuid gets a random one on each save, so a trip without a uuid is
				// stored under a new local id every time.
				values.put("ZIDLOCAL",  trip.uuid == null?UUID.randomUUID().toString():trip.uuid );
				values.put("ZNAME", trip.title);
				values.put("ZUSERID", trip.version);
				values.put("ZSHOULDPUBLISH", trip.isPublic ? 1 : 0);
				values.put("ZSHOULDSHARE", trip.notifyOnStart ? 1 : 0);
				values.put("ZSHAREINCLUDENOTES", trip.visible ? 1 : 0);
				values.put("ZSHAREINCLUDEPICTURES", trip.mapEnabled ? 1 : 0);
				values.put("ZISMAIN", trip.deleted ? 1 : 0);
				values.put("ZWEBPAGE", trip.note);
				values.put("ZDURATION", trip.updatedAt);
				values.put("ZISTEMPLATE", trip.isDirty?1:0);
				values.put("ZCREATEDAT", AppUtils.shiftTimeZone(trip.creationTime, false));
				values.put("ZIDSHARE",trip.position);	
				values.put("ZISACTIVE",trip.archived?1:0);	

				values.put("ZSHAREDAT", trip.downloadedAt);
				
				
				// Only a loaded trip carries a real lastModified, so unloaded trips leave
				// ZUPDATEDAT as stored.
				if (isLoaded) {
					values.put("ZUPDATEDAT", trip.lastModified);
				}
				if(tripExistsById(trip.tripId)){
					database.update("ZTRIP", "Z_PK=" + trip.tripId, values);
				}else if(tripExistsByShareId(trip.position)){
					database.update("ZTRIP", "ZIDSHARE=" + trip.position,
							values);
					trip.tripId=getIdByShareIdBound(trip.position,"ZTRIP");
				}else{								
					database.insert("ZTRIP", values);					
					trip = loadTrip(true, true, true);					
				}				
				
				
			} catch (Throwable e) {

			} finally {
				this.clearValues();
			}
		}

		return trip;
	}

	/**
	 * Removes visits with a null or -1 day, and accommodation visits on day 0 or -1; then stamps
	 * the main trip as changed.
	 */
	public final boolean deleteInvalidVisits() {
		boolean delete = false;
		try {
			delete = this
					.database
					.delete("zvisit",
							" ( zperiodType in (select zidmtrip from zperiodtype "
									+ "where zperiodtype.ZISACCOMMODATION"
									+ "=1) and "
									+ "( zdaynumber=-1"
									+ " or zdaynumber=0)) or "
									+ "(zdaynumber is null or zdaynumber=-1)");
			this.touchMainTrip();
		} catch (Throwable e) {

		}
		return delete;
	}

	/**
	 * 
	 * Update the last modified time for the main trip.
	 */
	public final boolean touchMainTrip() {
		boolean update = false;
		this.clearValues();
		try {

			this.values.put("ZUPDATEDAT", System.currentTimeMillis()); 

			// Only the active, non-template main trip is stamped; the result is false when no such
			// row exists.
			int count = this.database.update("ZTRIP",
					" ztrip.zismain=1 and ZTRIP.zisactive=1  and ZTRIP.ZISTEMPLATE!=1"
					
					, this.values);
			update = count > 0;
		} catch (Throwable e) {

		} finally {
			this.clearValues();
		}

		return update;
	}

	

	public final boolean hasGeniusFavorites() {
		boolean result = false;
		Cursor cursor = null;
		try {
			

			String joins = "left join zsubject on zattraction.zsubject=zsubject.z_pk"
					+ "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  "+categoryTranslationJoin();
			cursor = database
					.queryGuarded(
							"ZATTRACTION",
							joins,
							TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
							new StringBuilder(" zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  ")
									.append("and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) and ( zsubject.ZIS_IN_GENIUS_FAV=1 or ( ZCATEGORY.ZIS_IN_GENIUS=1  ))")
									.toString(), new String[0], null);
			// Any matching row is enough, so the count is read without moving the cursor.
			result = cursor != null && cursor.getCount()>0;
		} catch (Throwable e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	

	public final boolean hasPictures() {
		boolean pictures = false;
		Cursor cursor = null;
		try {

			cursor = database.queryFirst(
					"ZPICTURE", 
					new String[] { "count(ZPICTURE.z_pk)" }, 
					(String)null,  (String[]) null);
			if (cursor != null && cursor.moveToFirst()) {
				pictures = cursor.getInt(0) > 0;
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pictures;
	}

	/**
	 * @return true if has favourites
	 */
	public final boolean hasFavorites() {
		Cursor results = null;
		boolean result = false;

		try {

			results = database.queryFirst("zattraction",
					new String[] { "zattraction.z_pk" } ,
					new StringBuilder("zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ")
					.append("and zattraction.zfavorite=1")
					.toString()
					, 
					(String[])null);
			if (results != null) {
				result = results.getCount() > 0;
			}
		} catch (Throwable e) {

		} finally {

			if (results != null) {
				results.close();
			}

		}
		return result;
	}

	public final boolean tripHasVisits(int tripId) {
		Cursor results = null;
		boolean result = false;

		try {
			if (tripId > 0) {

				results = database.queryFirst("ZVISIT",
						new String[] { "ZVISIT.Z_PK" }, "ZVISIT.Ztrip=? ",
						new String[] { String.valueOf(tripId) });
				if (results != null) {
					result = results.getCount() > 0;
				}
			}
		} catch (Throwable e) {

		} finally {

			if (results != null) {
				results.close();
			}

		}
		return result;
	}

	

	public final boolean hasNonAccommodationVisits(int tripId) {

		Cursor results = null;
		boolean result = false;

		try {
			if (tripId > 0) {

				String query = "SELECT count(zvisit.z_pk) FROM zvisit "
						+ "left join zperiodtype on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE "
						+ "where zperiodtype.ZISACCOMMODATION !=1 and zvisit.ztrip="
						+ tripId;
				results = database.rawQueryGuarded(query);
				if (results != null && results.moveToFirst()) {
					result = results.getInt(0) > 0;
				}

			}
		} catch (Throwable e) {

		} finally {

			if (results != null) {
				results.close();
			}

		}
		return result;

	}

	/**
	 * Deletes every visit in every trip and resets usage flags on attractions; the result is true
	 * only if both the delete and the update changed something.
	 */
	public final boolean resetTripUsage() {
		boolean result = false;

		this.clearValues();
		try {
			this.values.put("ZUSEDINTRIP", 0);
			this.values.put("ZMANUALLYDELETEDFROMTRIP", 0);

			result = this.database.delete("ZVISIT", null);

			result &= database.update(
					"ZATTRACTION",
					"ZUSEDINTRIP=1 or (zattraction.zmanuallydeletedfromtrip=1 OR zattraction.zmanuallydeletedfromtrip is Null)", values) > 0;

			this.touchMainTrip();
		} catch (Throwable e) {

		} finally {
			this.clearValues();
		}
		return result;
	}

	/**
	 * The ORDER BY rides in the where text so the first row holds the highest order; an empty
	 * period gives 0.
	 */
	public final int getMaxOrderInPeriod(int dayNumber, int periodType,
			int tripId) {
		Cursor cursor = null;
		int result = 0;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("ztrip=").append(tripId)
			.append(" and zdaynumber=").append(dayNumber)
			.append(" AND zperiodType= ").append(periodType)
			.append("  order by  zorderinperiod desc ");
					

			cursor = database.queryFirst("zvisit", new String[] { "zorderinperiod" }, 
					
					builder.toString(),  (String[]) null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;

	}

	/**
	 * The caller owns and must close the returned cursor; it is null when the query fails.
	 */
	public final Cursor getDayVisits(int day, int periodID) {
		Cursor cursor = null;
		try {

			String joines = "left join ztrip on ztrip.z_pk=zvisit.ztrip "
					+ "left join zattraction on zattraction.z_pk=zvisit.zattraction "
					+ "left join zsubject on zattraction.zsubject=zsubject.z_pk "
					+ categoryTranslationJoin()
					+ " "
					+ buildCityJoin()
					+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
					+ language
					+ "' left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";
			String condition = "ztrip.zismain=1 and " 
					+ "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
					+ " " + "and ZVISIT.ZDAYNUMBER=" + day
					+ " and ZVISIT.zperiodType=" + periodID
					+ " group by _id ORDER BY ZVISIT.ZORDERINPERIOD ";

			cursor = this.database.queryGuarded("ZVISIT", joines,
					TripQueryColumns.ATTRACTION_VISIT_PROJECTION,  condition, 
					new String[ 0], null);

		} catch (Throwable e) {

		}
		return cursor;
	}

	/**
	 * In city-area mode the city table is not joined; the area translation join follows the
	 * current language in both modes.
	 */
	private final String buildCityJoin() {

		String cityAreaJoin = "  left  join ZCITYAREATRANSLATION on  ZCITYAREATRANSLATION.ZCITYAREA=zattraction.ZCITYAREA  and "
				+ "  ZCITYAREATRANSLATION.zlanguage like '" + language + "' ";
		return !cityAreaMode ? " left   join ZCITY  on zattraction.zcity=zcity.z_pk "
				+ "left outer join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA "
				+ cityAreaJoin
				: " left outer join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA "
						+ cityAreaJoin;
	}

	/**
	 * Same as getDayVisits but drops free-text and activity subjects; the caller owns and must
	 * close the returned cursor.
	 */
	public final Cursor getDayVisitsWithoutFreeText(int day, int periodID) {
		Cursor cursor = null;
		try {

			String joines = "left join ztrip on ztrip.z_pk=zvisit.ztrip "
					+ "left join zattraction on zattraction.z_pk=zvisit.zattraction "
					+ "left join zsubject on zattraction.zsubject=zsubject.z_pk "
					+ categoryTranslationJoin()
					+ " "
					+ buildCityJoin()
					+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"
					+ " and ZTRANSLATION.zlanguage like '"
					+ language
					+ "'  left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  "
					+ "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

			String condition = "ztrip.zismain=1 and "
					+ "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
					+ " " + "and zsubject.ztype not like 'free_text' and zsubject.ztype not like 'activity' "
					+ "and ZVISIT.ZDAYNUMBER="
					+ day
					+ " and ZVISIT.zperiodType="
					+ periodID
					+ " group by _id ORDER BY ZVISIT.ZORDERINPERIOD ";

			cursor = database.queryGuarded("ZVISIT", joines, 
					TripQueryColumns.ATTRACTION_VISIT_PROJECTION,
					condition, new String[0], null);

		} catch (Throwable e) {

		}
		return cursor;
	}

}
