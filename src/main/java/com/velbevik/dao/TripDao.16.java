package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppConstants;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.model.Entity;
import com.velbevik.model.RouteEntry;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.Stop;
import com.velbevik.osm.geo.OsmPoi;
import com.quito.guide.R;
import java.util.ArrayList;

public class TripDao {
	
	public Context context = null;
		
	protected String language;
	
	protected DatabaseAccess database;
	protected ContentValues values = new ContentValues();

	public final Cursor getReviews(){
		// Only reviews never shared, or changed after their last share, and not yet tied to an
		// mtrip id are returned; a null or zero zidshare both count as never shared.
		return database.queryDistinctGuarded("zreview", "left join zattraction  on  zreview.zattraction=zattraction.z_pk", TripQueryColumns.REVIEW_PROJECTION,
				"("+"zreview.zidshare is null or zreview.zidshare=0 or ( zreview.zupdatedat>0 and zreview.zupdatedat>zreview.zsharedat)) and (zreview.zidmtrip is null or zreview.zidmtrip=0)", null, null);
	}

	public final Cursor getUserRatings(){
		// Same share rule as getReviews, but without the mtrip id filter.
		return database.queryDistinctGuarded("zuserrating", "left join zattraction  on zuserrating.zattraction=zattraction.z_pk", TripQueryColumns.USER_RATING_PROJECTION,
				"("+"zuserrating.zidshare is null or zuserrating.zidshare=0 or ( zuserrating.zupdatedat>0 and zuserrating.zupdatedat>zuserrating.zsharedat))", null, null);

	}

