package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.Attraction;
import com.velbevik.model.ListItem;
import com.velbevik.model.Postcard;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import java.util.ArrayList;
import java.util.Locale;

public class TripDao {
	public Context context;
	protected String language;
	protected DatabaseAccess database;
	protected ContentValues values = new ContentValues();

	/**
	 * Doubles single quotes so the language can sit inside a quoted SQL literal. String.valueOf
	 * turns a null language into the text "null" rather than throwing.
	 */
	private String languageLiteral() {
		return String.valueOf(language).replace("'", "''");
	}

	/**
	 * Turns a comma-separated id string into a list of longs that is safe to put inside an SQL "in
	 * ( )" clause. Blank and non-numeric parts are dropped, so " 3, x,,7 " gives "3,7". Null or
	 * all-invalid input gives an empty string, and "in ( )" then matches nothing or fails, which
	 * the callers' catch blocks absorb.
	 */
	private static String idList(String ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String part : ids.split(",")) {
				String id = part.trim();
				if (id.length() == 0) continue;
				long value;
				try {
					value = Long.parseLong(id);
				} catch (NumberFormatException e) {
					continue;
				}
				if (sb.length() > 0) sb.append(',');
				sb.append(value);
			}
		}
		return sb.toString();
	}

    public final Cursor getAttractionPictures() {

    	// Lists pictures of active, non-hidden attractions that have an mTrip id. A failed query
    	// returns null, and the caller must close a non-null cursor.
    	String sqlQueryGetAttractionPicture = "select zpicture.ZIMAGEFILENAME, zpicture.ZIdMTRIP from zpicture where zattraction>0 and zidmtrip>0  " +
                " and (zattraction in (select z_pk from zattraction where zattraction.zisactive=1 "+
                " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)))";

    	Cursor cur = null;
    	
    	try { 
    		cur = this.database.rawQueryGuarded(sqlQueryGetAttractionPicture.toString());
    	}
    	 catch (Exception e) {

		}

    	
    	return cur;
    }
    
    public final Cursor getGraphicFileNames() {

        // Returns null on failure. The caller closes the cursor.
        String sqlQueryGetGraphicFileName = "select ZGRAPHIC.ZIMAGEFILENAME from ZGRAPHIC where zidmtrip>0";
        
        Cursor cur = null;
        
        try { 
        	cur = this.database.rawQueryGuarded(sqlQueryGetGraphicFileName);
        }
         catch (Exception e) {

		}

        
        return cur;
    }

    private boolean hasArticlesUnder(final String articlesID) {
    	
    	String table = "ZSUBARTICLE";
    	String join = "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY  on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY"+
    			" left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk " +
    			"   left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK and ZDESCRIPTION.ZLANGUAGE=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE"+
    			" left join ZLANGUAGE on ZLANGUAGE.zcode=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE";

    	String[] rows = new String[] {"count(ZARTICLE.Z_PK)"};
        
    	// Counts only sub-articles whose description is in the language flagged
    	// ZDEFAULTLANGUAGE=1. The result does not depend on the current language.
    	String wheres = " " +
    			" ZSUBARTICLE.ZPARENT in ( " +idList(articlesID)+")" +
                        " " +
                        " and zlanguage.ZDEFAULTLANGUAGE=1"+
                        " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";
    	
    	String order = "ZARTICLE.ZPOSITION asc ";

        // spustí dotaz
        Cursor cur = null;
        try {
       	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);
        	if (cur != null)
        	{
				if (cur.moveToFirst()){
					// Any positive count means at least one child article. A failed query returns
					// false, so an error looks the same as "no children".
					return cur.getInt(0) > 0;
				}
        	}
        } catch (Throwable t) {
        	return false;
        }
        finally {
            if (cur != null) {
            	cur.close();
            }
        }
        
         return false;
    }
    
    public final ArrayList<ListItem> getCategoryArticles(String tripIdsString) {

        // nastavení tabulky
        String table = "ZARTICLECATEGORY";
        String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory" +
                " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK " +
                "   and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral() + "' ";
        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                        "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"
                };

        // Top-level articles only: a missing, below-one or empty ZSUPERARTICLE means the article
        // has no parent. Blank and single-space subjects are excluded so no empty titles are
        // listed.
        String wheres =
                "( ZARTICLE.ZSUPERARTICLE is null or ZARTICLE.ZSUPERARTICLE<1 or ZARTICLE.ZSUPERARTICLE  like '' )"+
                " and ZARTICLECATEGORY.ZIDMTRIP " +
                "  in ( " + idList(tripIdsString) + ")" +
                " and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral() + "'" +
                " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null )" +
                " and (ZDESCRIPTION.ZSUBJECT not like '' and ZDESCRIPTION.ZSUBJECT not like ' ' )  ";

        String order = "ZARTICLE.ZPOSITION  " +
                ", ZARTICLE.ZCITY DESC";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<ListItem> articles = new ArrayList<ListItem>();

        try {
        	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);
        	

        	while (cur != null && cur.moveToNext()) {
        		ArticleItem article = new ArticleItem();
        		article.id = cur.getInt(0);
        		article.name = cur.getString(1);
        		articles.add(article);
        	}
        } catch (Throwable t) {
        	}
        finally {
            if (cur != null) {
            	cur.close();
            }
        }

        // If no article in the current language qualifies, the same query is run again against the
        // database's default language, so the list is empty only when both come up empty.
        if(articles.isEmpty()) return getDefaultCategoryArticles(tripIdsString); else return articles;
    }

    // Same as getCategoryArticles, but in the default language
    private ArrayList<ListItem> getDefaultCategoryArticles(String tripIdsString)
    {
        // nastavení tabulky
        String table = "ZARTICLECATEGORY";
        String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory" +
                " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK " +
                " left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE ";
        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                        "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"
                };

        // Same filter as the language-specific query, but the description's language must be the
        // default one. This query is not restricted to the current language.
        String wheres =
                "zlanguage.ZDEFAULTLANGUAGE=1"+
                " and ( ZARTICLE.ZSUPERARTICLE is null or ZARTICLE.ZSUPERARTICLE<1 or ZARTICLE.ZSUPERARTICLE  like '' )"+
                " and ZARTICLECATEGORY.ZIDMTRIP " +
                "  in ( " + idList(tripIdsString) + ")" +
                "  and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null )" +
                " and (ZDESCRIPTION.ZSUBJECT not like '' and ZDESCRIPTION.ZSUBJECT not like ' ' )  ";

        String order = "ZARTICLE.ZPOSITION  " +
                ", ZARTICLE.ZCITY DESC";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<ListItem> articles = new ArrayList<ListItem>();

        try {
            cur = this.database.queryGuarded(table, join, rows, wheres, null, order);


            while (cur != null && cur.moveToNext()) {
                ArticleItem article = new ArticleItem();
                article.id = cur.getInt(0);
                article.name = cur.getString(1);
                articles.add(article);
            }
        } catch (Throwable t) {
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }

        return articles;
    }
    
    public final ArrayList<ListItem> searchArticles(String searchedText) {
    	ArrayList<ListItem> articles = new ArrayList<ListItem>();
    	// A null or empty search returns an empty list without touching the database.
    	if (StringUtils.isEmpty(searchedText)) return articles;

         String table = "ZARTICLECATEGORY";
         String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory" +
        		 " left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk" +
                  " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK";
         // názvy sloupců
         String[] rows = new String[]
                 {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                 "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"
                 };

         // Both the category translation and the description must be in the current language. The
         // subject is matched against the accent-stripped search text, while the HTML body is
         // matched against the text only quote-escaped.
         String wheres =
         		" ZARTICLECATEGORYTRANSLATION.zlanguage like '" + languageLiteral() + "'"+
         		" and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral() + "'" +
         		 " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null )" +
                 " and (ZDESCRIPTION.ZTEXTHTML like '%" + searchedText.replaceAll("'", "''") + "%' or ZDESCRIPTION.ZSUBJECT like '%"+AppUtils.stripAccents(searchedText.replaceAll("'", "''"))+"%' )  ";

         String order = "ZARTICLE.ZPOSITION" + " , "
                 + "ZARTICLE.ZCITY DESC";

         // spustí dotaz
         Cursor cur = null;
         

         try {
         cur = this.database.queryGuarded(table, join, rows, wheres, null, order);

         while (cur != null && cur.moveToNext()) {
                    ArticleItem article = new ArticleItem();
                    article.id = cur.getInt(0);
                    article.name = cur.getString(1);
                    articles.add(article);
                    }
         } catch (Throwable t) {
                    
         }
         finally {
         if (cur != null) {
         	cur.close();
         }
         }

         return articles;
    }

    public final int getSubArticleParent(final int articleId) {
        // Stays -1 when the article has no ZSUBARTICLE row or the query fails.
        int parentId = -1;

        // nastavení tabulky
        String table = "ZSUBARTICLE";
        // názvy sloupců
        String[] rows = new String[]
                {"zparent"};
        
        String filter = "ZSUBARTICLE="+articleId;

        // spustí dotaz
        Cursor cur = null;
        try {
        	cur = this.database.queryWithArgs(table, rows, filter, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                	parentId = cur.getInt(0);
                }
            }}
            catch (Throwable t) {
                
            }
            finally {
        if (cur != null) {
        	cur.close();
        }
            }
        
        return parentId;
    }
    
    public final int findVisitId(final int attractionId, final int dayNumber, final int timePeriod,
    		final int tripId) {
        // -1 means no visit matches all four keys or the query failed. Only the first matching row
        // is used.
        int visitId = -1;

        // nastavení tabulky
        String table = "zvisit";
        // názvy sloupců
        String[] rows = new String[]
                {"z_pk"};
        // All four values are ints, so concatenating them into the filter cannot break the SQL
        // string.
        String filter = "zattraction="+attractionId+" and ZDAYNUMBER="+dayNumber+" and "+
        		"ZPERIODTYPE="+timePeriod+" and ZTRIP="+tripId;

        // spustí dotaz
        Cursor cur = null;
        try {
                cur = this.database.queryWithArgs(table, rows, filter, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                        visitId = cur.getInt(0);
                }
            }
            }
            catch (Throwable t) {
                
            }
            finally {
                if (cur != null) {
                	cur.close();
                }
            }
                
        return visitId;
    }
    
    public final ArrayList<ListItem> getSubArticles(String articlesID) {

        // nastavení tabulky
        String table = "ZSUBARTICLE";

        // nastaví vazby
        String join = "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY  on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY  "+
                "left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral()+"' ";

        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                 "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"};
        // WHERE
        String wheres = "  ZSUBARTICLE.ZPARENT in " +
                "( " + idList(articlesID) + ")"+
                " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";
        String order = "ZARTICLE.ZPOSITION asc ";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<ListItem> articles = new ArrayList<ListItem>();

        try {
        	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);

             

        	while (cur != null && cur.moveToNext()) {
        		ArticleItem article = new ArticleItem();
        		article.id = cur.getInt(0);
        		article.name = cur.getString(1);
        		articles.add(article);
        	}
        } catch (Throwable t) {
                            
        	}
        finally {
                if (cur != null) {
                	cur.close();
                }
        }
        
        // Falls back to the default-language sub-articles when none have a description in the
        // current language.
        if(articles.isEmpty()) return getDefaultSubArticles(articlesID); else return articles;
    }
    
    // Same as getSubArticles, but in the default language
    private ArrayList<ListItem> getDefaultSubArticles(String articlesID)
    {
        // nastavení tabulky
        String table = "ZSUBARTICLE";

        // nastaví vazby
        String join = "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY  on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY  "+
                "left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK"+
                " left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE";

        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                        "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"};
        // WHERE
        String wheres =
                "zlanguage.ZDEFAULTLANGUAGE=1"+
                " and   ZSUBARTICLE.ZPARENT in " +
                "( " + idList(articlesID) + ")"+
                " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";
        String order = "ZARTICLE.ZPOSITION asc ";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<ListItem> articles = new ArrayList<ListItem>();

        try {
            cur = this.database.queryGuarded(table, join, rows, wheres, null, order);



            while (cur != null && cur.moveToNext()) {
                ArticleItem article = new ArticleItem();
                article.id = cur.getInt(0);
                article.name = cur.getString(1);
                articles.add(article);
            }
        } catch (Throwable t) {

        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        return articles;
    }

    public final ArrayList<ListItem> getArticlesByCategory(int tripID) {
        // nastavení tabulky
        String table = "ZARTICLECATEGORY";
        // nastaví vazby
        String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory";
        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                 "ZARTICLE.ZTITLE as ZARTICLE_ZTITLE"
                };

        String wheres = " ZARTICLECATEGORY.ZIDMTRIP=" + tripID;
        String order= "ZARTICLE.ZPOSITION  "+
                    ", ZARTICLE.ZCITY DESC";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<ListItem> articles = new ArrayList<ListItem>();

        try {
        	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);

        	while (cur != null && cur.moveToNext()) {
        		ArticleItem article = new ArticleItem();
        		article.id = cur.getInt(0);
        		article.name = cur.getString(1);
        		articles.add(article);
        	}
        } catch (Throwable t) {
        	}
        finally {
            if (cur != null) {
            	cur.close();
            }
        }

        return articles;
    }
    
    public final boolean insertPostcard(Postcard postcard) {
    	boolean res = false;
        try {
            // values is a shared field, so it is cleared on both sides. This is not thread-safe
            // across concurrent calls.
            clearValues();
            values.put("ZCREATEDAT", postcard.timestamp);
            values.put("zpicture", postcard.path);
            if (this.database.insert("zpostcard", values) > 0) 
        		res = true;
        }
        catch (Throwable t) {
            
        }
        finally {
   			clearValues();
        }
        return res;
    }

    public final ArrayList<String> getNearbyPoiNames(int poiIdmTrip) {
        ArrayList<String> poiNames = new ArrayList<String>();

        // nastavení tabulky
        String table = "znearbypoi";

        // nastaví vazby
        String join = "left join zattraction on zattraction.zidmtrip=znearbypoi.zidnearbypoi "+
        		"left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"+
                " and ZTRANSLATION.zlanguage like '" + languageLiteral()+"'";

        // názvy sloupců
        String[] rows = new String[] { TripQueryColumns.translatedNameColumn()};

        String filters = " znearbypoi."+"zidpoi"+"="+poiIdmTrip;
        String order = "ZTRANSLATION.zname";

        // spustí dotaz
        Cursor cur = null;
        
        try { 

        cur = this.database.queryGuarded(table, join, rows, filters, new String[0], order);

        while (cur != null && cur.moveToNext()) {
        	poiNames.add(cur.getString(0));
   		}
        }
        catch (Throwable t) {
       	}
       finally {
           if (cur != null) {
                cur.close();
           }
       }

        return poiNames;
    }

    public final int countSuggestions() {

        int reviews = 0;
        // Adds up the pending items of six kinds into one number: unsuggested ratings, unsuggested
        // reviews or reviews flagged to post, suggested pictures, unsuggested non-private user
        // attractions other than "City Center", POI corrections, and postcards. UNION ALL keeps
        // equal counts; a plain UNION would merge them and undercount.
        String query = "SELECT SUM(Total) " +
                "FROM (" +
                "SELECT COUNT(*) AS Total FROM ZUSERRATING " +
                "left join zattraction on ZUSERRATING.zattraction=zattraction.z_pk " +
                "where (ZUSERRATING.zalreadysuggested=0 or ZUSERRATING.zalreadysuggested is null) and zattraction.zidmtrip>0 " +
                " " +
                "UNION ALL " +
                "SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction where (((zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0) " +
                "or zreview.zuserAskToPostOnFacebook=1) " +
                " " +
                "UNION ALL " +
                "SELECT COUNT(*) FROM ZPICTURE left join zattraction on zpicture.zattraction=zattraction.z_pk where (zpicture.zattraction>0 and zattraction.zidmtrip>0 and (zpicture.zidmtrip is null or zpicture.zidmtrip=0)" +
                " and " +
                "(zpicture.zalreadysuggested=0 or zpicture.zalreadysuggested is null) and (zpicture.zissuggest=1 ))" +
                " " +
                "UNION ALL " +
                "SELECT COUNT(*) FROM ZATTRACTION where ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) " +
                "UNION ALL  " +
                "SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION " +
                "UNION ALL  " +
                "SELECT COUNT(*) FROM zpostcard" +
                ")";

        Cursor cur = null;

        try { 

        cur = this.database.rawQueryGuarded(query);
        if (cur != null) {
            if (cur.moveToFirst()) {
            	// Stays 0 when the query fails or returns nothing.
            	reviews = cur.getInt(0);
            }
        }
        }
        catch (Throwable t) {
       	}
       finally {
           if (cur != null) {
                cur.close();
           }
       }

         return reviews;
    }

    public final Cursor searchAttractions(String searchedText, org.a.a.a.a.b cityCoordinates) {
		Cursor cur = null; 

		String table = "zattraction";
		String join =
				"left join zsubject on zattraction.zsubject=zsubject.z_pk  "
				+ buildCategoryJoin() + " "
				+ buildCityJoin()
				+ "      left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk "
				+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"+
				" and ZTRANSLATION.zlanguage like '" + languageLiteral() + "'";

		// The search text is lower-cased and accent-stripped so it can match the names as wrapped
		// by wrapWithAffixes. "group by _id" sits at the end of the where string so that each
		// attraction appears once, even when several translation or visit rows join to it.
		String  wheres = "    zattraction.ZISACTIVE=1 " +
				" and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
				+" and ( "+AppUtils.wrapWithAffixes("ZA_ZNAME",this)+"  like '%"+AppUtils.stripAccents(searchedText.toLowerCase(Locale.getDefault()).replaceAll("'", "''"))+ "%' or "
				+" " + AppUtils.wrapWithAffixes("zattraction.zname",this)+"" +
				"  like '%"+AppUtils.stripAccents(searchedText.toLowerCase(Locale.getDefault()).replaceAll("'", "''"))+ "%'  ) " +
				"group by _id";

		// názvy sloupců
		String[] rows = TripQueryColumns.withLocationDistance(cityCoordinates, TripQueryColumns.ATTRACTION_POPULARITY_PROJECTION);
		try{
			// Returns null on failure, so callers must check before use. The caller owns the
			// returned cursor and must close it.
			cur = this.database.queryGuarded(table, join, rows, wheres, new String[0], null);
		} catch (Throwable throwable) {}
		return cur; 
	}

	/**
	 * The result reflects only whether the attraction row and its translations were deleted. The
	 * description and picture removals run regardless, and their results are ignored.
	 */
	public final boolean removeAttraction(Attraction attraction) {
		boolean flag = false;

		try {
			flag = canRemoveAttraction(attraction);
			hasDescriptions(attraction.dbId);
			removePicture(attraction.iconUrl);
		} catch (Throwable e) {

		}
		return flag;

	}

	private boolean canRemoveAttraction(Attraction attraction ){
	
		boolean flag = false;

		try {
			// the translations are deleted only when a user-created attraction was deleted
			if (this.database.delete("zattraction", "zattraction.zidmtrip=0 and zattraction.z_pk="+attraction.dbId)
					&& this.database.delete("ZTRANSLATION", "ZTRANSLATION.zattraction="+attraction.dbId))
				flag = true;
		}
		catch (Throwable e) {}
		return flag;
	}

	/**
	 * This method deletes the attraction's descriptions and returns whether the delete reported
	 * success.
	 */
	private boolean hasDescriptions(int attractionId){

		boolean flag = false;

		try {
			flag = this.database.delete("zdescription", "zdescription.zattraction="+attractionId);
		}
		catch (Throwable e) {}
		return flag;
		
	}

	/**
	 * Always returns true, even when a step throws. If the picture carries a share id, its
	 * deletion is recorded first. Then the picture rows are removed and attractions that used the
	 * file get an empty zpicture.
	 */
	public final boolean removePicture(String fileName){

		try {
			
			int shareID = getShareId(getPictureId(fileName), "zPicture");

			if (shareID > 0) {
				// Ulozit nazev objektu a ID do tabulky ZDELETEDOBJECTS
				String objectName = "zPicture".substring(1, "zPicture".length());
				recordDeletedObject(objectName, shareID);
			}
			
			// The file name is quote-escaped for the LIKE literals below. LIKE wildcards in the
			// name (% or _) are not escaped, so they can match other file names.
			String escapedFileName = fileName.replaceAll("'", "''");
			this.database.delete("ZPICTURE", " ZIMAGEFILENAME LIKE '"+escapedFileName+"'");
			clearValues();
			values.put("zpicture", "");
			this.database.update("zattraction", "zpicture like '"+escapedFileName+"'", values);
			}
		
		catch (Throwable e) {}
		finally {
				clearValues();
		}

		return true;

	}
	
	private int getShareId(int id, String tabName) {

		int shareId = -1;
		
		Cursor cur = null;
		
		try {
			// queryFirst is taken to position the cursor already, since no move is made before
			// getInt. -1 means no row or failure.
			cur = this.database.queryFirst(tabName, new String[] {"ZIDSHARE"}, "z_Pk=?",
					new String[] {String.valueOf(id)});

		if (cur != null)
			if (cur.getCount() > 0)
				shareId = cur.getInt(0);
		}
		catch (Throwable e) {}
		finally {
			if (cur != null) {
	            cur.close();
	       }
		}

		return shareId;
	}
	
	private boolean recordDeletedObject(String objectName, int id) {

		boolean flag = false;
		// The shared values object is cleared before and after use so that no column leaks between
		// inserts and updates.
		clearValues();
		try {
			values.put("ZOBJECTCLASS", objectName);
			values.put("ZOBJECTSHAREID", id);

			// The creation time is stored in seconds since the epoch.
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);

			if (this.database.insert("ZDELETEDOBJECTS", values) > 0)
				flag = true;
			}
		catch (Throwable e) {}
		finally {
			
			clearValues();
		}
		
		return flag;

	}

	public final boolean isAttractionPrivate (int attractionId) {

		boolean flag = false;

		Cursor cur = null;
		
		try {

			cur = this.database.queryWithArgs("ZATTRACTION", new String[] {"zisprivate"},
					"z_pk=" + attractionId, null, null);

		if (cur != null)
			if (cur.moveToFirst())
				if(cur.getInt(0) == 1) flag = true; else flag = false;
		}
		catch (Throwable e) {
			flag = false;
		}
		finally {
			if (cur != null) {
	            cur.close();
	       }
		}
		
		return flag;

	}

	/**
	 * Retrieves the SQL CREATE TABLE statement of a table, in lower case.
	 * @param tableName name of the table, matched with LIKE
	 * @return the SQL CREATE TABLE statement, or null if there is none
	 */
	public final String getTableSql(String tableName) {
		
		String sql = null;
		
		Cursor cur = null;
		
		try {

			// The table name is matched with LIKE, so % and _ act as wildcards and only the first
			// match is returned. The result is lower-cased with the default locale.
			cur = this.database.queryFirst("sqlite_master", new String[] {"sql"},
					"type=? and name like ?", new String[] {"table", tableName});

		if (cur != null)
			if (cur.moveToFirst())
				sql =  cur.getString(0).toLowerCase(Locale.getDefault());
		}
		catch (Throwable e) {}
		finally {
			if (cur != null) {
	            cur.close();
	       }
		}
		
		return sql;

	}

}
