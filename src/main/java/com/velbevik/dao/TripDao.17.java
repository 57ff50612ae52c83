package com.velbevik.dao;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import com.velbevik.dao.columns.BoundingBoxColumns;
import com.velbevik.model.RouteEntry;
import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.RouteMapView;
import com.velbevik.util.AppConstants;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.view.fragment.CityListItem;
import com.quito.guide.R;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TripDao {
	public boolean cityAreaMode = false;
	protected String language;
	protected DatabaseAccess database;
	public Context context;

	private RouteEntry getAncillary(int pAncillaryId) {
		RouteEntry entry = null;
		Cursor cr =null;
		try {
			cr = database.rawQueryGuarded("select " + TripQueryColumns.coalesceTranslation("ZTRANSLATION.zname","ZAncillary.zname") + ", ZAncillary.zcolor," +
					"ZAncillary.zsymbol " +
					"  from ZAncillary " +
					" left join ZTRANSLATION on ZTRANSLATION.ZANCILLIARY=ZAncillary.z_pk " +
					" and ZTRANSLATION.zlanguage='"+language+ "' where  ZAncillary.z_pk="+pAncillaryId);
		
			if(cr == null) {
				return null;
			}
			
			if(cr.moveToFirst()) {
				entry = new RouteEntry();
				
				String color = cr.getString(1);
				String symbol = cr.getString(2);
				
				if(StringUtils.isEmpty(symbol)){
					symbol = "";
				}
				
				entry.symbol = symbol;
				// An empty color becomes 0, which is fully transparent black. A malformed color
				// throws inside parseColor, and the catch then makes the whole lookup return null.
				entry.color = StringUtils.isEmpty(color) ? 0 : android.graphics.Color.parseColor(color); 
				entry.id = pAncillaryId;
				entry.name = cr.getString(0);
			}
			
		} catch (Throwable t) {
			return null;
		} finally {
			if(cr != null) {
				cr.close();
			}	
		}
		
		return entry;
	}



	private boolean hasRecordsFor(int pModelItem) {
        Cursor cr =null;

        try {
        	 cr = queryCategories(pModelItem, true);

            if(cr!=null && cr.getCount() > 0){
                return true;
            }

            return false;

        } catch (Exception e) {
            return false;
        }
        finally {
        	if(cr!=null){
        		cr.close();
        	}
        }
    }
	
	
	public final OsmPoi getSubject(int pSubjectId) {
		Cursor cr = null;
        try {
        	 cr = database.queryGuarded("ZSubject",
        			 " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'",
        			 TripQueryColumns.SUBJECT_PROJECTION, "ZSubject.Zidmtrip = "+pSubjectId, null, null);
        	 
        	 if(cr==null){
        		 return null;
        	 }
        	 
             if(cr.moveToFirst()) {
            	
            	OsmPoi p = new OsmPoi();
            	String color = cr.getString(2);
            	String color2 = cr.getString(3);
            	String symbol = cr.getString(4);
            	
            	if(StringUtils.isEmpty(symbol)) {
            		symbol = AppConstants.SPECIAL_CHAR;
            	}
            	
           
            	p.symbol = symbol;
            	
            	
            	// A missing main color means transparent and a missing icon color means white. A
            	// malformed value throws, and the method returns null.
            	p.mainColor = StringUtils.isEmpty(color) ? android.graphics.Color.TRANSPARENT : android.graphics.Color.parseColor(color);
            	p.iconColor = StringUtils.isEmpty(color2) ? android.graphics.Color.WHITE : android.graphics.Color.parseColor(color2);
            	p.subjectId = pSubjectId;
            	
            	// These fixed subject ids take their label from string resources instead of the
            	// translation column. Every other id uses ZSUBJECT_TRANSLATION, which may be null
            	// when no translation exists for the language.
            	switch(pSubjectId) {
            		case 900000: p.name = context.getString(R.string.Accommodation); break;
            		case 900006: p.name = context.getString(R.string.Add_a_place); break;
            		case 900007: p.name = context.getString(R.string.Other_destinations); break;
            		case 900008: p.name = context.getString(R.string.Book_your_hotel); break;
            		case 900009: p.name = context.getString(R.string.Premium_Guide); break;
            		default: 
            			p.name = cr.getString(cr.getColumnIndex("ZSUBJECT_TRANSLATION")); break;
            	}
            	
            	
            	
            	return p;
            }
        	
            return null;
        } catch(Throwable t) {
            return null;
        }
        finally {
        	if(cr!=null){
        		cr.close();
        	}
        }
	}


	
	/**
	 * Returns the subject of the first active, visible attraction carrying the tag. Returns -1
	 * when there is no match or on error.
	 */
	public final int getSubjectIdForTag(int pTag) {
		Cursor cr = null;
		try {
			
			StringBuffer b = new StringBuffer();
			b.append("select zsubject.zidmtrip from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk");
			b.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
			b.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			b.append(" where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ");
			b.append(" zsubject.zactive=1 ");
			// The tag condition sits in WHERE, so the left joins to ztag effectively act as inner
			// joins.
			b.append(" and ztag.zidmtrip="+pTag);
			b.append(" limit 1");
			
       	 	cr = database.rawQueryGuarded(b.toString());
       	 	
       	 	 if(cr==null){
            	return -1;
            }
            if(!cr.moveToFirst()){
            	return -1;
            }
            return cr.getInt(0);

        } catch(Throwable t) {
            return -1;
        }
        finally {
        	if(cr!=null){
        		cr.close();
        	}
        }
	}

	private boolean hasAttractionOfType(String pType) {
		StringBuffer q = new StringBuffer();
		Cursor mCursor = null;
		try {
			
			q.append(" SELECT ");
			q.append(" zattraction.z_pk");
			q.append(" FROM zattraction");
			q.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			q.append(" where");
			q.append(" zsubject.ztype='"+pType+"'");
			q.append(" and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ");
			q.append(" limit 1");
	
			mCursor = database.rawQueryGuarded(q.toString());

			if(mCursor!=null && mCursor.moveToFirst()){
				return true;
			}

		} catch (Throwable e) {
			return false;
		}
		finally {
			if(mCursor!=null){
				mCursor.close();
			}
		}

		return false;
	}


	public final boolean hasActiveAttraction(int pIdmTrip) {
		StringBuffer q = new StringBuffer();
		Cursor mCursor = null;
		try {
			
			q.append(" SELECT ");
			q.append(" zattraction.z_pk");
			q.append(" FROM zattraction");
			q.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			q.append(" where");
			// The int is compared as a quoted string, which relies on SQLite type affinity for the
			// comparison.
			q.append(" zsubject.zidmtrip='"+pIdmTrip+"'");
			q.append(" and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ");
			q.append(" limit 1");
	
			mCursor = database.rawQueryGuarded(q.toString());

			if(mCursor!=null && mCursor.moveToFirst()){
				return true;
			}

		} catch (Throwable e) {
			return false;
		}
		finally {
			if(mCursor!=null){
				mCursor.close();
			}
		}

		return false;
	}


	private boolean hasArticles(String pId) {
		try {
			if(hasArticleForType(pId,language)){
				return true;
			}

			return false;

		} catch (Throwable e) {
			return false;
		}

	}

	private boolean hasArticleForType(String pType, String pLanguage) {
		StringBuffer q = new StringBuffer();
		Cursor mCursor = null;
		try {
			
			q.append("select zarticle.z_pk from zarticle");
			
			q.append(" left join zsubject on zsubject.z_pk=zarticle.zsubject");
			
			// An article with no description at all still counts, through the "is null" branch
			// below.
			q.append(" left join zdescription on zdescription.zarticle=zarticle.z_pk where zsubject.ztype='"+pType+"' ");
			
			q.append(" and (zdescription.zlanguage='"+pLanguage+"' or zdescription.zlanguage is null )" );
			q.append(" limit  1\n");
			

			mCursor = database.rawQueryGuarded(q.toString());

			if(mCursor!=null && mCursor.moveToFirst()){
				
				return true;
			}

		} catch (Throwable e) {
			return false;
		}
		finally {
			if(mCursor!=null){
				mCursor.close();
			}
		}

		return false;
	}


	private String getTagName(int pIdMTrip) {
		StringBuffer b  = new StringBuffer();
		Cursor cursor = null;
		try {
			
			
			b.append("select " + TripQueryColumns.coalesceTranslation("ztranslation.zname","ztag.zname") + " from ztag "+
			        "left join ztranslation on ztranslation.ztag=ztag.z_pk "+
			        " and ztranslation.zlanguage='"+language+"' where ztag.zidmtrip="+pIdMTrip);

			cursor = database.rawQueryGuarded(b.toString());

			if(cursor==null){
				return ""; 
			}
			
			if(cursor.moveToFirst()) { 
				return cursor.getString(0);
			}

			return "";

		} catch(Throwable t) { 
			return ""; 
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns -1 when the article is unknown or on error. A null category column reads as 0, not
	 * -1.
	 */
	private int getArticleCategoryId2(int pIdMTrip) {

		StringBuffer b = new StringBuffer();
		b.append(" select zarticle.ZARTICLECATEGORY ");
		b.append(" from zarticle where zarticle.zidmtrip="+pIdMTrip);

		Cursor cursor = null;
		try {
			cursor = database.rawQueryGuarded(b.toString());

			if(cursor==null){
				return -1;
			}

			if(cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

			return -1;

		} catch(Throwable t) {
			return -1;
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	public final String getArticleCategoryName(int articleCategoryId) {
		String name = queryArticleCategoryName(articleCategoryId, language);
		return StringUtils.isEmpty(name) ? "" : name;
	}
	
	private String queryArticleCategoryName(int pArticleCategoryId, String pLanguage) {

		Cursor cursor = null;
		try{

			cursor = database.rawQueryGuarded("select " + TripQueryColumns.coalesceTranslation("ZARTICLECATEGORYTRANSLATION.zname", "ZARTICLECATEGORY.zname") + " " +
					" from ZARTICLECATEGORY " +
					" left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk  and ZARTICLECATEGORYTRANSLATION.zlanguage='" + pLanguage+"' where  ZARTICLECATEGORY.z_pk="+pArticleCategoryId);

			if(cursor ==null) { 
				return ""; 
			}
			
			if(cursor.moveToFirst()) {
				return cursor.getString(0);
			}

		} catch(Throwable t) { 
			return "";
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return "";
	}

	/**
	 * Returns null if the query throws. The caller owns and must close the returned cursor.
	 */
	public final Cursor getSubjectsCursor(boolean pAll) {
		Cursor cursor = null;
		try {
			String subQuery = " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'";
			
			StringBuilder k = new StringBuilder();
			k.append("ZSubject.ztype not like 'advertising' ");
			
			if(!pAll) {
				// When not showing all, subjects 900003 and 900000 are always kept in addition to
				// those passing the filter.
				k.append(" and ("+buildSubjectFilter() + " or (zsubject.zidmtrip == " + 900003 + " or zsubject.zidmtrip == " + 900000 +")"+")");
			}

			cursor = database.queryGuarded("ZSubject",
					subQuery, 
					TripQueryColumns.SUBJECT_PROJECTION,
					k.toString(), null, "ZSubject.ZPOSITION IS NULL, ZSubject.ZPOSITION asc ");

		} catch(Throwable e) { 
		}

		return cursor;
	}
	
	/**
	 * The union of attraction-backed and article-backed subjects for the type. Only the attraction
	 * branch excludes advertising, and the article branch does not check active or hidden flags.
	 * Returns null on error, and the caller closes the cursor.
	 */
	public final Cursor getSubjectsByType(String pType) {
		Cursor cursor = null;
		
		try {
			StringBuilder q = new StringBuilder();
			
			q.append("select " + TripQueryColumns.joinColumns(TripQueryColumns.SUBJECT_PROJECTION) +   " ,ZSubject.ZPOSITION as ZPOSITION from zattraction ");
			q.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			q.append(" left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject ");
			q.append(" and ZSUBJECTtranslation.zlanguage like '"+ language+"'");
			
			q.append(" where zsubject.ztype='"+pType+"' and zattraction.ZISACTIVE=1 and");
			q.append(" (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ");
			q.append(" and ZSubject.ztype not like 'advertising' " );

			q.append(" union select " + TripQueryColumns.joinColumns(TripQueryColumns.SUBJECT_PROJECTION) + " ,ZSubject.ZPOSITION as ZPOSITION from zarticle left join zsubject on zsubject.z_pk=zarticle.zsubject");

			q.append(" left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject ");
			q.append(" and ZSUBJECTtranslation.zlanguage like '"+ language+"'");
			
			q.append("   left join zdescription on zdescription.zarticle=zarticle.z_pk where zsubject.ztype='"+pType+"'  and (zdescription.zlanguage='"+language+"' or zdescription.zlanguage is null ) ");
			
			// The GROUP BY belongs to the second SELECT, so only article rows are collapsed per
			// subject. UNION then removes exact duplicates across both branches.
			q.append("  group by zsubject.zidmtrip");
			
			
			q.append(" order by  ");

			q.append(" ZSubject.ZPOSITION desc ");

			cursor = database.rawQueryGuarded(q.toString());

		} catch(Throwable e) {}

		return cursor;
	}
	
	
	public final Cursor getMapSubjects() {
		Cursor cursor = null;
	
		try {
			
			String[] projection = new String[]{"ZSubject.zidmtrip as ZIDMTRIP","ZSUBJECTtranslation.zname as ZSUBJECT_TRANSLATION","ZSubject.ZA_MAINCOLOR" +
					" as ZA_MAINCOLOR","ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR","ZSubject.ZSYMBOL as ZSYMBOL","ZSUBJECT.ZSHOW_ON_MAP as ZSHOW_ON_MAP"};
			
			String from = "ZSubject";
					 
			String subQuery = " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'";
			
			// Subject 900001 is shown on the map whatever its ZSHOW_ON_MAP flag is.
			String where = "ZSubject.ZSHOW_ON_MAP=1 or ZSubject.zidmtrip=900001";
			
			cursor = database.queryGuarded(from, 
					subQuery,
					projection, 
					where, null, null);
			
		} catch(Throwable e) { }
		
		return cursor;
	}
	
	public final Cursor getSubjectsForList() {
		Cursor cursor = null;
	
		try {
		
			String[] projection = new String[]{"ZSubject.zidmtrip as ZIDMTRIP",TripQueryColumns.coalesceTranslation("ZSUBJECTtranslation.zname","zsubject.zname") +" as ZSUBJECT_TRANSLATION","ZSubject.ZA_MAINCOLOR" +
					" as ZA_MAINCOLOR","ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR","ZSubject.ZSYMBOL as ZSYMBOL","ZSUBJECT.ZSHOW_ON_MAP as ZSHOW_ON_MAP","zsubject.ZSHOW_ON_MAP as ZSHOW_ON_MAP"};
			
			String from = "ZSubject";
			
			String subQuery = " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'";
			
			String where = "ZSubject.ztype not like 'advertising' and ZSubject.ztype not like 'free_text'" +
					" and ((select z_pk  from zattraction where zsubject=zsubject.z_pk limit 1 ) >0  or (zsubject.zidmtrip == " + 900003 + " or zsubject.zidmtrip == " + 900000 +")" +
					")";
			
			cursor = database.queryGuarded(from, 
					subQuery,
					projection, 
					where, null, "zsubject.zposition asc");
			
		} catch(Throwable e) { }
		
		return cursor;
	}

	public final Cursor getGeniusCategories() {
		Cursor cursor = null;
	
		try {
		
			// DISTINCT applies to the whole row, and _id is unique per category, so a category
			// still appears once per matching attraction.
			String[] projection = new String[]{"distinct(ZCATEGORYTRANSLATION.zname) as ZCATEGORY_ZNAME", "zcategory.z_pk as  _id", "zcategory.ZIDMTRIP as  ZCATEGORY_ZIDMTRIP"};
			
			String from = "ZCATEGORY";
			
			String subQuery = " left join zattraction on zattraction.ZCATEGORY  =ZCATEGORY.z_pk " + categoryTranslationJoin();

			// The comparison z_pk>0 drops categories whose left join found no attraction, which
			// makes the join an inner one.
			String where = "zcategory.ZIS_IN_GENIUS=1 and zattraction.z_pk>0";
			
			cursor = database.queryGuarded(from, 
					subQuery,
					projection, 
					where, null, "zposition");
			
		} catch(Exception e) { }
		
		return cursor;
	}
	
	
	public final void loadCityBoundingBoxes(List<org.mapsforge.android.maps.c.f> pItemList, RouteMapView pMapView) {
		Cursor cr = null;
	
		try {
		
			if(cityAreaMode){
				cr = database.queryGuarded("zcityarea",
						"left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX ", BoundingBoxColumns.PROJECTION, "ZBOUNDINGBOX.zcityarea>0", null, "  zcityarea.zposition asc ");
			}
			else{
				cr = database.queryGuarded("zcity",
						"left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX ", BoundingBoxColumns.PROJECTION, "ZBOUNDINGBOX.zcity>0", null, "  zcity.zposition asc ");
			}

			if(cr!=null){
				// Resets the cursor before the moveToNext loop, so every row is visited even if
				// the cursor was already positioned.
				cr.moveToPosition(-1);
			}

			// Any exception ends the scan silently. Items already added to pItemList stay there.
			while (cr!=null && cr.moveToNext()) {

				RouteNode p = new RouteNode(cr.getDouble(cr.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE")), cr.getDouble(cr.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE")));
				p.nodeId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_Z_PK"));
				// The max zoom is rounded up to one decimal and then truncated to an int, so 14.25
				// becomes 14.3 and then 14. Fractional zoom is therefore effectively floored
				// unless it crosses an integer.
				p.textSize = new BigDecimal(cr.getDouble(cr.getColumnIndex("ZBOUNDINGBOX_ZMAXZOOM"))).setScale(1,BigDecimal.ROUND_CEILING).intValue();
				p.selected = cityAreaMode;

				int cityId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITY"));
				int cityAreaId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));

				// The area id is used as the icon id in area mode, otherwise the city id. The
				// query filter keeps the chosen id positive.
				p.iconResId = cityAreaMode ? cityAreaId : cityId;

				// The name comes from the city when a city id is present, even in area mode. The
				// area name is used only when the row has no city.
				p.name = cityId>0 ? queryCityName(cityId) : queryCityAreaName(cityAreaId);

				pItemList.add(pMapView.createTapItem(p));
			}

		} catch(Exception e) { 
			
		} finally {
			if(cr != null) {
				cr.close();
			}
		}	
		
	}

	
	/**
	 * Returns a fresh list built from the query, never pAreas itself. If the query throws before
	 * the list is replaced, pAreas is returned unchanged; if it throws mid-loop, the partial new
	 * list is returned.
	 */
	public final ArrayList<CityListItem> loadCityAreas(ArrayList<CityListItem> pAreas,boolean pGuide) {
		ArrayList<CityListItem> areas = pAreas;

		Cursor cr = null;
	
		try {
			String defaultArea = "";
			boolean guide = AppPreferences.isFreeGuide(context) && pGuide;

			cr = database.queryGuarded("ZBOUNDINGBOX", 
					"left join zcityarea on ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX ", 
					BoundingBoxColumns.withColumn("zcityarea.zismain as ZCITYAREA_ZCITY"), pGuide ? "ZBOUNDINGBOX.zguide>0 or ZBOUNDINGBOX.zcityarea>0  " : "ZBOUNDINGBOX.zcityarea>0", null, " ZBOUNDINGBOX.zistopten desc, zcityarea.zposition asc  ,ZCITYAREA.zname ");
			
			areas = new ArrayList<CityListItem>();

			if(cr!=null){
				cr.moveToPosition(-1);
			}

			boolean hasMain = false;

			while (cr!=null && cr.moveToNext()) {
				int id = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));

				int boundingBoxId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_Z_PK"));

				boolean isTopTen = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZISTOPTEN"))==1;
				
				boolean isGuide = false;

				// A row with no city area gets the main guide name, and it stays in defaultArea
				// for later rows too.
				if(id<=0){
					defaultArea = queryMainGuideName();
				}
				
				// outside free-guide mode only the first main area is marked
				if(!guide && !hasMain){
					// Once one row reports zismain==1, hasMain stays true and no later row is
					// checked. So at most one item is marked as guide outside free-guide mode, and
					// that is the first main row in sort order.
					hasMain = cr.getInt(cr.getColumnIndex("ZCITYAREA_ZCITY"))==1;
					
					if(hasMain) {
						isGuide = true;
					}
		
				}
				// In free-guide mode the marker goes to rows with no city area instead of the main
				// row.
				if(guide && id<=0){
					isGuide = true;
				}

				areas.add(new CityListItem(isTopTen,id<=0?defaultArea:queryCityAreaName(id),boundingBoxId,id,isGuide,false));
			}

		} catch(Exception e) { 
			
		} finally {
			if(cr != null) {
				cr.close();
			}
		}

		return areas;
	}
	
	
	
	/**
	 * Same contract as loadCityAreas: a fresh list on success, pAreas only if the query throws
	 * before the list is replaced. Rows are restricted to cities with zguide=1.
	 */
	public final ArrayList<CityListItem> loadCities(ArrayList<CityListItem> pAreas,boolean pGuide) {
		ArrayList<CityListItem> cities = pAreas;

		Cursor cr =null;
	
		try {
			
			boolean guide = AppPreferences.isFreeGuide(context) && pGuide;

			cr = database.queryGuarded("ZBOUNDINGBOX", 
					"left join zcity on ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX ",
					BoundingBoxColumns.withColumn("zcity.zismain as ZISMAIN_ZCITY"),
					(pGuide ? "ZBOUNDINGBOX.zguide>0 or ZBOUNDINGBOX.zcity>0 " : "ZBOUNDINGBOX.zcity>0") + " and zcity.zguide=1 ", null, " zcity.zposition asc ");

			cities = new ArrayList<CityListItem>();

			if(cr!=null){
				cr.moveToPosition(-1);
			}

			boolean hasMain = false;
			
			while (cr!=null && cr.moveToNext()) {

				int cityId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITY"));

				int boundingBoxId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_Z_PK"));

				String cityName = cityId<=0 ? getMainGuideName() : queryCityName(cityId);
	
				boolean isTopTen = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZISTOPTEN"))==1;
			
				boolean isGuide = false;
				
				// Only the first city with zismain==1 in zposition order gets isGuide outside
				// free-guide mode.
				if(!guide && !hasMain) {
					hasMain = cr.getInt(cr.getColumnIndex("ZISMAIN_ZCITY"))==1;
					if(hasMain) {
						isGuide = true;
					}
				}
				
				// In free-guide mode the entry without a city (the main guide box) is marked
				// instead.
				if(guide && cityId<=0){
					isGuide = true;
				}
				
				cities.add(new CityListItem(isTopTen, cityName,boundingBoxId,cityId,isGuide,true));
			}

		} catch(Exception e) { 
			
		} finally {
			if(cr != null) {
				cr.close();
			}
		}

		return cities;
	}
}
