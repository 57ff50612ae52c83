package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.OsmFeature;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class TripDao {
	
	protected DatabaseAccess database;
	public Context context;

	protected String language;
	protected ContentValues values = new ContentValues();
	
	
	
	/**
	 * Returns the zsku of the guide with the lowest z_pk. When there is no row or the query fails,
	 * it falls back to getGuideSlug, which itself returns "" on the same failure.
	 */
	public final String getGuideSku() {
		Cursor cursor = null;
		
		try {
			cursor = this.database.queryWithArgs( "zguide", new String[]{"zsku"}, null, null, "z_pk asc");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return this.getGuideSlug();
	}
	
	public final String getGuideSlug()
	  {
	    Cursor cursor = null;
	    try
	    {

	      cursor = this.database.queryFirst("zguide", new String[] { "zsku" }, (String) null, (String[]) null);
	      if (cursor != null && cursor.getCount() > 0)
	      {
	        String localString = cursor.getString(0);
	        // Derives a slug from the SKU, e.g. "Paris Guide" becomes "paris_guide". Lower-casing
	        // uses the device locale, so the result can differ between locales (for example, the
	        // Turkish dotless i).
	        return localString.toLowerCase(Locale.getDefault()).replace(" ", "_");
	      }
	    }
	    catch (Throwable ex)
	    {
	    }
	    finally
	    {
	      if(cursor != null)
	    	  cursor.close();
	    }
	    return "";
	  }

	
	boolean busy = false;
	
	
	public final ArrayList<String> getCitySkus()
	{
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			
			cursor = this.database.queryWithArgs("zcity", new String[] { "ZPRODUCTSKU" }, "zguide=1", null, null);
			while ((cursor != null) && cursor.moveToNext())
			{
				list.add(cursor.getString(0));
			}
			
		}
		catch (Throwable localThrowable)
		{

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns 1 when no main city exists for guide 1 or the query fails, so callers cannot tell a
	 * real id of 1 from the fallback.
	 */
	public final int getMainCityId()
	  {
	    Cursor cursor = null;
	    try
	    {

	      cursor = this.database.queryFirst("zcity", new String[] { "z_pk" }, "zismain=1 and zguide=1", (String[]) null);
	      int k = 1;
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        k = cursor.getInt(0);
	      }
	      return k;
	    }
	    catch (Throwable ex)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return 1;
	  }


	/**
	 * Writes the icon URL into ZPICTURE for the attraction's z_pk. Failures are swallowed, and the
	 * same object is returned unchanged.
	 */
	public final PointOfInterest saveAttractionPicture(PointOfInterest paramPointOfInterest)
	  {

	    try
	    {
	      // The shared ContentValues is cleared before and after use, so an earlier call's columns
	      // are never written to another row. Because this field is shared, concurrent calls on
	      // one instance can interfere.
	      clearValues();
	      this.values.put("ZPICTURE", paramPointOfInterest.iconUrl);
	      database.update("ZATTRACTION", "z_pk=" + paramPointOfInterest.dbId, values);
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      clearValues();
	    }
	    return paramPointOfInterest;
	  }
	  
	  /**
	   * Returns true only when at least one attraction row with this ZIDMTRIP was updated.
	   */
	  public final boolean setPictureByTripId(int tripId, String fileName)
	  {
	    
	    boolean updated = false;
	    try
	    {
	      clearValues();
	      this.values.put("ZPICTURE", fileName);
	      updated = database.update("ZATTRACTION", "ZIDMTRIP=" + tripId, values) > 0;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      clearValues();
	    }
	    return updated;
	  }


	public final String getCoverCopyrightOwner()
	  {
	    Cursor cursor = null;
	    try
	    {
	      // The slug plus "_cover_img" is a LIKE pattern, so the "_" characters in it match any
	      // single character.
	      cursor = this.database.queryFirst("zgraphic", new String[] { "zcopyrightowner" }, "Zpermalink like ?", new String[] { getGuideSlug() + "_cover_img" });
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getGraphicFileName(int tripId)
	  {
	    Cursor cursor = null;
	    try
	    { 
	      cursor = this.database.queryFirst("zgraphic", new String[] { "zimagefilename" }, "zidmtrip=" + tripId, (String[]) null);
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }
	  
	  
	  public final String getLanguageCode(String tripId)
	  {
	    Cursor cursor = null;
	    try
	    {
	      cursor = this.database.queryFirst("zlanguage", new String[] { "zcode" }, "zidmtrip=?", new String[] { tripId });
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getLanguageId(String tripId)
	  {
	    Cursor cursor = null;
	    try
	    {
	      cursor = this.database.queryFirst("zlanguage", new String[] { "z_pk" }, "zidmtrip=?", new String[] { tripId });
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }

	
	
	public final String getAttractionId(String id)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("zattraction", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getHotelFacilityId(String facilityId)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("ZHOTELFACILITY", new String[] { "z_pk" }, "zidmtrip=?", new String[] { facilityId });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  

	
	public final int getAttractionIdByName(String name)
	  {
    Cursor localCursor = null;
    try
    {
      // Doubling single quotes keeps a quote inside the name within the SQL string literal. LIKE
      // without wildcards in the name matches case-insensitively for ASCII in SQLite. A null name
      // throws, which is caught and returns -1.
      String where = "zname like '" + name.replaceAll("'", "''") + "'";
      localCursor = this.database.queryFirst("zattraction", new String[] { "z_pk" }, where, (String[]) null);
      int i = -1;
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        i = localCursor.getInt(0);
      }
      return i;
    }
    catch (Throwable localThrowable)
    {
    }
    finally
    {
      if (localCursor != null)
      {
        localCursor.close();
      }
    }
    return -1;
	  }
	  
	  public final String getCategoryId(String id)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("zcategory", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getCityId(String id)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("zcity", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  
	  public final String getCityIdByArea(String areaId)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      // The left join is effectively inner, because the where clause filters on zcityarea.
	      // Cities with no area therefore never match.
	      localCursor = this.database.queryGuarded("zcity", "left join zcityarea on zcityarea.zcity=zcity.z_pk", new String[] { "zcity.z_pk" }, "zcityarea.zidmtrip=?", new String[] { areaId }, null);
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.moveToFirst()))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  /**
	   * Also falls back to 1, both for an unknown area and on error.
	   */
	  public final int getCityIdByAreaId(int areaId)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryGuarded("zcity", "left join zcityarea on zcityarea.zcity=zcity.z_pk", new String[] { "zcity.z_pk" }, "zcityarea.z_pk=" + areaId, null, null);
	      int i = 1;
	      if ((localCursor != null) && (localCursor.moveToFirst()))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return 1;
	  }
	  
	  /**
	   * The table name comes from the caller and is put into the query as is. It returns -1 when
	   * no row matches or on any error.
	   */
	  public final int getIdByShareId(int paramInt, String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst(paramString, new String[] { "z_pk" }, "zidshare=" + paramInt, (String[]) null);
	      int i = -1;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return -1;
	  }
	  
	  /**
	   * Same lookup as getIdByShareId, but binds the share id as an argument instead of
	   * concatenating it.
	   */
	  public final int getIdByShareIdBound(int paramInt, String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst(paramString, new String[] { "z_pk" }, "zidshare=?", new String[] { String.valueOf(paramInt) });
	      int i = -1;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return -1;
	  }
	  
	  public final int getTripIdByFileName(String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("ZPICTURE", new String[] { "zidmtrip" }, "ZIMAGEFILENAME like ?", new String[] { paramString });
	      int i = -1;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return -1;
	  }
	  
	public final Cursor getPicturesForTrip(int paramInt)
	  {
    // Returns pictures that still need syncing, left-joined to their attraction. A picture
    // qualifies when it has no attraction (ZATTRACTION<1) or its attraction is used in the trip,
    // it has no zidmtrip yet, it belongs to no trip or to trip paramInt, and it is either unshared
    // with zshouldShare=1 or shared and updated after its last share. The caller owns the returned
    // cursor and must close it.
    return this.database.queryDistinctGuarded("zpicture", "left join zattraction  on zpicture.zattraction=zattraction.z_pk", new String[] {"zattraction.zidmtrip  as ZA_ZIDMTRIP", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZPICTURE.Z_PK as ZPICTURE_Z_PK", "ZPICTURE.ZPOSITION as ZPICTURE_ZPOSITION", "ZPICTURE.ZIDMTRIP as ZPICTURE_ZIDMTRIP", "ZPICTURE.ZIDSHARE as ZPICTURE_ZIDSHARE", "ZPICTURE.ZSHOULDSHARE as ZPICTURE_ZSHOULDSHARE", "ZPICTURE.ZATTRACTION as ZPICTURE_ZATTRACTION", "ZPICTURE.ZUPDATEDAT as ZPICTURE_ZUPDATEDAT", "ZPICTURE.ZLONGITUDE as ZPICTURE_ZLONGITUDE", "ZPICTURE.ZLATITUDE as ZPICTURE_ZLATITUDE", "ZPICTURE.ZIMAGEUPDATEDAT as ZPICTURE_ZIMAGEUPDATEDAT", "ZPICTURE.ZSHAREDAT as ZPICTURE_ZSHAREDAT", "ZPICTURE.ZCREATEDAT as ZPICTURE_ZCREATEDAT", "ZPICTURE.ZCAPTION as ZPICTURE_ZCAPTION", "ZPICTURE.ZURI as ZPICTURE_ZURI", "ZPICTURE.ZIMAGEFILENAME as ZPICTURE_ZIMAGEFILENAME", "ZPICTURE.ZBASENAME as ZPICTURE_ZBASENAME", "ZPICTURE.ZCOPYRIGHTOWNER as ZPICTURE_ZCOPYRIGHTOWNER", "ZPICTURE.ZCOPYRIGHT as ZPICTURE_ZCOPYRIGHT", "ZPICTURE.ZTRIP as ZPICTURE_ZTRIP", "ZPICTURE.ZDATE as ZPICTURE_ZDATE"}, "((ZPICTURE.ZATTRACTION>0 and zattraction.ZUSEDINTRIP=1) or (ZPICTURE.ZATTRACTION<1)) and (zpicture.zidmtrip=0 or zpicture.zidmtrip is null) and (ZPICTURE.ZTRIP is null or ZPICTURE.ZTRIP=0 or ZPICTURE.ZTRIP=" + paramInt + ") and (((zpicture.zidShare is null or zpicture.zidShare=0) AND zpicture.zshouldShare =1) OR (zpicture.zidShare is not null AND zpicture.zupdatedAt is not null AND zpicture.zupdatedAt > zpicture.zsharedAt))", (String[])null, null);
	  }

	  public final String getTransportMapFileName()
	  {
	    Cursor localCursor = null;
	    try
	    {
	    	
	    	// Picks the first graphic whose file name starts with "transport_map" and contains the
	    	// main city SKU. The SKU is put into the LIKE pattern unescaped, so a "%" or "_" in it
	    	// acts as a wildcard.
	    	localCursor = this.database.queryFirst("ZGRAPHIC", new String[] { "ZIMAGEFILENAME" }, "ZGRAPHIC.zimagefilename LIKE 'transport_map%' and ZGRAPHIC.zimagefilename LIKE '%" + this.getMainCitySku() + "%'", (String[]) null);
		  
	      
	      String str = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        // the map file is looked up under the .gnp extension
	        str = localCursor.getString(0).replaceAll(".gif", ".gnp");
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  /**
	   * Uses the SKU of the main city for guide 1. If there is none, it falls back to the guide
	   * slug.
	   */
	  public final String getMainCitySku()
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.rawQueryGuarded("select ZPRODUCTSKU from zcity where zismain=1 and zguide=1");
	      if (localCursor !=null && localCursor.moveToFirst())
	      {
	        return localCursor.getString(0);
	      }
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return this.getGuideSlug();
	  }
	  
	  /**
	   * Returns null, not "", when no picture matches or on error, unlike the other lookups here.
	   */
	  public final String getPictureCaption(String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    { 
	      localCursor = this.database.queryFirst("ZPICTURE", new String[] { "ZCAPTION" }, "ZPICTURE.zimagefilename LIKE ?", new String[] { paramString });
	      String str = null;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        str = localCursor.getString(0);
	        return str;
	      }
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return null;
	  }

	

	/**
	 * Delegates to database.delete on ZDELETEDOBJECTS with no where clause, so every row is
	 * targeted. The boolean returned is whatever delete returns.
	 */
	public final boolean hasDeletedObjects()
	  {
	    return database.delete("ZDELETEDOBJECTS", (String) null);
	  }
	  
	  
	  public final void fillAttractionsJson(JSONArray paramJSONArray)
	  {
	    Cursor localCursor = null;
	    try
	    {
		      // Collects local attractions (zidmtrip=0) with a subject, skipping "City Center",
		      // that are either unshared (zidShare null or below 1) or updated after their last
		      // share. The description join is limited to the current language, so a missing
		      // translation leaves ZDESCRIPTION_ZTEXTHTML null rather than dropping the row. Rows
		      // are grouped by zattraction.z_pk so the zvisit join cannot repeat an attraction.
		      localCursor = this.database.queryGuarded("ZATTRACTION", "LEFT JOIN zsubject ON zattraction.zsubject=zsubject.z_pk LEFT JOIN ZCATEGORY ON ZCATEGORY.z_pk=zattraction.ZCATEGORY left join zcityarea on zcityarea.z_pk=zattraction.zcityarea LEFT JOIN zvisit ON zvisit.zattraction=zattraction.z_pk  left join ZCITY on ZCITY.z_pk=zattraction.ZCITY LEFT JOIN zdescription on zdescription.zattraction=ZATTRACTION.Z_PK and zdescription.ZLANGUAGE='" + language + "'", TripQueryColumns.ATTRACTION_DETAIL_PROJECTION, "zattraction.zidmtrip=0 and ZSUBJECT.ZIDMTRIP>0 and zattraction.zname not like 'City Center' and ((zattraction.zidShare is null or zattraction.zidShare <1) OR (zattraction.zidShare >0 AND zattraction.zupdatedAt >0 AND zattraction.zupdatedAt > zattraction.zsharedAt))", new String[0], "zattraction.z_pk");
		      PointOfInterest poi ;
		      while ((localCursor != null) && (localCursor.moveToNext()))
		      {
		        poi = new PointOfInterest(localCursor.getInt(localCursor.getColumnIndex("_id")));
		        poi.poiId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZIDMTRIP"));
		        poi.latitude = localCursor.getDouble(localCursor.getColumnIndex("ZA_ZLATITUDE"));
		        poi.longitude = localCursor.getDouble(localCursor.getColumnIndex("ZA_ZLONGITUDE"));
		        poi.zipCode = localCursor.getString(localCursor.getColumnIndex("ZA_ZZIP"));
		        poi.street = localCursor.getString(localCursor.getColumnIndex("ZA_ZSTREET"));
		        poi.houseNumber = localCursor.getString(localCursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
		        poi.phone = localCursor.getString(localCursor.getColumnIndex("ZA_ZPHONE"));
		        poi.scale = localCursor.getFloat(localCursor.getColumnIndex("ZA_ZRATING"));
		        poi.title = localCursor.getString(localCursor.getColumnIndex("ZA_ZNAME"));
		        poi.iconUrl = localCursor.getString(localCursor.getColumnIndex("ZA_ZPICTURE"));
		        poi.deleted = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZFAVORITE")) == 1);
		        poi.country = localCursor.getString(localCursor.getColumnIndex("ZA_ZFAX"));
		        poi.categoryDbId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZCATEGORY"));
		        poi.subjectId = localCursor.getInt(localCursor.getColumnIndex("ZIDMTRIP"));
		        poi.zipCode = localCursor.getString(localCursor.getColumnIndex("ZA_ZZIP"));
		        poi.district = localCursor.getString(localCursor.getColumnIndex("ZA_ZMUNICIPALITY"));
		        
		        
		        poi.subtitle = localCursor.getString(localCursor.getColumnIndex("ZCATEGORY_ZNAME"));
		        OsmFeature localOsmFeature = new OsmFeature();
		        localOsmFeature.id = localCursor.getInt(localCursor.getColumnIndex("ZA_ZCITYAREA"));
		        localOsmFeature.name = localCursor.getString(localCursor.getColumnIndex("ZCITYAREA_ZNAME"));
		        poi.region = localOsmFeature;
		        poi.email = localCursor.getString(localCursor.getColumnIndex("ZA_ZEMAIL"));
		        poi.usedInTrip = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1);
		        poi.code = localCursor.getString(localCursor.getColumnIndex("ZA_ZHOMEPAGE"));
		        poi.rank = localCursor.getInt(localCursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
		        poi.description = localCursor.getString(localCursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
		        poi.cityDbId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZCITY"));
		        // An attraction with no city (ZCITY 0 or null) takes the subregion of the bounding
		        // box as its city; when there is no box, the city with z_pk 1 is used.
		        if (poi.cityDbId <= 0)
		        {
		          MapRegion boundingBox = getBoundingBox(true, true);
		          if (boundingBox == null)
		            poi.cityId = getIdMtripFromTable(1, "ZCITY");
		          else
		          {
		            poi.cityDbId = boundingBox.subregionId;
		            poi.cityId = getIdMtripFromTable(poi.cityDbId, "ZCITY");
		          }
		        }
		        else
		        {
		          poi.cityId = getIdMtripFromTable(poi.cityDbId, "ZCITY");
		        }
		          
		        
		        poi.localId = localCursor.getString(localCursor.getColumnIndex("ZA_ZIDLOCAL"));
		        poi.manuallyDeleted = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZMANUALLYDELETEDFROMTRIP")) == 1);
		        poi.isPrivate = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZISPRIVATE")) == 1);
		        poi.remoteId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZIDSHARE"));
		        poi.alreadySuggested = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZALREADYSUGGESTED")) == 1);
		        poi.categoryId = localCursor.getInt(localCursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));
		        // Any failure while reading a row ends the loop silently, so the array may hold
		        // only the rows read before the error.
		        paramJSONArray.put(poi.toJson());
		      }
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	  }

}
