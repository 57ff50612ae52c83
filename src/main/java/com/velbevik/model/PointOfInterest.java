/*
 * Holds one place of interest as a mutable record with public fields. It can be built empty, from
 * a PoiItem or PoiUpload with a fixed subject id, as a copy of another instance, or from server
 * JSON, and it can be written back as a JSON object or string. Opening rules are loaded lazily
 * from the TripDao by dbId into one list, which the three availability checks and the
 * opening-hours text all share. Per-date answers are memoized in a map keyed by Date. Address,
 * label, price and facility texts are built as HTML fragments from TripDao lookups. Identity rests
 * on dbId alone, and releaseResources drops the cached collections.
 */
package com.velbevik.model;

import android.content.Context;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.ComparisonResult;
import com.velbevik.types.DayPeriod;
import com.velbevik.types.OpeningType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.HtmlUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Latitude and longitude come from the GeoPoint superclass. Constructors set them through
 * setLatitude and setLongitude, while fromJson assigns the fields directly.
 */
public final class PointOfInterest extends org.pellatec.track.GeoPoint {
	public String title;
	public String email;
	public String contactEmail;
	public String comment;
	public String website;
	public String imageUrl;
	public String phone;
	public String hoursText;
	/**
	 * Starts at 1 rather than the float default 0, and the copy constructor carries it over.
	 */
	public float scale = 1;
	public String code;
	public String iconUrl;
	public OsmFeature region;
	public boolean deleted;
	public String country;
	public int categoryDbId;
	public String subtitle;
	public String zipCode;
	public String district;
	public int regionId;
	public Date lastModified;
	public boolean enabled = true;
	public int rank = 0;
	public String localizedName;
	public String distanceText;
	public int status = 0;
	/**
	 * Set together with distanceText by updateDistance. A value of -1 or below leaves the text
	 * empty.
	 */
	public double distance;
	public int selectedIndex = -1;
	public double minDistance;
	public int position;
	public int dbId;
	public boolean usedInTrip;
	public String description;
	public String houseNumber;
	public String street;
	public double rating;
	public long createdAt;
	public int priority = -1;
	public boolean favorite = false;
	public int sourceId = -1;
	public boolean verified;
	public boolean active = false;
	public int poiId = 0;
	/**
	 * Defaults to -1. toJson sends it as "id" only when it is positive, so the default and 0 both
	 * leave the key out.
	 */
	public int remoteId = -1;
	/**
	 * Memoized day answers keyed by the exact Date, so two Dates on the same day but at different
	 * milliseconds are cached separately. isOpenOn fills it for every date it evaluates.
	 * isAvailableOn and isOpenAtTime read it but write to it only when the place has no opening
	 * rules. Only clearDateCache empties it.
	 */
	private HashMap<Date, Boolean> dateCache = new HashMap<Date, Boolean>();
	/**
	 * Lazily filled by loadOpeningHours. buildOpeningHoursText sorts this same list in place, so
	 * the order the availability checks later walk through can change after the text is built.
	 */
	private ArrayList<ScheduleItem> openingHours = new ArrayList<ScheduleItem>();
	/**
	 * Facility names grouped by heading, filled on first use by buildAttributesText.
	 */
	private HashMap<String, ArrayList<String>> attributesByGroup = new HashMap<String, ArrayList<String>>();
	/**
	 * Price rows filled on first use by buildPriceList and reused on later calls.
	 */
	private ArrayList<ScoredLabel> prices = new ArrayList<ScoredLabel>();
	public int categoryId;
	public int cityId;
	public boolean isPrivate;
	public int priorityLevel;
	public String notes;
	public int sequence;
	public String iphonePoiId;
	public String localId;
	public boolean alreadySuggested;
	public boolean manuallyDeleted;
	public boolean isFavorite;
	public int sortIndex;
	public String userId;
	public boolean reviewed;
	public int cityDbId;	
	public int subjectId;
	public int typeId;
	public boolean flagged;
	public String note;
	public String discountType;
	public boolean dirty;
	public int score;
	public boolean promoted;
	public String label;
	public String typeName;
	/** Translated name, shown as the title of the details screen; fax number of the place. */
	public String slug;
	public String fax;
	/** Row values of the list cursors: municipality, city area and category names. */
	public String municipality;
	public String cityArea;
	public String categoryName;
	/** Marker look: colour and icon-font symbol of the subject. */
	public int mainColor;
	public String symbol;
	/** Server id of the main picture. */
	public int pictureIdMtrip;
	/** Price level and the show-picture flag of the list cursors. */
	public int priceRange;
	public boolean showphoto;
	/** The stay of an accommodation visit: reservation and room type, arrival time. */
	public String reservationCode;
	public String roomType;
	public String startTime;
	/** List cursor values: subject id (ZIDMTRIP), trip of the visit, visited. */
	public int tripFk;
	public int visitTrip;
	public boolean visited;

	/**
	 * Leaves every field at its declared default. fromJson starts from this and fills the fields
	 * the JSON provides.
	 */
	public PointOfInterest() {
	}
	
	public PointOfInterest(int id) {
		dbId = id;
	}
	
	/**
	 * A null item leaves every field at its default. Otherwise the title is taken from the item's
	 * photoPath, and the marker colour and symbol for subject 900002 are looked up into typeId and
	 * typeName. tripDao must be non-null whenever item is non-null.
	 */
	public PointOfInterest(PoiItem item, TripDao tripDao) {
		if (item != null) {
			dbId = item.id;
			title = item.photoPath;
			setLatitude(item.latitude);
			setLongitude(item.longitude);
			subjectId = 900002;
			typeId = tripDao.getSubjectColor(900002);
			typeName = tripDao.getSubjectSymbol(900002);
		}
	}
	
	/**
	 * Same as the PoiItem constructor, except that dbId comes from the upload's localId and the
	 * title from its name.
	 */
	public PointOfInterest(PoiUpload item, TripDao tripDao) {
		if (item != null) {
			dbId = item.localId;
			title = item.name;
			setLatitude(item.latitude);
			setLongitude(item.longitude);
			subjectId = 900002;
			typeId = tripDao.getSubjectColor(900002);
			typeName = tripDao.getSubjectSymbol(900002);
		}
	}
	
