package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.ScheduleItem;
import com.velbevik.model.ScoredLabel;
import com.velbevik.model.Stop;
import com.velbevik.types.OpeningType;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.comparator.ItemRankComparator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TripDao {
    public Context context;
    protected DatabaseAccess database;
    protected String language;

    /* DESCRIPTION */

    private String getEnglishDescription(int zarticle) {
        Cursor cursorde = null;
        try {
            cursorde = database.queryFirst(
                    "zhoteldescription",
                    new String[]{
                            "zhoteldescription." + DESCRIPTION_ZBODY_FIELD},
                    "zattraction=" + zarticle + " AND ZLANGUAGE='en'",
                    (String[]) null
            );
            if (cursorde != null && cursorde.getCount() > 0) {
                cursorde.moveToFirst();
                return cursorde.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (cursorde != null) {
                cursorde.close();
            }
        }
        return "";
    }

    public final static String DESCRIPTION_ZBODY_FIELD = "ZBODY";

    /**
     * Returns the description in the current language, falling back to the
     * default language when it is missing or has no text.
     */
    public final Stop getDescriptionOrDefault(int articleId) {
		 Stop d = getLocalizedDescription(articleId);

        if (d == null || StringUtils.isEmpty(d.textHtml)) {
            Cursor c = null;
            try {
				c = database.queryGuarded("ZDESCRIPTION", "left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE ", TripQueryColumns.DESCRIPTION_PROJECTION,
						"zarticle=" + articleId + " AND " + " zlanguage.ZDEFAULTLANGUAGE=1 " +" and ZDESCRIPTION.ZTEXTHTML is not null", new String[]{}, null);
				 if (c != null && c.moveToFirst()) {
                    d = readDescription(c);
                }
            } catch (Throwable e) {
            } finally {
                if (c != null) {
					c.close();
				}
			}
         }

		return d;
	}
 
    private static Stop readDescription(Cursor c) {
		Stop stop = new Stop();
		stop.id = c.getInt(0);
		stop.entityType = c.getInt(1);
		stop.optLock = c.getInt(2);
		stop.body = c.getString(3);
        stop.textHtml = c.getString(4);
		stop.language = c.getString(5);
		stop.signature = c.getString(6);
		return stop;
	}
    
 	public final Stop getLocalizedDescription(int articleId) {
		Cursor c = null;
		try {
            c = database.queryFirst("ZDESCRIPTION", TripQueryColumns.DESCRIPTION_PROJECTION, "zarticle=" + articleId + " AND ("
										+ "ZLANGUAGE = '" + language + "'  ) and ZTEXTHTML is not null", (String[]) null);
			if (c == null || !c.moveToFirst()) {
                return getDefaultLanguageDescription(articleId);
            }
			return readDescription(c);
        } catch (Throwable e) {
            return getDefaultLanguageDescription(articleId);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private Stop getDefaultLanguageDescription(int articleId) {
        Cursor c = null;
        try {
            c = database.queryGuarded("ZDESCRIPTION", "left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE   ",
            		TripQueryColumns.DESCRIPTION_PROJECTION,
					"zlanguage.ZDEFAULTLANGUAGE=1 and ZDESCRIPTION.zarticle=" + articleId
												+ "  and ZDESCRIPTION.ZTEXTHTML is not null " +
                    " and ZDESCRIPTION.ZTEXTHTML not like ' '" +
                    " and ZDESCRIPTION.ZTEXTHTML not like 'null'" +
                    " and ZDESCRIPTION.ZTEXTHTML not like ''",
                    new String[]{},
                    null
            );
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return TripDao.readDescription(c);
        } catch (Throwable e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
	}

    public final String getCategoryName(int categoryId) {
		String result = "";
		
		Cursor c = null;
        try {
            c = database.queryFirst("ZARTICLECATEGORY", new String[] {"zname"}, "z_pk=" + categoryId, (String[]) null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getString(0);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

		return result;
	}

    public final String getArticleTitle(int articleId) {
        String result = "";

        Cursor c = null;
        try {
            c = database.queryFirst("zarticle", new String[] {"ztitle"}, "z_pk=" + articleId, (String[]) null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getString(0);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public final int getArticleCategoryId(int articleId) {
        int result =-1;

        Cursor c = null;
        try {
            c = database.queryFirst("zarticle", new String[] {"zarticlecategory"}, "z_pk=" + articleId, (String[]) null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    private final static String ZATTRACTION_TABLE = "zattraction";
    
    public final Cursor getCategoriesCursor(int subject) {
		String from = ZATTRACTION_TABLE;
		String sj = "left join zsubject on zattraction.zsubject=zsubject.z_pk left join zcategory ON zattraction.zcategory=zcategory.z_pk "
				+ categoryTranslationJoin() + buildCityJoin();
		
		String[] cols = {
				"zcategory.zname as ZCATEGORY_ZNAME",
				TripQueryColumns.coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORYTRANSLATION_zname",
				"zcategory.ZIDMTRIP as ZCATEGORY_ZIDMTRIP"
		};
		
		String select = " zattraction.ZISACTIVE=1"
				+ " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
				+ " and "
				+ (subject == SUBJECT_FAVORITE ? " zattraction.zfavorite=1 " : 
					subject == SUBJECT_ACCOMMODATION ? "zsubject.ztype='accommodation'" : "zsubject.zidmtrip=" + subject)
        		+ cityFilterClause(subject == SUBJECT_FAVORITE, false);

		final String sort = "zcategory.zposition asc,zcategory.zname";
		Cursor c = database.queryDistinctGuarded(from, sj, cols, select, new String[]{}, sort);
		return  c;
	}

    public final Cursor getCategoryCursor(int subjectId) {
		
		Cursor c = null; 
		try {
			StringBuilder sj = new StringBuilder();
			sj.append("  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ");
			sj.append(categoryTranslationJoin());
			sj.append(" left join zsubject on zcategory.zsubject=zsubject.z_pk");
			
			String from_final = sj.toString();
			c  = database.queryDistinctGuarded(ZATTRACTION_TABLE, from_final, new String[]{
					"zcategory.z_pk as _id",
					"zcategory.z_pk as ZCATEGORY_ZIDMTRIP",
					TripQueryColumns.coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
			},
					"zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and "+(
									 subjectId == SUBJECT_ACCOMMODATION ?
											 " zsubject.ztype='accommodation' "
											 :  "zsubject.zidmtrip="+subjectId),
					null, null);
			if(c != null) {
				if(c.getCount()<=0) {
					// no active attraction matched: list the subject's categories directly
					c.close();
					c = database.rawQueryGuarded(
							"SELECT zcategory.z_pk as _id,zcategory.z_pk as ZCATEGORY_ZIDMTRIP" +
									" , " +
									TripQueryColumns.coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME FROM " +
									" zcategory " +
									" left join zsubject on zcategory.zsubject=zsubject.z_pk" +
									" left " +
									" join ZCATEGORYTRANSLATION on  ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.z_pk  and   ZCATEGORYTRANSLATION.zlanguage like '" + language + "'" +
									" where " + (subjectId == SUBJECT_ACCOMMODATION ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip="+subjectId)

					);
				}
			}
		} catch (Throwable e) {
			c = null;
		} 
		
		return  c;
	}

    public final String getTransportMetroHtml(int attractionIdmtrip) {
        String result = null;
        Cursor c = null;
        try {
            c = database.queryFirst("ZDESCRIPTION",
                    new String[]{"ZTEXTHTML"},
                    "zattraction=? and zsubject like 'transport_metro' ",
                    new String[]{String.valueOf(attractionIdmtrip)});
            if (c != null && c.moveToFirst()) {
                 result = c.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    private static final String ZOPERATIONHOURS_TABLE = "ZOPERATIONHOURS";
    public final static String ZOPERATIONHOURS_IDMTRIP_FIELD = ZOPERATIONHOURS_TABLE + "." + "Z_PK";
    private static final String ZOPERATIONHOURS_ZMONDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZMONDAY";
    private static final String ZOPERATIONHOURS_ZTUESDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZTUESDAY";
    private static final String ZOPERATIONHOURS_ZWEDNESDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZWEDNESDAY";
    private static final String ZOPERATIONHOURS_ZTHURSDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZTHURSDAY";
    private static final String ZOPERATIONHOURS_ZFRIDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZFRIDAY";
    private static final String ZOPERATIONHOURS_ZSATURDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSATURDAY";
    private static final String ZOPERATIONHOURS_ZSUNDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSUNDAY";
    public static final String ZOPERATIONHOURS_ZSTARTTIMEHOUR_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSTARTTIMEHOUR";
    public static final String ZOPERATIONHOURS_ZSTARTTIMEMIN_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSTARTTIMEMIN";
    public static final String ZOPERATIONHOURS_ZENDTIMEHOUR_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZENDTIMEHOUR";
    public static final String ZOPERATIONHOURS_ZENDTIMEMIN_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZENDTIMEMIN";
    private static final String ZOPERATIONHOURS_ZSTATE_FILED = ZOPERATIONHOURS_TABLE + "." + "ZSTATE";
    public final static String ZOPERATIONHOURS_ZRANGETYPE_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZRANGETYPE";
    public final static String ZOPERATIONHOURS_ZONDATE_FILED = ZOPERATIONHOURS_TABLE + "." + "zondate";
    public final static String ZOPERATIONHOURS_ZENDDATE_FILED = ZOPERATIONHOURS_TABLE + "." + "ZENDDATE";
    public final static String ZOPERATIONHOURS_ZSTARTDATE_FILED = ZOPERATIONHOURS_TABLE + "." + "ZSTARTDATE";

    public final ArrayList<ScheduleItem> getOperationHours(int attractionIdmtrip) {
		ArrayList<ScheduleItem> items = new ArrayList<ScheduleItem>();

        Cursor c = null;
        try {
            c = database.queryWithArgs(
                    ZOPERATIONHOURS_TABLE,
                    new String[]{
                            ZOPERATIONHOURS_IDMTRIP_FIELD,
                            ZOPERATIONHOURS_TABLE + "." + "Z_ENT",
                            ZOPERATIONHOURS_TABLE + "." + "Z_OPT",
                            ZOPERATIONHOURS_ZMONDAY_FIELD,
                            ZOPERATIONHOURS_ZTUESDAY_FIELD,
                            ZOPERATIONHOURS_ZWEDNESDAY_FIELD,
                            ZOPERATIONHOURS_ZTHURSDAY_FIELD,
                            ZOPERATIONHOURS_ZFRIDAY_FIELD,
                            ZOPERATIONHOURS_ZSATURDAY_FIELD,
                            ZOPERATIONHOURS_ZSUNDAY_FIELD,
                            ZOPERATIONHOURS_ZSTARTTIMEHOUR_FIELD,
                            ZOPERATIONHOURS_ZSTARTTIMEMIN_FIELD,
                            ZOPERATIONHOURS_ZENDTIMEHOUR_FIELD,
                            ZOPERATIONHOURS_ZENDTIMEMIN_FIELD,
                            ZOPERATIONHOURS_ZSTATE_FILED,
                            ZOPERATIONHOURS_ZRANGETYPE_FIELD,
                            ZOPERATIONHOURS_ZONDATE_FILED,
                            ZOPERATIONHOURS_ZENDDATE_FILED,
                            ZOPERATIONHOURS_ZSTARTDATE_FILED + " "

                    },

                    "zattraction=" + attractionIdmtrip,
                    new String[]{}, null);
            while (c != null && c.moveToNext()) {
                ScheduleItem scheduleItem = new ScheduleItem();

                scheduleItem.id = c.getInt(0);

                scheduleItem.monday = (c.getInt(3));
                scheduleItem.tuesday = (c.getInt(4));
                scheduleItem.wednesday = (c.getInt(5));
                scheduleItem.thursday = (c.getInt(6));
                scheduleItem.friday = (c.getInt(7));
                scheduleItem.saturday = (c.getInt(8));
                scheduleItem.sunday = (c.getInt(9));

                scheduleItem.startTimeHour = (getIntOrMinusOne(c, 10));
                scheduleItem.startTimeMin = (getIntOrMinusOne(c, 11));
                scheduleItem.endTimeHour = (getIntOrMinusOne(c, 12));
                scheduleItem.endTimeMin = (getIntOrMinusOne(c, 13));

                scheduleItem.state = (c.getString(14).equalsIgnoreCase("open") ? 1 : 0);

                String rangeType = c.getString(15);
                if(rangeType != null){
                    scheduleItem.rangeType  = (OpeningType.fromString(rangeType));
                }

                final Date openon = AppUtils.toDate(c.getLong(16), true);
                if (openon != null) {
                    scheduleItem.onDate = (openon);
                }
                Date enddate = AppUtils.toDate( c.getLong(17), true);
                if(enddate != null){
                    scheduleItem.endDate  = (enddate);
                }

                Date startDate = AppUtils.toDate(c.getLong(18), true);
                if(startDate != null){
                    scheduleItem.startDate = (startDate);
                }

                scheduleItem.attractionId = attractionIdmtrip;

                items.add(scheduleItem);
            }
            Collections.sort(items, new ItemRankComparator());
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return items;
    }

    /** Returns the column's int value, or -1 when it is null. */
    private static int getIntOrMinusOne(Cursor c, int column) {
		return !c.isNull(column) ? c.getInt(column) : -1;
	}

    public final static String ZATTRACTION_ZBOOKINGID_FIELD = ZATTRACTION_TABLE + "." + "zbookingid";

    public static final String ZPOIPRICECATEGORY_TABLE = "zpoipricecategory";
    public static final String ZPOIPRICECATEGORY_ZATTRACTION_FIELD = ZPOIPRICECATEGORY_TABLE + "." + "zattraction";
    public static final String ZPOIPRICECATEGORY_ZPRICE_FIELD = ZPOIPRICECATEGORY_TABLE + "." + "zprice";
    public static final String ZPOIPRICECATEGORY_PRICECATEGORY_FIELD = ZPOIPRICECATEGORY_TABLE + "." + "zpricecategory";
    private static final String ZPRICECATEGORYLABEL = "zpricecategorylabel";
    private static final String ZPRICECATEGORYLABEL_ZPRICECATEGORY_FIELD = ZPRICECATEGORYLABEL + "." + "zpricecategory";
    private static final String ZPRICECATEGORYLABEL_ZLANGUAGE_FIELD = ZPRICECATEGORYLABEL + "." + "zlanguage";
    private static final String ZPRICECATEGORYLABEL_ZNAME_FIELD = ZPRICECATEGORYLABEL + "." + "zname";
    public final ArrayList<ScoredLabel> getPriceCategories(int attractionId) {
		ArrayList<ScoredLabel> categories = new ArrayList<ScoredLabel>();

        Cursor cur = null;
        try {
			cur = database.queryGuarded(ZPOIPRICECATEGORY_TABLE, "LEFT JOIN " + ZPRICECATEGORYLABEL + " ON "
											+ ZPRICECATEGORYLABEL_ZPRICECATEGORY_FIELD + "=" + ZPOIPRICECATEGORY_PRICECATEGORY_FIELD + " AND "
											+ ZPRICECATEGORYLABEL_ZLANGUAGE_FIELD + "='" + language + "'" + " left join "+ ZATTRACTION_TABLE
										 	+" on "+ ZATTRACTION_TABLE+".z_pk="+ZPOIPRICECATEGORY_ZATTRACTION_FIELD,
                    
            		 new String[]{ZPOIPRICECATEGORY_TABLE+".z_pk",
                            ZPOIPRICECATEGORY_ZPRICE_FIELD,
                            ZPRICECATEGORYLABEL_ZNAME_FIELD,
                            ZPOIPRICECATEGORY_PRICECATEGORY_FIELD, ZATTRACTION_ZBOOKINGID_FIELD},

                    " " + ZPOIPRICECATEGORY_ZATTRACTION_FIELD + "=" + attractionId +
                            (hasBooking(attractionId) || isPriceSortAscending(attractionId)?
                            		" ORDER BY " + ZPOIPRICECATEGORY_ZPRICE_FIELD + " asc"
                            				:" ORDER BY " + ZPOIPRICECATEGORY_ZPRICE_FIELD + " desc "),
                    new String[]{}, null);

            final NamedPlace currency = getCurrency();
            final String appName = AppConfig.getInstance(context).getAppName();

            while (cur != null && cur.moveToNext()) {
				ScoredLabel t = new ScoredLabel(cur.getInt(0));
				
                if (cur.getString(1) != null) {
                	if(cur.getInt(4) > 0 && ("budapest".equalsIgnoreCase(appName) || "prague".equalsIgnoreCase(appName))) {
                		t.setScore(cur.getDouble(1) * currency.rate);
                	} else {
                		t.setScore(cur.getDouble(1));
                	}
                } else {
					t.setScore(-1.0);
				}

                String priceCategoryName = cur.getString(2);
                 if(priceCategoryName != null)
                	t.setTitle(priceCategoryName);
				else t.setTitle(getPriceCategoryName(cur.getInt(3)));

                categories.add(t);
            }

        } catch (Throwable e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return categories;
    }

    private boolean isPriceSortAscending(int attractionId) {
        boolean result = false;
        Cursor c = null;
        try {
            final String query = "select zsortkeymodel.zascend" +
                    " from zattraction left join zsortkeymodel on zsortkeymodel.zsubject=zattraction.zsubject " +
                    "left join zsortkey on (zsortkey.z_pk=zsortkeymodel.zsortkey ) where  zattraction.z_pk=" + attractionId
                    + " and zsortkey.ZSORTKEY==\'price\'";

            c = database.rawQueryGuarded(query);
            if (c != null && c.moveToFirst() && c.getInt(0) == 1) {
                result = true;
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public final NamedPlace getCurrency() {
		if (TripSettings.getInstance(this).getCurrency() != null) {
			return TripSettings.getInstance(this).getCurrency();
		}
        NamedPlace currency = null;
        Cursor c = null;
        try {
            c = database.queryGuarded(
                    "zcity",
                    " left join zcurrency on zcurrency.z_pk=zcity.zcurrency  ",
                    new String[]{
                            "zcurrency.zname",
                            "zcurrency.zlongname",
                            "zcurrency.zsymbol",
                            "zcurrency.zrate"
                    },
                    "zcity.zismain=1 limit 1 ",
                    new String[]{}, null);
            while (c != null && c.moveToNext()) {
                if (StringUtils.isEmpty(c.getString(0))) {
                    continue;
                }
                currency = new NamedPlace();
                currency.name = c.getString(0);
                currency.longName = c.getString(1);
                currency.symbol = c.getString(2);
                currency.rate = c.getDouble(3);
                break;
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
		TripSettings.getInstance(this).setCurrency(currency);
		 return currency;
    }

    private static final String ZPRICECATEGORY_TABLE = "ZPRICECATEGORY";
    private static final String ZPRICECATEGORY_ZIDMTRIP_FIELD = "ZPRICECATEGORY.z_pk";

    private String getPriceCategoryName(int idmtrip) {
        String result = null;
        Cursor c = null;
        try {
            c = database.queryFirst(ZPRICECATEGORY_TABLE,
                    new String[]{
                            "zname"},
                    ZPRICECATEGORY_ZIDMTRIP_FIELD + "=?",
                    new String[]{String.valueOf(idmtrip)});
            if (c != null && c.moveToFirst()) {
				result = c.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return  result;
    }

    public final double getPrice(int attractionId) {

		Cursor cur = null;
        try {
			cur = database.queryGuarded(ZPOIPRICECATEGORY_TABLE, "LEFT JOIN " + ZPRICECATEGORYLABEL + " ON "
											+ ZPRICECATEGORYLABEL_ZPRICECATEGORY_FIELD + "=" + ZPOIPRICECATEGORY_PRICECATEGORY_FIELD + " AND "
											+ ZPRICECATEGORYLABEL_ZLANGUAGE_FIELD + "='" + language + "'" + " left join "+ ZATTRACTION_TABLE
										 	+" on "+ ZATTRACTION_TABLE+".z_pk="+ZPOIPRICECATEGORY_ZATTRACTION_FIELD,
										 	
                    new String[]{ZPOIPRICECATEGORY_TABLE+".z_pk",ZPOIPRICECATEGORY_ZPRICE_FIELD,
                            ZPRICECATEGORYLABEL_ZNAME_FIELD,
                            ZPOIPRICECATEGORY_PRICECATEGORY_FIELD, ZATTRACTION_ZBOOKINGID_FIELD},
                    " " + ZPOIPRICECATEGORY_ZATTRACTION_FIELD + "=" + attractionId +" ORDER BY " + ZPOIPRICECATEGORY_ZPRICE_FIELD + " desc ",
                    new String[]{}, null);
            final NamedPlace currency = getCurrency();

            if (cur != null && cur.moveToNext()) {
                if (cur.getString(1) != null) {
                     AppConfig config = AppConfig.getInstance(context);
                    String appName = config.getAppName();
                    if( cur.getInt(4) > 0 && ("budapest".equalsIgnoreCase(appName) || "prague".equalsIgnoreCase(appName))) {
                		return cur.getDouble(1) * currency.rate;
                	} else {
						return cur.getDouble(1);
                	}
                } else {
                    return -1.0;
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return  -1.0;
	}

    public final Cursor getPictures(int attractionId) {
		Cursor cursor = null;
        try {
            cursor = database.queryWithArgs("zpicture",
                    new String[]{"Z_PK as _id", "ZIMAGEFILENAME",
                            "zattraction",
                            "zuri"
                            },
                    "zattraction=" + attractionId,
                    new String[]{}, "zposition asc ");
        } catch (Throwable e) {
        }
		return cursor;
	}
    public final boolean hasPictures(int attractionId) {
		Cursor cursor = null;
		boolean result = false;
        try {
            cursor = database.queryWithArgs("zpicture",
                    new String[]{"Z_PK as _id", "ZIMAGEFILENAME"
                            },
                    "zattraction=" + attractionId +" limit 1 ",
                    new String[]{}, null);
            if (cursor != null && cursor.moveToFirst()) {
				result = true;
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return result;
	}

    public final String getPictureFileName(int idmtrip) {
        String result  = null;

        Cursor cursor = null;
        try {
            cursor = database.queryWithArgs(
                    "zpicture",
                    new String[]{
                            "zimagefilename"
                    },
                    "zidmtrip=" + idmtrip,
                    new String[]{},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result  = cursor.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  result;
	}

    public final float getUserRating(int attractionId ) {
		float result = 0.0f;
        Cursor c = null;
        try {
            c = database.queryFirst("ZUSERRATING", new String[]{"ZRATING"}, "zattraction=?", new String[]{String.valueOf(attractionId)});
            if (c != null && c.moveToFirst()) {
				result = c.getFloat(0);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
		return result;
	}
    public final Date getReviewDate(int attraction) {
        Date result = null;
        Cursor c = null;
        try {
            c  = database.queryFirst("ZREVIEW",
                    new String[]{"ZREVIEW.ZCREATEDAT"},
                    "(zidmtrip=? or zidmtrip is null) and zattraction=?",
                    new String[]{"0", String.valueOf(attraction)});
            if (c != null && c.moveToFirst()) {
                result = AppUtils.toDate(c.getLong(0), false);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public static final int SUBJECT_ACCOMMODATION = 900000;
    public static final int SUBJECT_FAVORITE = 900001;
}