	public final boolean deleteVisitsAfterDay(double dayNumber, int tripId){
		boolean result = false;
		try {
			// The day number is a double and goes into the SQL as-is, so for example 2.0 deletes
			// visits on days above 2.0.
			result = database.delete("zvisit", "ztrip="+(Integer)tripId +
					" and zdaynumber>" + dayNumber);
			if(result){
				// The main trip is touched only when the delete reports success; any exception
				// gives false and the touch is skipped.
				touchMainTrip();
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public final String getAttractionAreaName(int attractionId){
		Cursor cursor = null;
		try {
			cursor = database.queryGuarded("zattraction", " left join zcityarea on zattraction.zcityarea=zcityarea.z_pk",
                    new String[]{"ZCITYAREA.zname", "ZCITYAREA.z_pk"}, "zattraction.z_pk=" + (Integer)attractionId, null, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
            // A translated area name in the current language wins; the untranslated zname from the
            // join is the fallback.
            String name = getCityAreaName(cursor.getInt(1));
            if(!StringUtils.isEmpty(name)){
                return name;
            }else {
                return cursor.getString(0);
            }

		} catch (Throwable e) {
		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return null;

	}

    private String getCityAreaName(int cityAreaId){
        Cursor cursor = null;
        try {
            cursor = database.queryTableGuarded("ZCITYAREATRANSLATION", new String[]{"ZCITYAREATRANSLATION.zname"},
                    "ZCITYAREATRANSLATION.zcityarea=" + (Integer)cityAreaId+" and ZCITYAREATRANSLATION.zlanguage like '" + language + "' ", null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String name = cursor.getString(0);
            return name;
        } catch (Throwable e) {
        } finally{
            try {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Throwable e) {

            }
        }
        return null;
    }

	public final ArrayList<String> getItemsToShare(Context context){
		ArrayList<String> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Each column alias is a format string that receives the count of that column
			cursor = database.rawQueryGuarded(String.format("SELECT (SELECT COUNT(*) FROM ZUSERRATING where (zalreadysuggested=0 or zalreadysuggested is null)) AS '%s' , (SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction where (((zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0) or zreview.zuserAskToPostOnFacebook=1)) AS '%s',  (SELECT COUNT(*) FROM ZPICTURE where ( zattraction>0 and (zidmtrip is null or zidmtrip=0) and (zalreadysuggested=0 or zalreadysuggested is null) and (zissuggest=1 or zshouldshareonfacebook=1))) AS '%s' , (SELECT COUNT(*) FROM ZATTRACTION where ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) )AS '%s' , (  SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION)AS '%s',(SELECT COUNT(*) FROM zpostcard) AS '%s'",
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.rating_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.review_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.picture_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.point_s__of_interest).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.point_of_interest_correction_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.postcard_s_).replaceAll("'", "''"))));
			if (cursor != null && cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					int count = cursor.getInt(i);
					if (count > 0) {
						// The column name is reused as the format pattern, so a count of 3 turns
						// an alias like "%1$d ratings to share" into "3 ratings to share"; columns
						// with a zero count add no entry.
						items.add(String.format(cursor.getColumnName(i), count));
					}
				}
			}
		} catch (Throwable e) {
			return items;
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	private boolean clearShareFlags(String table){
		boolean result = false;
		// Values are cleared before and after, because the shared ContentValues instance would
		// otherwise carry fields from an earlier call into this update.
		resetValues();
		try {
			values.put("ZIDSHARE", 0);
			values.put("ZSHAREDAT", 0);
			// A null where clause updates every row of the table; the result is true only when at
			// least one row changed.
			int i = database.update(table, null, values);
			if(i > 0){
				result = true;
			}
		} catch (Throwable e) {

		}finally{
			resetValues();
		}
		return result;
	}

    /**
     * Always returns true, whatever each table reset returned.
     */
    public final boolean resetSharedFlags(){
        clearShareFlags("ztrip");
        clearShareFlags("zpoivisit");
        clearShareFlags("zattraction");
        clearShareFlags("zpicture");
        clearShareFlags("zreview");
        clearShareFlags("zuserrating");
        return true;
    }

	// Searches backwards from the last row for the given image file name
	public static int findImagePosition(String picName, Cursor c){
		int pos = 0;
		if(c == null || picName == null) {
			return pos;
		}
		int count = c.getCount();
		if(count <= 0){
			return pos;
		}
		int colImageFileName = 0;

		colImageFileName = c.getColumnIndex("ZIMAGEFILENAME");

		c.moveToLast();
		// A null file name in a row throws here, because equalsIgnoreCase is called on the row
		// value.
		if (c.getString(colImageFileName).equalsIgnoreCase(picName)) {
			return c.getPosition();
		} else {
			while (c.moveToPrevious()) {
				if (c.getString(colImageFileName).equalsIgnoreCase(picName)) {
					return c.getPosition();
				}
			}
		}
		return pos;
	}

    public final String getAffiliateUrl(int ancillaryId){
        Cursor cursor = null;
        try {
            cursor = database.rawQueryGuarded( " select " + " ZAFFILIATE_ID, ZAFFILIATE_SUB_ID , ZURL from ZANCILLARY where z_pk="+ancillaryId);
            if (cursor == null) {
                return "";
            }
            if (!cursor.moveToFirst()) {
                return "";
            }
            String affiliateUrl = cursor.getString(2);
            String affiliateId = cursor.getString(0);
            String affiliateSubId = cursor.getString(1);
            // An empty URL gives "", which buildGuideScreen treats as "hide this entry".
            if(StringUtils.isEmpty(affiliateUrl)){
                return "";
            }
            NamedPlace pv = AppPreferences.getInstance(TripDao.this);

            if(pv!= null && !StringUtils.isEmpty(pv.currency)){
                // With no currency preference the whole "currency=---currency---" pair is removed
                // instead of leaving the placeholder in the URL.
                affiliateUrl = affiliateUrl.replace("---currency---", pv.currency);
            }else {
                affiliateUrl = affiliateUrl.replace("currency=---currency---", "");
            }
            // The other placeholders are always replaced; the null-check above covers only the
            // preferences object and its currency.
            affiliateUrl = affiliateUrl.replace("---affiliate_id---",affiliateId).replace("---affiliate_sub_id---",affiliateSubId).replace("---language---", language);
            return affiliateUrl;
        } catch (Throwable e) {
        } finally{
            try {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Throwable e) {

            }
        }
        return "";
    }

	public final MatrixCursor buildGuideScreen(MatrixCursor buildedCursor, boolean isGuideInactive) {
		Cursor cursor = null;
		try {

            cursor = database.queryGuarded("ZGUIDESCREENITEM",
                    " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
                            "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject "+
                " and ZSUBJECTtranslation.zlanguage like '"+language+"' "+
                            " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk ",
                    TripQueryColumns.appendColumns(TripQueryColumns.SUBJECT_PROJECTION, "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY"),
                    "ZGUIDESCREENITEM.ZISACTIVE=1 and ((ZSubject.ztype not like 'advertising'     and "+buildSubjectFilter()+")"+
                            " or zguidescreenitem.zspecific not null  or ZGUIDESCREENITEM.zarticlecategory>0"
                            +" or ( ZGUIDESCREENITEM.ZANCILLIARY>0  and ZANCILLARY.zactive=1 ))",
                    null, "  ZGUIDESCREENITEM.ZPOSITION asc ");
			int textColor = context.getResources().getColor(R.color.guideTextColor);
            // Controls whether the upgrade entry is added further down.
            boolean inactiveCategoryTranslated = AppConfig.isCategoryPoiTranslated(context);

			if (cursor != null) {
				int count = cursor.getCount();
				if(count > 0){
					while (cursor.moveToNext()) {
						try {

							String categoryCode2 = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
							String categoryCode3 = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
							String symbol = StringUtils.isEmpty(cursor.getString(cursor.getColumnIndex("ZSYMBOL"))) ? "" : cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
							int idMtrip = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
							String guidescreenItemType = cursor.getString(cursor.getColumnIndex("ZTYPE"));
							String guidescreenItemSpecific = cursor.getString(cursor.getColumnIndex("ZGUIDESCREENITEM_ZSPECIFIC"));
							int articleCategoryKey = cursor.getInt(cursor.getColumnIndex("ZGUIDESCREENITEM_ZARTICLECATEGORY"));
							int ancillaryKey = cursor.getInt(cursor.getColumnIndex("ZGUIDESCREENITEM_ZANCILLIARY"));

                            // Rows with this id are dropped when their article category has no
                            // articles, before any other branch can add them.
                            if (idMtrip == 900003) {
                                if (!hasArticles(articleCategoryKey)) continue;
                            }

                            // The branches below are checked in order, so a row with an ancillary
                            // key never reaches the article category, coupon or specific-value
                            // branches even if those columns are also set.
                            if(ancillaryKey>0){
                                String affiliateUrl = getAffiliateUrl(ancillaryKey);
                                if(StringUtils.isEmpty(affiliateUrl)){
                                    continue;
                                }
                                if(affiliateUrl.startsWith("mtrip://tag/")){
                                    if (getSubjectIdForTag(Integer.valueOf(affiliateUrl.substring(12))) <= 0) continue;
                                }else if(affiliateUrl.startsWith("mtrip://subjects?type=")){
                                    String subjectType = affiliateUrl.substring(22);
                                    boolean visible = hasAttractionOfType(subjectType) || hasArticlesOfType(subjectType);
                                    if(!visible){
                                        continue;
                                    }
                                }
                                RouteEntry ancillary = getAncillary(ancillaryKey);
                                String name = ancillary!=null?ancillary.name:"";
                                // Each added row uses the current row count as its first value, so
                                // ids run 0, 1, 2 in the order rows are added, not in the order of
                                // the query.
                                buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, ancillary.color, 900012 ,
                                        ancillary.color == Color.TRANSPARENT ?context.getResources().getColor(R.color.guideTextColor):Color.WHITE ,
                                        ancillary.symbol ,"ZANCILLARY",ancillaryKey});

                            }else if(articleCategoryKey>0) {
								int articleCategoryIdMtrip = getIdMtripFromTable(articleCategoryKey, "ZARTICLECATEGORY");
								Entity entity = getArticleCategory(articleCategoryKey);
								String name = entity!=null? entity.name:"";
								int articleCategoryId = articleCategoryIdMtrip;
								// The category stays visible if either lookup finds something: an
								// article in the box returned by findBox, or a non-empty list from
								// getCategoryArticles.
								boolean visible = findArticleId(findBox(false,false,false,false).id, articleCategoryId)>0 ||
                                        getCategoryArticles(String.valueOf(articleCategoryId)).size()>0;
								if(visible){
									if(entity != null && !StringUtils.isEmpty(entity.symbol)){
										if(entity.color == Color.TRANSPARENT){
											// A transparent category colour gets the theme text
											// colour for its icon; any other colour gets white so
											// the icon stays readable on the coloured background.
											buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
													textColor ,articleCategoryIdMtrip==20?"\u00e4":entity.symbol ,"none",articleCategoryIdMtrip});
										}else {
											buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
													Color.WHITE ,articleCategoryIdMtrip==20?"\u00e4":entity.symbol ,"none",articleCategoryIdMtrip});
										}
									}else {
										int color = entity!=null?entity.color:Color.TRANSPARENT;
										buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, color , 900003 ,
												entity != null && entity.color == Color.TRANSPARENT?textColor:Color.WHITE ,
												articleCategoryIdMtrip==20?"\u00e4":( entity!=null && !StringUtils.isEmpty(entity.symbol)?entity.symbol:"r") , "none",
												articleCategoryIdMtrip});
									}
								}
							} else if ("coupon".equalsIgnoreCase(guidescreenItemType)) {
								boolean visible = hasRecordsFor(idMtrip);
								if(visible){
									String name = "booking_hotel".equalsIgnoreCase(guidescreenItemSpecific) ? context.getString(R.string.Book_your_hotel): cursor.getString(1);
									// Colour strings from the query are passed to Color.parseColor
									// as they are, so a malformed value throws and the per-row
									// catch drops only this row.
									buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, idMtrip == 900003?0 :StringUtils.isEmpty(categoryCode2) ? 0:Color.parseColor(categoryCode2), idMtrip,
											StringUtils.isEmpty(categoryCode3) || idMtrip == 900003 ? textColor :Color.parseColor(categoryCode3), StringUtils.isEmpty(symbol)?  AppConstants.DEFAULT_SYMBOL:symbol,
											guidescreenItemType ,-1});
								}
								
							} else if ("upgrade".equalsIgnoreCase(guidescreenItemSpecific)) {
								if(inactiveCategoryTranslated){
									buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), context.getString(R.string.Premium_Guide), context.getResources().getColor(R.color.upgradeColor), 900009 ,
											Color.WHITE ,"8" ,"none",-1});
								}
							}else if ("add_place".equalsIgnoreCase(guidescreenItemSpecific)) {
								buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), context.getString(R.string.Add_a_place), 0, 900006 ,
										textColor ,"=" ,"none" ,-1});
							}
							else if (!StringUtils.isEmpty(guidescreenItemSpecific) && guidescreenItemSpecific.contains("###")) {

								try {
									// The specific value is expected as "<kind>###<id>", for
									// example "tag###12"; a missing id part throws an index or
									// number error that the inner catch swallows, so no row is
									// added.
									String[] strs = guidescreenItemSpecific.split("###");
									if(strs[0].toLowerCase().startsWith("tag")){
										int tagId = Integer.valueOf(strs[1]);
										int subjectId = getSubjectIdForTag(tagId);
										OsmPoi subject = getSubject(subjectId);
										if (subject != null) {
                                            String tagName = getTagName(tagId);
											buildedCursor.addRow(new Object[]{(buildedCursor.getCount()),
                                                    StringUtils.isEmpty(tagName)?subject.name:tagName,
                                                    subject.color,
                                                    idMtrip,
                                                    subject.iconColor,
                                                    subject.symbol, guidescreenItemSpecific,-1});
										}
									}else if(strs[0].toLowerCase().startsWith("article")){
										int id2IdMtrip = getArticleCategoryId2(Integer.valueOf(strs[1]));
										// The article is added only when it has a localized
										// description with text; its title is preferred for the
										// name and the category name is used when the title is
										// empty.
										Stop localizedDescription = getLocalizedDescription(findPrimaryKey(Integer.valueOf(strs[1]), "ZARTICLE"));
										if(localizedDescription != null && !StringUtils.isEmpty(localizedDescription.text)){
											Entity entity = getArticleCategory(id2IdMtrip);
                                            String name ="";
											if(localizedDescription != null){
                                                name = localizedDescription.title;
                                            }
                                            if(StringUtils.isEmpty(name)){
                                                name = entity!=null?entity.name:"";
                                            }
											if(entity != null && !StringUtils.isEmpty(entity.symbol)){
												if(entity.color == Color.TRANSPARENT){
													buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
															textColor ,id2IdMtrip==20?"\u00e4": entity.symbol ,guidescreenItemSpecific,id2IdMtrip});
												}else {
													buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
															Color.WHITE ,id2IdMtrip==20?"\u00e4": entity.symbol ,guidescreenItemSpecific,id2IdMtrip});
												}
											}else {
                                                int color = entity!=null?entity.color:Color.TRANSPARENT;
												buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, color == Color.TRANSPARENT?0:color, 900003 ,
														entity != null && entity.color == Color.TRANSPARENT?textColor:Color.WHITE , id2IdMtrip==20?"\u00e4":(entity!=null && !StringUtils.isEmpty(entity.symbol)?entity.symbol : "r") , guidescreenItemSpecific,id2IdMtrip});
											}
										}
									}
								} catch (Exception e) {

								}

							}
							else if ("more_guides".equalsIgnoreCase(guidescreenItemSpecific)) {
								buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), context.getString(R.string.Other_destinations), StringUtils.isEmpty(categoryCode2) ?0:Color.parseColor(categoryCode2), 900007 ,
										StringUtils.isEmpty(categoryCode3) ? textColor:Color.parseColor(categoryCode3) ,"u" ,guidescreenItemType, -1});
							}
							else {
                                String name = "booking_hotel".equalsIgnoreCase(guidescreenItemSpecific) ? context.getString(R.string.Book_your_hotel): cursor.getString(1);
                                buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, idMtrip == 900003?0 :StringUtils.isEmpty(categoryCode2) ? 0:Color.parseColor(categoryCode2), idMtrip,
												StringUtils.isEmpty(categoryCode3) || idMtrip == 900003 ? textColor :Color.parseColor(categoryCode3), StringUtils.isEmpty(symbol)?  AppConstants.DEFAULT_SYMBOL:symbol,
										guidescreenItemType ,-1});

							}
						} catch (Exception e) {
						}
					}
				} else {
					// An empty query result returns null rather than the passed cursor, so callers
					// must handle null even when they supplied a cursor.
					buildedCursor = null;
				}

			} else {
				buildedCursor = null;
			}
		} catch (Throwable e) {
				// Any failure outside the per-row catch also gives null, discarding rows already
				// added.
				buildedCursor = null;
		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return buildedCursor;
	}

	private boolean hasArticles(int articleCategoryKey) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = database.rawQueryGuarded( " select "+" count(zarticle.z_pk) " +
			"from zarticle"+
			" left join ZARTICLECATEGORY on ZARTICLECATEGORY.z_pk = zarticle.ZARTICLECATEGORY" +
			"  where zarticle.ZARTICLECATEGORY=" + (Integer)articleCategoryKey);
			if (cursor == null) {
				return false;
			}
			if (cursor.moveToFirst()) {
				if(cursor.getInt(0)>0){
					result = true;
				}
			}

		} catch (Throwable e) {

		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return result;

	}

    private Entity getArticleCategory(int articleCategoryId){
        Cursor cursor = null;
        try {
            cursor = database.rawQueryGuarded("select "+ TripQueryColumns.coalesceTranslation("ZARTICLECATEGORYTRANSLATION.zname","ZARTICLECATEGORY.zname") + "," +
                    "ZARTICLECATEGORY.zcolor,ZARTICLECATEGORY.zsymbol" +
                    "   from ZARTICLECATEGORY  left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk"+
                    "  and ZARTICLECATEGORYTRANSLATION.zlanguage='"+language +"' where  ZARTICLECATEGORY.z_pk="+ (Integer)articleCategoryId);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String color = cursor.getString(1);
			Entity entity = new Entity();
            String symbolCode = cursor.getString(2);
            // A non-empty symbol code is read as an int and converted to a single character; an
            // empty code leaves the symbol empty, which sends callers to their fallback symbol.
            entity.symbol = StringUtils.isEmpty(symbolCode)?"":MtripUtils.intToHexChar(cursor.getInt(2));
			// Stored colours lack the leading '#', so one is added before parsing; an empty value
			// maps to TRANSPARENT, which callers use to pick the text colour.
			entity.color = !StringUtils.isEmpty(color)?Color.parseColor("#" + color):Color.TRANSPARENT;
			entity.id = articleCategoryId;
			entity.name = cursor.getString(0);
            return entity;
        } catch (Throwable e) {
		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return null;
	}

}