	/**
	 * Copies scalar fields and references one by one. The region object and the strings are shared
	 * with the source, not cloned. The date cache, opening hours, prices and attributes start
	 * empty here and are reloaded on demand. Fields not assigned here, such as cityId, fax, slug,
	 * mainColor, symbol and lastModified, keep their defaults. The argument must not be null.
	 */
	public PointOfInterest(PointOfInterest pOfInterest) {		
		dbId = pOfInterest.dbId;
		this.setLatitude(pOfInterest.latitude);
		this.setLongitude(pOfInterest.longitude);
		title = pOfInterest.title;
		contactEmail = pOfInterest.contactEmail;
		comment = pOfInterest.comment;
		website = pOfInterest.website;
		imageUrl = pOfInterest.imageUrl;
		phone = pOfInterest.phone;
		hoursText = pOfInterest.hoursText;
		scale = pOfInterest.scale;
		code = pOfInterest.code;
		iconUrl = pOfInterest.iconUrl;
		region = pOfInterest.region;
		deleted = pOfInterest.deleted;
		country = pOfInterest.country;
		categoryDbId = pOfInterest.categoryDbId;
		subtitle = pOfInterest.subtitle;
		zipCode = pOfInterest.zipCode;
		district = pOfInterest.district;
		regionId = pOfInterest.regionId;
		rank = pOfInterest.rank;
		email = pOfInterest.email;
		distance = pOfInterest.distance;
		status = pOfInterest.status;
		localizedName = pOfInterest.localizedName;
		distanceText = pOfInterest.distanceText;		
		dbId = pOfInterest.dbId;
		usedInTrip = pOfInterest.usedInTrip;
		poiId = pOfInterest.poiId;
		description = pOfInterest.description;
		street = pOfInterest.street;
		houseNumber = pOfInterest.houseNumber;
		rating = pOfInterest.rating;
		categoryId = pOfInterest.categoryId;
		createdAt = pOfInterest.createdAt;
		favorite = pOfInterest.favorite;
		sortIndex = pOfInterest.sortIndex;
		sourceId = pOfInterest.sourceId;
		verified = pOfInterest.verified;
		active = pOfInterest.active;
		isPrivate = pOfInterest.isPrivate;
		remoteId = pOfInterest.remoteId;
		priorityLevel = pOfInterest.priorityLevel;
		notes = pOfInterest.notes;
		sequence = pOfInterest.sequence;
		isFavorite = pOfInterest.isFavorite;
		reviewed = pOfInterest.reviewed;
		localId = pOfInterest.localId;
		alreadySuggested = pOfInterest.alreadySuggested;
		manuallyDeleted = pOfInterest.manuallyDeleted;
		iphonePoiId = pOfInterest.iphonePoiId;
		cityDbId = pOfInterest.cityDbId;
		userId = pOfInterest.userId;
		promoted = pOfInterest.promoted;
		subjectId = pOfInterest.subjectId;
		typeId = pOfInterest.typeId;
		enabled = pOfInterest.enabled;
		typeName = pOfInterest.typeName;
		discountType = pOfInterest.discountType;
		flagged = pOfInterest.flagged;
		score = pOfInterest.score;
		note = pOfInterest.note;
		label = pOfInterest.label;
		dirty = pOfInterest.dirty;
	}

	/**
	 * Builds an instance from one server JSON object using the opt getters, so missing keys never
	 * throw. Missing strings become empty strings, missing ints become 0, and missing doubles
	 * become NaN.
	 */
	public static PointOfInterest fromJson(JSONObject json, final TripDao database) {
		PointOfInterest item = new PointOfInterest();
		// The server category and city ids are translated into local database primary keys through
		// the ZCATEGORY and ZCITY tables before they are stored.
		item.categoryDbId = database.findPrimaryKey(json.optInt("category_id"), "ZCATEGORY");
		item.cityDbId = database.findPrimaryKey(json.optInt("city_id"), "ZCITY");
		item.email = json.optString("email");
		// Every place read from JSON is marked verified, whatever the payload says.
		item.verified = true;
		item.houseNumber = json.optString("house_no");
		item.remoteId = json.optInt("id");
		item.localId = json.optString("id_local");
		// A missing coordinate becomes NaN here. toJson and toJsonString would later fail on it,
		// because JSONObject.put rejects NaN doubles.
		item.latitude = json.optDouble("latitude");
		item.longitude = json.optDouble("longitude");
		item.title = json.optString("name");
		item.phone = json.optString("phone");
		item.poiId = json.optInt("poi_id");
		item.street = json.optString("street");
		item.subjectId = json.optInt("subject_id");
		item.zipCode = json.optString("zip");
		item.description = json.optString("description");
		item.userId = json.optString("user_id");
		return item;
	}
	
	/**
	 * Serializes the upload subset of fields. It uses the key names "iphone_poi_id" and
	 * "house_no", which differ from toJson's "id_local" and "house_number". String fields that are
	 * null are left out, because JSONObject.put with a null value removes the key.
	 */
	public final String toJsonString() {
		JSONObject json = new JSONObject();
		String jsonString = null;
		try {
			json.put("iphone_poi_id", iphonePoiId);
			json.put("subject_id", subjectId);
			json.put("category_id", categoryId);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("name", title);
			json.put("description", description);
			json.put("phone", phone);
			json.put("zip", zipCode);
			json.put("street", street);
			json.put("email", email);
			json.put("house_no", houseNumber);
			jsonString = json.toString();
		} catch (Exception ex) {
			// returns null on failure
		}
		// Still null if any put threw, for example on a NaN or infinite coordinate.
		return jsonString;
	}
	
	/**
	 * Builds the fuller JSON form, including the trip flags and the creation time.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id_local", iphonePoiId);
			if (remoteId > 0) {
				json.put("id", remoteId);
			}
			json.put("subject_id", subjectId);
			json.put("category_id", categoryId);
			json.put("created_at", createdAt);
			json.put("city_id", cityId);
			json.put("name", title);
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("house_number", houseNumber);
			json.put("street", street);
			json.put("zip", zipCode);
			json.put("phone", phone);
			json.put("email", email);
			json.put("isPrivate", isPrivate);
			json.put("usedInTrip", usedInTrip);
			json.put("alreadySuggested", alreadySuggested);
			json.put("manuallyDeletedFromTrip", manuallyDeleted);
			json.put("description", description);
		} catch (JSONException ex) {
			// Any JSON error, such as a NaN latitude, makes the whole result null instead of a
			// partial object, so callers must check for null.
			json = null;
		}
		return json;
	}
	
	/**
	 * Always stores the raw distance. The formatted text is reset first, so a value of -1 or below
	 * leaves distanceText as "" instead of the previous text. For example, -1 gives "", while 1500
	 * gives whatever GeoUtils.formatDistance produces.
	 */
	public final void updateDistance(Context context, double distance, boolean abbreviated) {
		this.distanceText = "";
		this.distance = distance;
		if (distance > -1) {
			this.distanceText = GeoUtils.formatDistance(context, distance, abbreviated);
		}
	}
	
	/**
	 * Straight-line distance in metres via GeoUtils. Unlike distanceToLocation, there is no null
	 * guard, so point must not be null.
	 */
	public final double distanceTo(PointOfInterest point) {
		return GeoUtils.distanceMeters(latitude, longitude, point.latitude, point.longitude);
	}
	
	/**
	 * A null location gives 0 metres rather than an error.
	 */
	public final double distanceToLocation(org.pellatec.track.GeoPoint location) {
		if (location == null) {
			return 0;
		}
		return GeoUtils.distanceMeters(latitude, longitude, location.latitude, location.longitude);
	}
	
	/**
	 * Decides whether the place is open on the calendar day of searchDate and caches every
	 * computed answer. Closed-all-day rules return false at once. Matching open rules set the
	 * result to true but keep scanning, so a later closed-all-day rule still wins, except for
	 * date-specific rules. If no status-1 rule exists at all, the answer is true. A status-1 rule
	 * that exists but does not match leaves the answer false.
	 */
	public final boolean isOpenOn(Date searchDate, final TripDao database) {
		boolean available = true;
		// A cached answer skips the rule scan entirely. This includes answers that isAvailableOn
		// or isOpenAtTime stored for the empty-rules case.
		if (dateCache.containsKey(searchDate)) {
			available = dateCache.get(searchDate);
		} else {
			ArrayList<ScheduleItem> items = loadOpeningHours(database);
			// A place with no rules counts as open, and that answer is cached.
			if (items.isEmpty()) {
				dateCache.put(searchDate, true);
				return true;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(searchDate);
			int searchDay = calendar.get(Calendar.DAY_OF_MONTH);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			int searchMonth = calendar.get(Calendar.MONTH);
			// Starts false so that, when open rules exist, only a matching one can turn the result
			// true.
			available = false;
			boolean hasAvailabilityRule = false;
			for (final ScheduleItem item : items) {
				// A date rule matches on day of month and month only, so it repeats every year. A
				// null arrivalDate makes the rule skipped entirely.
				if (item.details == OpeningType.ON_DATE) {
					if (item.arrivalDate != null) {
						calendar.setTime(item.arrivalDate);
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						int month = calendar.get(Calendar.MONTH);		     		
						if ((searchDay == day) && (searchMonth == month)) {
							if (item.status == 0) {
			                	// A closed rule counts as closing the whole day only when all four
			                	// time fields are zero. A closed rule that carries hours does not
			                	// change the day result here.
			                	if (item.endIndex == 0 && item.startIndex == 0 && item.rank == 0 && item.priority == 0) {
			                		available = false;
			                		dateCache.put(searchDate, false);
			                		return false;
			                	}
			                 } else if (item.status == 1) {
			                	 available = true;
			                	 dateCache.put(searchDate, true);
			                	 return true;
			                 }
						}
						// Any open rule, matching or not, means the place has explicit opening
						// days. Without a match, the final result stays false.
						if (item.status == 1) {
							hasAvailabilityRule = true;
						}
					}
					continue;
				}
				// Each rule stores one flag per weekday, and the code reads the flag for the
				// search day: roomCount for Sunday, hours for Monday, minutes for Tuesday, seconds
				// for Wednesday, extraA for Thursday, extraB for Friday and infantCount for
				// Saturday. A value of 1 means the rule covers that day.
				if (item.details == OpeningType.ALL_YEAR) {
           	 		boolean allYearMatch = true;
           	 		switch (dayOfWeek) {
					case Calendar.SUNDAY:
						allYearMatch = item.roomCount == 1;
						break;
					case Calendar.MONDAY:
						allYearMatch = item.hours == 1;
						break;
					case Calendar.TUESDAY:
						allYearMatch = item.minutes == 1;
						break;
					case Calendar.WEDNESDAY:
						allYearMatch = item.seconds == 1;
						break;
					case Calendar.THURSDAY:
						allYearMatch = item.extraA == 1;							
						break;							
					case Calendar.FRIDAY:
						allYearMatch = item.extraB == 1;							
						break;
					case Calendar.SATURDAY:
						allYearMatch = item.infantCount == 1;
						break;
					default:
						break;
				    }
                    if (allYearMatch) {
                   	 // A matching open rule only records true and the loop continues, so a later
                   	 // matching closed-all-day rule can still return false.
                   	 if (item.status == 1) {
                   		 available = true;
                   	 } else if (item.status == 0) {
                   		 if (item.endIndex == 0 && item.startIndex == 0 && item.rank == 0 && item.priority == 0) {
                   			available = false;
                   	 		dateCache.put(searchDate, false);
                   	 		return false;
                   		 }
                   	 }
                    }
					if (item.status == 1) {
						hasAvailabilityRule = true;
					}
                    continue;
                } 
            	// A period rule must match both the weekday flag and a day/month range built from
            	// departureDate to closingDate. The year is ignored except in the full-date
            	// fallback.
            	if (item.details == OpeningType.FOR_PERIOD) {
           	 		boolean allYearMatch = true;
           	 		switch (dayOfWeek) {
               	 	case Calendar.SUNDAY:
               	 		allYearMatch = item.roomCount == 1;
               	 		break;
               	 	case Calendar.MONDAY:
               	 		allYearMatch = item.hours == 1;
               	 		break;
               	 	case Calendar.TUESDAY:
               	 		allYearMatch = item.minutes == 1;
               	 		break;
               	 	case Calendar.WEDNESDAY:
               	 		allYearMatch = item.seconds == 1;
               	 		break;
               	 	case Calendar.THURSDAY:
               	 		allYearMatch = item.extraA == 1;							
               	 		break;							
               	 	case Calendar.FRIDAY:
               	 		allYearMatch = item.extraB == 1;							
               	 		break;
               	 	case Calendar.SATURDAY:
               	 		allYearMatch = item.infantCount == 1;
               	 		break;
               	 	default:
               	 		break;
           	 		}
           	 		boolean periodMatch = true;
           	 		// With both ends present, the first branch treats the range as running forward
           	 		// inside the year. For example, monthIn 5 and dayIn 15 to monthOut 8 and
           	 		// dayOut 15 covers search month 6, day 1. Calendar months start at 0.
           	 		if ((item.departureDate != null) && (item.closingDate != null)) {    
           	 			calendar.setTime(item.departureDate);
           	 			int dayIn = calendar.get(Calendar.DAY_OF_MONTH);
           	 			int monthIn = calendar.get(Calendar.MONTH);
           	 			calendar.setTime(item.closingDate);
           	 			int dayOut = calendar.get(Calendar.DAY_OF_MONTH);
           	 			int monthOut = calendar.get(Calendar.MONTH);
           	 			boolean apply =  true;
           	 			// The branch is chosen by comparing the two full Dates against the
           	 			// ComparisonResult ascending value. The first branch tests an inclusive
           	 			// forward range. The else branch tests a range that wraps past the end of
           	 			// the year.
           	 			if (item.closingDate.compareTo(item.departureDate) != ComparisonResult.NSOrderedAscending.value) {
           	 				if ((searchMonth > monthIn) || ((searchMonth == monthIn) && (searchDay >= dayIn))) {
           	 					if ((searchMonth < monthOut) || ((searchMonth == monthOut) && (searchDay <= dayOut))) {
           	 						apply = true;
           	 					} else {
           	 						apply = false;
           	 					}
           	 				} else {
           	 					apply = false;
           	 				}
               	 			// outside the recurring day/month range: fall back to the full dates
               	 			if (!apply) {
               	 				if (searchDate.after(item.departureDate) && searchDate.before(item.closingDate)) {
               	 					periodMatch = true;
               	 				} else {
               	 					periodMatch = false;
               	 				}
               	 			} else {
               	 				periodMatch = true; 
               	 			}                		
           	 			} else {
           	 				// Wrapping range: the search day is excluded only when it falls
           	 				// strictly after the end and strictly before the start. With monthIn
           	 				// 10, dayIn 1 and monthOut 1, dayOut 28, search month 5 is after the
           	 				// end and before the start, so it is excluded. Search month 0 is not
           	 				// after the end, so it is included.
           	 				if ((searchMonth > monthOut) || ((searchMonth == monthOut) && (searchDay > dayOut))) {
           	 					if ((searchMonth < monthIn) || ((searchMonth == monthIn) && (searchDay < dayIn))) {
           	 						apply = false;
           	 					} else {
           	 						apply = true;
           	 					}
           	 				} else {
           	 					apply = true;
           	 				}	
               	 			periodMatch = apply;
           	 			}
               		} else if (item.departureDate != null) {
						calendar.setTime(item.departureDate);
						int dayIn = calendar.get(Calendar.DAY_OF_MONTH);
						int monthIn = calendar.get(Calendar.MONTH);
               			boolean apply = ((searchMonth > monthIn) || ((searchMonth == monthIn) && (searchDay >= dayIn)));
               			periodMatch = apply;
               		} else if (item.closingDate != null) {
               			calendar.setTime(item.closingDate);
               			int dayOut = calendar.get(Calendar.DAY_OF_MONTH);
               			int monthOut = calendar.get(Calendar.MONTH);
               			boolean apply = ((searchMonth < monthOut) || ((searchMonth == monthOut) && (searchDay <= dayOut)));
               			periodMatch = apply;
               		}
           	 		// The same decision as for all-year rules, applied only when both the weekday
           	 		// and the range match.
           	 		if (allYearMatch && periodMatch) {
                       	if (item.status == 1) {
                       		available = true;
                       	} else if (item.status == 0) {
                       		if (item.endIndex == 0 && item.startIndex == 0 && item.rank == 0 && item.priority == 0) {
                       			available = false;
                       			dateCache.put(searchDate, false);
                       			return false;
                       		}
                       	}
					}
                    if (item.status == 1) {
                    	hasAvailabilityRule = true;
                    }          	 				   	
               	}
			}
			// No open rule anywhere means only closures were defined, and none closed this day, so
			// the place counts as open. Otherwise the accumulated value is cached.
			if (!hasAvailabilityRule) {
				available = true;
				dateCache.put(searchDate, true);
			} else {
				dateCache.put(searchDate, available);
			}	
		}
        return available;
	}

	/**
	 * A first-match variant of isOpenOn. The first matching rule decides, so its answer depends on
	 * the order of the loaded list. A null date counts as available. Apart from the empty-rules
	 * case, results are not written to the date cache.
	 */
	public final boolean isAvailableOn(Date searchDate, final TripDao database) {
		if (searchDate == null) {
			return true;
		}
		if (dateCache.containsKey(searchDate)) {
			return dateCache.get(searchDate);
		} else {
			ArrayList<ScheduleItem> items = loadOpeningHours(database);
			if (items.isEmpty()) {
				dateCache.put(searchDate, true);
				return true;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(searchDate);
			int searchDay = calendar.get(Calendar.DAY_OF_MONTH);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			int searchMonth = calendar.get(Calendar.MONTH);
			boolean hasAvailabilityRule = false;
			// Any status-0 rule that matches returns false regardless of its hours, unlike
			// isOpenOn, which only closes on rules whose four time fields are all zero.
			for (final ScheduleItem item : items) {
				if (item.details == OpeningType.ON_DATE) {
					// Unlike isOpenOn, there is no check for a null arrivalDate before it is read
					// through the Calendar.
					calendar.setTime(item.arrivalDate);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int month = calendar.get(Calendar.MONTH);
					if (item.status == 1) {
						hasAvailabilityRule = true;
					}
					if ((searchDay == day) && (searchMonth == month)) {
	                	boolean appliesOnDate = ((searchDay == day) && (searchMonth == month));
	                	if (appliesOnDate) {        	 		
	                		if (item.status == 0) {
	                			return false;
	                        } else if (item.status == 1) {
                        	 	return true;
	                        }        		
	                    }
					}
					continue;
				}
				if (item.details == OpeningType.ALL_YEAR) {
           	 		boolean allYearMatch = true;
           	 		switch (dayOfWeek) {
               	 	case Calendar.SUNDAY:
               	 		allYearMatch = item.roomCount == 1;
               	 		break;
               	 	case Calendar.MONDAY:
               	 		allYearMatch = item.hours == 1;
               	 		break;
               	 	case Calendar.TUESDAY:
               	 		allYearMatch = item.minutes == 1;
               	 		break;
               	 	case Calendar.WEDNESDAY:
               	 		allYearMatch = item.seconds == 1;
               	 		break;
               	 	case Calendar.THURSDAY:
               	 		allYearMatch = item.extraA == 1;							
               	 		break;							
               	 	case Calendar.FRIDAY:
               	 		allYearMatch = item.extraB == 1;							
               	 		break;
               	 	case Calendar.SATURDAY:
               	 		allYearMatch = item.infantCount == 1;
               	 		break;
               	 	default:
               	 		break;
           	 		}
           	 		// Open rules are noted before the match test, so a non-matching open rule
           	 		// still makes the fallback result false.
           	 		if (item.status == 1) {
           	 			hasAvailabilityRule = true;
           	 		}
           	 		if(allYearMatch) {
               	 		if (item.status == 0 ) {
               	 			return false;
               	 		} else if (item.status == 1) {
               	 			return true;
               	 		}          		            		
               	 	}           	 
           	 	}  else if (item.details == OpeningType.FOR_PERIOD) {
           	 		if (item.status == 1) {
           	 			hasAvailabilityRule = true;
           	 		}
           	 		boolean allYearMatch =true;
           	 		switch (dayOfWeek) {
               	 	case Calendar.SUNDAY:
               	 		allYearMatch = item.roomCount == 1;
               	 		break;
               	 	case Calendar.MONDAY:
               	 		allYearMatch = item.hours == 1;
               	 		break;
               	 	case Calendar.TUESDAY:
               	 		allYearMatch = item.minutes == 1;
               	 		break;
               	 	case Calendar.WEDNESDAY:
               	 		allYearMatch = item.seconds == 1;
               	 		break;
               	 	case Calendar.THURSDAY:
               	 		allYearMatch = item.extraA == 1;							
               	 		break;							
               	 	case Calendar.FRIDAY:
               	 		allYearMatch = item.extraB == 1;							
               	 		break;
               	 	case Calendar.SATURDAY:
               	 		allYearMatch = item.infantCount == 1;
               	 		break;
               	 	default:
               	 		break;
           	 		}
           	 		boolean periodMatch = true;
           	 		if ((item.departureDate != null) && (item.closingDate != null)) {    
           	 			calendar.setTime(item.departureDate);
           	 			int dayIn = calendar.get(Calendar.DAY_OF_MONTH);
           	 			int monthIn = calendar.get(Calendar.MONTH);
           	 			calendar.setTime(item.closingDate);
           	 			int dayOut = calendar.get(Calendar.DAY_OF_MONTH);
           	 			int monthOut = calendar.get(Calendar.MONTH);
           	 			boolean apply =  true;
           	 			// The forward-range branch here has no fallback to the full departure and
           	 			// closing dates, so a day outside the day/month range never matches, even
           	 			// when it lies between the two full Dates.
           	 			if (item.closingDate.compareTo(item.departureDate) != ComparisonResult.NSOrderedAscending.value) {
           	 				if ((searchMonth > monthIn) || ((searchMonth == monthIn) && (searchDay >= dayIn))) {
           	 					if ((searchMonth < monthOut) || ((searchMonth == monthOut) && (searchDay <= dayOut))) {
           	 						apply = true;
           	 					} else {
           	 						apply = false;
           	 					}
           	 				} else {
           	 					apply = false;
           	 				}
               	 			periodMatch = apply;
           	 			} else {
           	 				if ((searchMonth > monthOut) || ((searchMonth == monthOut) && (searchDay > dayOut))) {
           	 					if ((searchMonth < monthIn) || ((searchMonth == monthIn) && (searchDay < dayIn))) {
           	 						apply = false;
           	 					} else {
           	 						apply = true;
           	 					}
           	 				} else {
           	 					apply = true;
           	 				}	
               	 			periodMatch = apply;
           	 			}
               		} else if (item.departureDate != null) {
						calendar.setTime(item.departureDate);
						int dayIn = calendar.get(Calendar.DAY_OF_MONTH);
						int monthIn = calendar.get(Calendar.MONTH);
               			boolean apply = ((searchMonth > monthIn) || ((searchMonth == monthIn) && (searchDay >= dayIn)));
               			periodMatch = apply;
               		} else if (item.closingDate != null) {
               			calendar.setTime(item.closingDate);
               			int dayOut = calendar.get(Calendar.DAY_OF_MONTH);
               			int monthOut = calendar.get(Calendar.MONTH);
               			boolean apply = ((searchMonth < monthOut) || ((searchMonth == monthOut) && (searchDay <= dayOut)));
               			periodMatch = apply;
               		}
           	 		if (allYearMatch && periodMatch) {
                       	if (item.status == 0) {
                       		return false;
                       	} else if (item.status == 1) {
                       		return true;
                       	}            		            		
               	}	               
	       	}
			}
			// When no rule matched, the answer is true only if the place has no open rules at all.
			return !hasAvailabilityRule;
		}
	}

	/**
	 * Decides whether the place is open during a day period, comparing rule times with
	 * period.startHour and period.endHour in minutes after midnight. A null period or a null date
	 * answers true. Any cached day answer is returned as is, without looking at the period.
	 */
	public final boolean isOpenAtTime(Date searchDate, final TripDao database, DayPeriod period) {
		boolean available = true;
		if (period == null || searchDate == null) {
			return true;
		}
		// The cache holds day-level answers from isOpenOn, so a day cached as open is reported
		// open for every period.
		if (dateCache.containsKey(searchDate)) {
			available = dateCache.get(searchDate);
		} else {
			ArrayList<ScheduleItem> items = loadOpeningHours(database);
			if (items.isEmpty()) {
				dateCache.put(searchDate, true);
				return true;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(searchDate);
			int searchDay = calendar.get(Calendar.DAY_OF_MONTH);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			int searchMonth = calendar.get(Calendar.MONTH);
			boolean hasAvailabilityRule = false;
			for (final ScheduleItem item : items) {
				if (item.details == OpeningType.ON_DATE) {
					calendar.setTime(item.arrivalDate);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int month = calendar.get(Calendar.MONTH);
					if (item.status == 1) {
						hasAvailabilityRule = true;
					}
					if ((searchDay == day) && (searchMonth == month)) {
	                	boolean appliesOnDate = ((searchDay == day) && (searchMonth == month));
	                	if (appliesOnDate) {
                	 		// Both time sides negative, or all four time fields zero, means the
                	 		// rule covers the whole day, so its status decides directly.
                	 		if (item.startIndex < 0 && item.endIndex < 0 || item.startIndex == 0 && item.endIndex == 0 && item.rank == 0 && item.priority == 0) {
	                			if (item.status == 0) {
	                				return false;
	                			} else if (item.status == 1) {
	                				return true;
	                			}
	                		} else if (item.startIndex < 0 && item.endIndex >= 0) {
	                			if (item.status == 0 && (item.endIndex * 60 + item.priority) <= period.startHour * 60) {
	                				return false;
	                			} else if (item.status == 1 && (item.endIndex * 60 + item.priority) <= period.endHour * 60) {
	                				return true;
	                 			}
	                		} else if (item.startIndex >= 0 && item.endIndex < 0) {
	             				if (item.status == 0 && (item.startIndex * 60 + item.rank) >= period.endHour * 60) {
	                				return false;
	                			} else if (item.status == 1 && (item.startIndex * 60 + item.rank) >= period.startHour * 60) {
	                				return true;
	                 			}
	                		} else if (item.startIndex >= 0 && item.endIndex >= 0) {
	             				// Both sides are set. timeIn comes from endIndex and priority, and
	             				// timeOut from startIndex and rank. overlap requires the rule to
	             				// span the whole period, and partOverlap2 requires any
	             				// intersection.
	             				int timeIn = item.endIndex * 60 + item.priority;
	             				int timeOut = item.startIndex * 60 + item.rank;
	             				boolean overlap = (timeIn <= period.startHour * 60) && (timeOut >= period.endHour * 60);
	             				boolean partOverlap2 = (timeIn <= period.endHour * 60) && (timeOut >= period.startHour * 60);
	             				// The closed span is clipped to one hour either side of the
	             				// period, then compared with the required length. For example,
	             				// rule 420 to 1200 and period 8 to 12 give timeOut clipped to 780,
	             				// and a span of 780-420 = 360.
	             				if (item.status == 0 && overlap) {
            						timeIn = timeIn < (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : timeIn;
            						timeOut = timeOut > (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : timeOut;
            						if ((timeOut - timeIn) >= ((period.endHour - period.startHour - 1) * 60)) {
										return false;
									}
								} else if (item.status == 1 && partOverlap2){ 
									// Open example: rule 570 to 1020 and period 8 to 12. timeIn
									// stays 570, and timeOut is clipped to 780. The result is 210
									// minutes, which is at least 60, so the place is open.
									timeIn = timeIn > (period.startHour - 1) * 60 ? timeIn : (period.startHour - 1) * 60;
            						timeOut = timeOut < (period.endHour + 1) * 60 ? timeOut : (period.endHour + 1) * 60;
            						if ((timeOut - timeIn) >= 60) {
										return true;
									}
								}
	                		}
	                	}
					}
               	} else if (item.details == OpeningType.FOR_PERIOD) {
               		if (item.status == 1) {
               			hasAvailabilityRule = true;
               		}
               		boolean allYearMatch = true;
	               	switch (dayOfWeek) {
	                case Calendar.SUNDAY:
	                	allYearMatch = item.roomCount == 1;
	                	break;
	                case Calendar.MONDAY:
	                	allYearMatch = item.hours == 1;
	                	break;
	                case Calendar.TUESDAY:
	                	allYearMatch = item.minutes == 1;
	                	break;
	                case Calendar.WEDNESDAY:
	                	allYearMatch = item.seconds == 1;
	                	break;
	                case Calendar.THURSDAY:
	                	allYearMatch = item.extraA == 1;							
	                	break;							
	                case Calendar.FRIDAY:
	                	allYearMatch = item.extraB == 1;							
	                	break;
	                case Calendar.SATURDAY:
	                	allYearMatch = item.infantCount == 1;
	                	break;
	                default:
	                	break;
	               	}
	               	boolean periodMatch = true;
	               	if ((item.departureDate != null) && (item.closingDate != null)) {
	               		calendar.setTime(item.departureDate);
	            		int dayIn = calendar.get(Calendar.DAY_OF_MONTH);
	            		int monthIn = calendar.get(Calendar.MONTH);
	            		calendar.setTime(item.closingDate);
	            		int dayOut = calendar.get(Calendar.DAY_OF_MONTH);
	            		int monthOut = calendar.get(Calendar.MONTH);
	            		boolean apply =  true;
	            		if (item.closingDate.compareTo(item.departureDate) != ComparisonResult.NSOrderedAscending.value) {
							if ((searchMonth > monthIn) || ((searchMonth == monthIn) && (searchDay >= dayIn))) {
								if ((searchMonth < monthOut) || ((searchMonth == monthOut) && (searchDay <= dayOut))) {
	                        		apply = true;
								} else {
	                        		apply = false;
								}
	                		} else {
								apply = false;
							}
	                		// outside the recurring day/month range: fall back to the full dates
	                		if (!apply){
								if (searchDate.after(item.departureDate) && searchDate.before(item.closingDate)){
	                        		periodMatch = true;
								} else {
	                        		periodMatch = false;
								}
	                		} else {
	                        	periodMatch = true; 
	                		}                		
						} else {
							if ((searchMonth > monthOut) || ((searchMonth == monthOut) && (searchDay > dayOut))) {
								if ((searchMonth < monthIn) || ((searchMonth == monthIn) && (searchDay < dayIn))) {
	                        		apply = false;
								} else {
	                        		apply = true;
								}
							} else {
								apply = true;	
							}
	                		periodMatch = apply;
						}
	               	} else if (item.departureDate != null) {
						calendar.setTime(item.departureDate);
						int dayIn = calendar.get(Calendar.DAY_OF_MONTH);
						int monthIn = calendar.get(Calendar.MONTH);
						boolean apply = ((searchMonth > monthIn) || ((searchMonth == monthIn) && (searchDay >= dayIn)));
						periodMatch = apply;
	               	} else if (item.closingDate != null) {
	               		calendar.setTime(item.closingDate);
	               		int dayOut = calendar.get(Calendar.DAY_OF_MONTH);
						int monthOut = calendar.get(Calendar.MONTH);
						boolean apply = ((searchMonth < monthOut) || ((searchMonth == monthOut) && (searchDay <= dayOut)));
						periodMatch = apply;
	               	}
	               	if (allYearMatch && periodMatch) { 
                   	 	// The time tests repeat the ON_DATE logic. The both-sides case uses a
                   	 	// closed-span threshold of (endHour - startHour + 1) * 60.
                   	 	if (item.startIndex < 0 && item.endIndex < 0 || item.startIndex == 0 && item.endIndex == 0 && item.rank == 0 && item.priority == 0){ // all-day
                   	 		if (item.status == 0) {
                   	 			return false;
                   	 		} else if (item.status == 1){
                   	 			return true;
                   	 		}
                   	 	} else if (item.startIndex < 0 && item.endIndex >= 0){
                   	 		if (item.status == 0 && (item.endIndex * 60 + item.priority) <= period.startHour * 60) {
                       	 		return false;
                       	 	} else if (item.status == 1 && (item.endIndex * 60 + item.priority) <= period.endHour * 60){
                       	 		return true;
                       	 	}
                   	 	} else if (item.startIndex >= 0 && item.endIndex < 0){
     						if (item.status == 0 && (item.startIndex * 60 + item.rank) >= period.endHour * 60) {
     							return false;
     						} else if (item.status == 1 && (item.startIndex * 60 + item.rank) >= period.startHour * 60) {
     							return true;
     						}
                   	 	} else if (item.startIndex >= 0 && item.endIndex >= 0) {
                   	 		int timeIn = item.endIndex * 60 + item.priority;
                   			int timeOut = item.startIndex * 60 + item.rank;
     						// A closed rule 420 to 1200 with period 8 to 12 clips to 420 to 780.
     						// The span is 360, at least (12-8+1)*60 = 300, so the result is false.
     						if (item.status == 0) {
     							if (timeIn <= period.startHour * 60 && timeOut >= period.endHour * 60) {
									timeIn = timeIn < (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : timeIn;
	                        		timeOut = timeOut > (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : timeOut;
									if ((timeOut - timeIn) >= ((period.endHour - period.startHour + 1) * 60)) {
										return false;
									}
	                        	}
	                    	} else if (item.status == 1 && timeIn <= period.endHour * 60 && timeOut >= period.startHour * 60) {
								if (timeIn <= (period.startHour - 1) * 60) {
									timeIn = (period.startHour - 1) * 60;
								}
								if (timeOut >= (period.endHour + 1) * 60) {
									timeOut = (period.endHour + 1) * 60;
								}
								if ((timeOut - timeIn) >= 60) {
									return true;
								}
							}
                   	 	}
               	 	}       	 		
               	} else if (item.details == OpeningType.ALL_YEAR) {
               		boolean allYearMatch = true;
	               	switch (dayOfWeek) {
	                case Calendar.SUNDAY:
	                	allYearMatch = item.roomCount == 1;
	                	break;
	                case Calendar.MONDAY:
	                	allYearMatch = item.hours == 1;
	                	break;
	                case Calendar.TUESDAY:
	                	allYearMatch = item.minutes == 1;
	                	break;
	                case Calendar.WEDNESDAY:
	                	allYearMatch = item.seconds == 1;
	                	break;
	                case Calendar.THURSDAY:
	                	allYearMatch = item.extraA == 1;							
	                	break;							
	                case Calendar.FRIDAY:
	                	allYearMatch = item.extraB == 1;							
	                	break;
	                case Calendar.SATURDAY:
	                	allYearMatch = item.infantCount == 1;
	                	break;
	                default:
	                	break;
	               	}
	               	if (item.status == 1) {
	               		hasAvailabilityRule = true;
	               	}
	               	if (allYearMatch) {
                   	 	if (item.startIndex < 0 && item.endIndex < 0 || item.startIndex == 0 && item.endIndex == 0 && item.rank == 0 && item.priority == 0){ // all-day
                   	 		if (item.status == 0) {
                   	 			return false;
                   	 		} else if (item.status == 1){
                   	 			return true;
                   	 		}
                   	 	} else if (item.startIndex < 0 && item.endIndex >= 0){
                   	 		if (item.status == 0 && (item.endIndex * 60 + item.priority) <= period.startHour * 60) {
                       	 		return false;
                       	 	} else if (item.status == 1 && (item.endIndex * 60 + item.priority) <= period.endHour * 60){
                       	 		return true;
                       	 	}
                   	 	} else if (item.startIndex >= 0 && item.endIndex < 0){
     						if (item.status == 0 && (item.startIndex * 60 + item.rank) >= period.endHour * 60) {
     							return false;
     						} else if (item.status == 1 && (item.startIndex * 60 + item.rank) >= period.startHour * 60) {
     							return true;
     						}
                   	 	} else if (item.startIndex >= 0 && item.endIndex >= 0) {
                   	 		int timeIn = item.endIndex * 60 + item.priority;
                   			int timeOut = item.startIndex * 60 + item.rank;
     						if (item.status == 0) {
     							if (timeIn <= period.startHour * 60 && timeOut >= period.endHour * 60) {
									timeIn = timeIn < (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : timeIn;
	                        		timeOut = timeOut > (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : timeOut;
									if ((timeOut - timeIn) >= ((period.endHour - period.startHour + 1) * 60)) {
										return false;
									}
	                        	}
	                    	} else if (item.status == 1) {
								if (timeIn <= period.endHour * 60 && timeOut >= period.startHour * 60) {
									if (timeIn <= (period.startHour - 1) * 60) {
										timeIn = (period.startHour - 1) * 60;
									}
									if (timeOut >= (period.endHour + 1) * 60) {
										timeOut = (period.endHour + 1) * 60;
									}
									if ((timeOut - timeIn) >= 60) {
										return true;
									}
								} else if (timeIn > timeOut && timeIn <= (period.startHour - 1) * 60) {
									return true;
								}
							}
                   	 	}
	               	}
				}
	       	}
			// As in isAvailableOn, when no rule decided, the answer is true only without any open
			// rules.
			return !hasAvailabilityRule;
		}
		return available;
	}
	
	/**
	 * Queries the database only while the list is empty. A place with no stored rules is therefore
	 * queried again on every call. The returned list is the shared field itself, not a copy.
	 */
	private ArrayList<ScheduleItem> loadOpeningHours(final TripDao database) {
		if (openingHours.isEmpty()) {
			openingHours = database.getOperationHours(dbId);
		}
		return openingHours;
	}
	
	@Override
    public final boolean equals(Object o) {
		if (o instanceof PointOfInterest) {
			return (dbId == ((PointOfInterest)o).dbId);
		}
		return false;
    }

	@Override
	public final int hashCode() {
		return dbId;
	}
	
	@Override
	public final String toString() {
	  return title;
	}	
	
	/**
	 * The cache is never invalidated by the availability checks themselves. Call this before
	 * reusing the object when its stored answers should no longer apply.
	 */
	public final void clearDateCache() {
		dateCache.clear();
	}
	
	/**
	 * Joins hoursText, the attraction-area name looked up by dbId, and district into one HTML
	 * line. With hoursText H, area A and district D, the result is "H<br>A - D". With H and only
	 * D, the result is "H, D". Without H, the result is "A - D", "A", "D" or "".
	 */
	public final String buildAddress(final TripDao database) {
		String result = "";
		try {
			// The area name comes from the database by dbId, so the database must be non-null. Any
			// exception, including from this lookup, yields "" through the catch below.
			String attractionArea = database.getAttractionAreaName(dbId);
			boolean hasAttarctionArea = !StringUtils.isBlank(attractionArea);
			boolean hasDistrict = district != null && district.length() > 0;
			String resultStr = "";
			if (!StringUtils.isBlank(hoursText)) {
				resultStr = AppUtils.orDefault(hoursText, "");
			}
			result = resultStr;
			if (!StringUtils.isBlank(resultStr)) {
				if (hasAttarctionArea && hasDistrict) {
					result += "<br>" + attractionArea + " - " + district;
				} else if (hasAttarctionArea) {
					result += "<br>" + attractionArea;
				} else if (hasDistrict) {
					result += ", " + district;
				}
			} else if (hasAttarctionArea && hasDistrict) {
				result = attractionArea + " - " + district;
			} else if (hasAttarctionArea) {
				result = attractionArea;
			} else if (hasDistrict) {
				result = district;
			} else {
				result = "";
			}
		} catch (Exception ex) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Returns "" when either argument is null. A metro-line HTML value for this dbId takes
	 * priority: it returns the localized prefix followed by that HTML. Otherwise it lists the
	 * nearby place names for poiId, joined with ", ". Lookup failures give "".
	 */
	public final String buildLabel(final TripDao database, Context context) {
		String result = "";
		if (database != null && context != null) {
			ArrayList<String> poiNames;
			String separator;
			try {
				// A non-null line string ends the method here, so nearby names are never added to
				// it.
				String lineStr = database.getTransportMetroHtml(dbId);
				if (lineStr != null) {
					result += context.getString(R.string.Line_s__tow_points_);
					return result + lineStr;
				}
				// Nearby names are keyed by poiId, not by dbId.
				poiNames = database.getNearbyPoiNames(poiId);
				if (poiNames.isEmpty()) {
					return result;
				}
				separator = ": ";
			} catch (Exception ex) {
				return result;
			}
			try {
				result = "";
				int index = 0;
				// Joins the names with ", " between them, so ["X", "Y"] becomes "X, Y" with no
				// trailing separator.
				for (String str: poiNames) {
					if (index == 0) {
						result +=  str;
					} else {
						result += ", " + str;
					}
					index++;
				}
			} catch (Exception ex) {
				result = separator;
			}
		}
		return result;
	}

	/**
	 * Builds one HTML line per price row, loading the rows on first use. Returns "" when either
	 * argument is null. An exception keeps whatever text was built up to that point.
	 */
	public final String buildPriceList(final TripDao database, Context context) {
		String result = "";
		if (database != null  && context != null) {			
			try {
				// Rows are loaded from the database only while the cached list is empty.
				if (database != null && prices.isEmpty()) {
					prices = database.getPriceCategories(dbId);
				}
				for (ScoredLabel item: prices) {
					// A negative score adds just the title, with no break after it. A score of 0
					// adds the localized word Free in the highlight colour. A positive score is
					// formatted in the database currency through MtripUtils.
					if (item.getScore() < 0) {
						result += item.getTitle();
					} else if (item.getScore() == 0) {
						result += item.getTitle();
						result += ": " + HtmlUtils.applyHighlightColor(context.getString(R.string.Free), context);
						result += "<br>";
					} else {
						result += item.getTitle();
						result += ": " + MtripUtils.formatPriceWithConversion(item.getScore(), database.getCurrency(), context, database);
						result += "<br>";
					}
				}
			} catch (Exception ex) {
				// keeps what was built so far
			}
		}
		return result;
	}
	
	
	/**
	 * Builds the opening-hours HTML. Confirmed rules and unconfirmed period rules become one line
	 * each. Unconfirmed all-year rules are appended as one group after the lines. Unconfirmed date
	 * rules are gathered into a single closed-days line at the end. Returns "" without rules,
	 * context or database, or on any exception.
	 */
	public final String buildOpeningHoursText(final TripDao database, Context context) {
		String resultStr = "";
		// Loads the shared rule list first, so the null and empty checks below see the loaded
		// rules.
		loadOpeningHours(database);
		if (database != null && context != null && openingHours != null && !openingHours.isEmpty()) {
			try {
				StringBuffer sb = new StringBuffer();
			    StringBuffer groups = new StringBuffer();
			    String closedDays = "";
			    // Sorts the shared field itself, not a copy, using ScheduleItem's natural order.
			    Collections.sort(openingHours);
				String languageCode = AppPreferences.getLocale(context).getLanguage();
			    for (final ScheduleItem item: openingHours) {
			    	if (item.isConfirmed()) {
			    		// When discountType equals "coupon", ignoring case, confirmed rules use
			    		// the coupon format, and no "<br>" is added after them.
			    		if ("coupon".equalsIgnoreCase(this.discountType)) {
			    			sb.append(HtmlUtils.formatCouponItem(context, item, languageCode));			    			
			    		} else {
			    			String line = HtmlUtils.formatScheduleItem(context, item, languageCode) + "<br>";
							sb.append(line);			    			
			    		}
			    	} else if (!item.isConfirmed()  && item.details == OpeningType.FOR_PERIOD){
	    				String line = HtmlUtils.formatScheduleItem(context, item, languageCode) + "<br>";
						sb.append(line);	
			    	} else if (!item.isConfirmed()  && item.details == OpeningType.ON_DATE) {	    				
			    		closedDays += HtmlUtils.formatScheduleItem(context, item, languageCode);
			    		closedDays += ", ";
			    	} else if (!item.isConfirmed() && item.details == OpeningType.ALL_YEAR) {
			    		groups.append(HtmlUtils.formatScheduleItem(context, item, languageCode));	
			    	}
				}
			    String buffer = sb.toString();
			    int lastIndexOf = buffer.lastIndexOf("<br>");
			    if (lastIndexOf != -1 && lastIndexOf == (buffer.length() - 1)) {
			    	sb = new StringBuffer(sb.substring(0, lastIndexOf));
			    }
			    // The grouped all-year text goes after a break, following the per-rule lines.
			    if (groups.length() >0) {
					sb.append("<br>").append(groups);
				}
				// Removes the trailing ", " that was added after each closed day. "D1, D2, "
				// becomes "D1, D2", and the highlighted localized word Closed is then appended
				// after ": ".
				if(closedDays.toString().length() > 2) {
					closedDays = closedDays.substring(0, closedDays.length() - 2);
				}
				if (closedDays.length() > 0) {
					closedDays += ": " + HtmlUtils.applyHighlightColor(context.getString(R.string.Closed), context);
                	sb.append(closedDays);
				}
				resultStr = sb.toString();
			} catch (Exception ex) {
				// returns an empty text on failure
			}
		}
		return resultStr;
	}
	
	/**
	 * Builds one HTML block per facility group: a bold heading in the app's main colour followed
	 * by that group's values. Returns "" when the database is null or there are no groups.
	 */
	public final String buildAttributesText(final TripDao database) {
		String result = "";
		if (database == null) {
			return result;
		}
		// Loads the groups on first use only, keyed by dbId.
		if (attributesByGroup.isEmpty()) {
			attributesByGroup = database.getAttractionFacilities(dbId);
		}
		if (attributesByGroup != null && !attributesByGroup.isEmpty()) {
			int count = 0;
			// The map is a HashMap, so the order of the groups in the text is not fixed.
			for (Map.Entry<String, ArrayList<String>> entry: attributesByGroup.entrySet()) {
				StringBuffer buffer = new StringBuffer();
				ArrayList<String> items = entry.getValue();
				for (String item: items) {
					if (!StringUtils.isBlank(item)) {
						buffer.append(item).append(", ");
					}
				}
				String group = buffer.toString();
				// drop the trailing ", " separator
				String values = group.length() >= 2 ? group.substring(0, (group.length() - 2)) : group;
				// Every block starts with "<br>", and the blocks after the first get an extra one.
				// Group G with values ["a", "b"] gives "<br><b>G</b><br>a, b", where the heading
				// is also wrapped in the colour tag.
				String line = (count > 0 ? "<br>" : "") + "<br>" + HtmlUtils.bold(HtmlUtils.wrapFontColor(entry.getKey(), StringUtils.colorToHex(database.context.getResources().getColor(R.color.mainColor)))) + "<br>" + values;
				result += line;
				count++;
			}
		}
		return result;
	}
	
	/** The place's details were read from the guide database. */
	public final boolean isLoaded() {
		return dbId > 0 && title != null;
	}

	/**
	 * Empties and nulls the opening hours, prices and facility groups, and clears description. The
	 * lazy loaders call isEmpty on those fields, so call this only once the object is no longer
	 * asked for hours, availability, prices or facilities.
	 */
	public final void releaseResources() {
		if (openingHours != null) {
			openingHours.clear();
			openingHours = null;
		}
		if (prices != null) {
			prices.clear();
		}
		prices = null;
		if (openingHours != null) {
			openingHours.clear();
		}
		openingHours = null;
		if (attributesByGroup != null) {
			attributesByGroup.clear();
		}
		attributesByGroup = null;
		description = null;
	 }
}
