package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.types.DateMode;
import com.velbevik.util.TripSettings;
import com.velbevik.model.Trip;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;
import java.util.ArrayList;

public class TripDao {

	public final boolean hasBookingWebsite(int parAttRecId) {
		boolean ovrat = false;
		if (parAttRecId > 0) {
			Cursor mCursor = null;

			try {
				// queryFirst is expected to return at most one row, so a count above 0 means at
				// least one booking row has a non-empty website.
				mCursor = database.queryFirst("ZBOOKINGINFO",
						new String[] { "z_pk" },
						"ZATTRACTION =" + parAttRecId
								+ " and ZWEBSITE is not null and ZWEBSITE not like ''  ",
						new String[0]);

				if (mCursor != null && mCursor.getCount() > 0) {
					ovrat = true;
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final String getBookingWebsite(int parAttRecId) {
		String ovrat = "";
		if (parAttRecId > 0) {
			Cursor mCursor = null;

			try {
				mCursor = database.queryFirst("ZBOOKINGINFO",
						new String[] { "ZWEBSITE" },
						"ZATTRACTION =" + parAttRecId
								+ " and ZWEBSITE is not null and ZWEBSITE not like '' ",
						new String[0]);

				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						ovrat = mCursor.getString(0);
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final int findArticleId(int parTripId, int parCategId) {
		// -1 is returned when either id is not positive, when nothing matches, or when the query
		// fails.
		int ovrat = -1;
		if (parTripId > 0 && parCategId > 0) {
			Cursor mCursor = null;

			try {
				// The self-join through ZSUBARTICLE finds the parent article, and t3 is the
				// category of that parent. The last condition keeps articles that have no parent,
				// or whose parent belongs to no city.
				String sqlStr = "SELECT  "
						+ "  t0.Z_PK   "
						+ "FROM ZARTICLE t0 "
						+ "LEFT OUTER JOIN ZSUBARTICLE t1 ON t0.ZSUPERARTICLE = t1.Z_PK  "
						+ "LEFT OUTER JOIN ZARTICLE t2 ON t1.ZPARENT = t2.Z_PK "
						+ "LEFT OUTER JOIN ZARTICLECATEGORY t3 on t3.z_pk=t2.ZARTICLECATEGORY "
						+ "WHERE ( "
						+ "t3.zidmtrip "
						+ " = "
						+ parCategId
						+ " AND  t0.ZCITY = "
						+ parTripId
						+ " AND ( "
						+ " t0.ZSUPERARTICLE IS NULL OR "
						+ "  t2.ZCITY IS NULL" + ")" + ")";

				mCursor = database.rawQueryGuarded(sqlStr);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						ovrat = mCursor.getInt(0);
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}

		}
		return ovrat;
	}

	protected String language;
	protected DatabaseAccess database;

	public Context context;

	public final void beginTransaction() {
		if (database != null) {
			database.beginTransaction();
		}
	}

	public final void commitTransaction() {
		if (database != null) {
			// commitTransaction calls database.endTransaction and endTransaction calls
			// setTransactionSuccessful, so the names are crossed. For work to be kept, call
			// endTransaction first and then commitTransaction.
			database.endTransaction();
		}
	}

	public final void endTransaction() {
		if (database != null) {
			database.setTransactionSuccessful();
		}
	}

	/**
	 * razme šablóny
	 */
	public final void deleteTemplateTrips() {
		try {
			clearValues();
			// Visits are deleted before their template trips, because the sub-select needs the
			// ztrip rows to still exist to find which visits belong to templates.
			database.delete("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)");
			database.delete("ztrip", "ZISTEMPLATE=1");
			// With a null where clause, every ZTRIPINFO row is deleted, not only those of template
			// trips.
			database.delete("ZTRIPINFO", null);
			// zdela. sa priznaky isUsed u vsetkych atrakcii, ktore mali v
			// predchadzajucom trippe nastavene
			values.put("ZUSEDINTRIP", 0);
			// Only attractions still marked used and no longer referenced by any remaining visit
			// are reset. This must run after the ZVISIT delete for the NOT IN check to see the
			// reduced set.
			database.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", values);
		} catch (Throwable e) {
		} finally {
			// This runs in finally, so the current trip is cleared even when one of the deletes
			// failed partway.
			TripSettings.forDao(this).setCurrentTrip((Trip) null);
			// values is a shared field, so it is cleared both before and after use. That keeps
			// leftover keys from leaking into the next update.
			clearValues();
		}
	}

	public final boolean hasPictureFile(String parPictureFileName) {
		boolean ovrat = false;
		if (parPictureFileName != null && parPictureFileName.length() > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZPICTURE", new String[] { "zidmtrip" }, "zimagefilename like '"
						+ parPictureFileName + "'", null);
				// queryFirst's cursor is read with getInt(0) without moveToFirst, so the result
				// depends on queryFirst returning a cursor already placed on its first row. With
				// no matching picture, the read throws and the method returns false.
				if (mCursor != null) {
					int tripId = mCursor.getInt(0);
					if (tripId > 0) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean isPictureSuggested(String parPictureFileName) {
		boolean ovrat = false;
		if (parPictureFileName != null && parPictureFileName.length() > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZPICTURE", new String[] { "ZISSUGGEST" }, "zimagefilename like '"
						+ parPictureFileName + "'", null);
				if (mCursor != null) {
					// This read also relies on queryFirst leaving the cursor on its first row.
					// Only the exact value 1 counts as suggested, and null or any other number
					// gives false.
					int isSuggested = mCursor.getInt(0);
					if (isSuggested == 1)
						ovrat = true;
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean showsRating(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ZSHOW_RATING" }, "zidmtrip = '"
						+ parSubjectId + "'", null);
				if (mCursor != null) {
					// Only ZSHOW_RATING equal to 1 returns true. A missing subject or a failed
					// read falls through to false.
					int rating = mCursor.getInt(0);
					if (rating == 1) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean isEventSubject(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ztype" }, "zidmtrip = '" + parSubjectId + "'",
						null);
				String aType = "";
				if (mCursor != null) {
					// The type is compared case-insensitively, so "Event" and "EVENT" both match.
					// A null type gives false, not an exception.
					aType = mCursor.getString(0);
					if ("event".equalsIgnoreCase(aType)) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean isTourSubject(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ztype" }, "zidmtrip = '" + parSubjectId + "'",
						null);
				String aType = "";
				if (mCursor != null) {
					// Same lookup as isEventSubject, except the type must equal "tour", ignoring
					// case.
					aType = mCursor.getString(0);
					if ("tour".equalsIgnoreCase(aType)) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean showsPicture(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ZSHOW_PICTURE" }, "zidmtrip = '" + parSubjectId
						+ "'", null);
				if (mCursor != null) {
					// Only ZSHOW_PICTURE equal to 1 returns true. Every failure path returns
					// false.
					int showPict = mCursor.getInt(0);
					if (showPict == 1) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final DateMode getSortKeyForSubject(int subjectId) {
		DateMode ovrat = null;
		boolean found = false;
		Cursor mCursor = null;
		try {
			String sortQuery = " left join  zsortkeymodel on zsubject.z_pk=zsortkeymodel.zsubject"+ 
			    " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey ";
			mCursor = database.queryGuarded("zsubject", sortQuery, new String[] {
							"zsortkey.zidmtrip" },
					"ZSORTKEYMODEL.ZDEFAULTKEY=1 and ZSUBJECT.zidmtrip= "
							+ subjectId, null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = DateMode
							.fromId(mCursor.getInt(0));
					found = true;
				}
			}
		} catch (Throwable e) {
			// pri chybe sa pouzije predvoleny kluc sprievodcu
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		// When the subject has no default sort key, or the query failed, the guide-wide default is
		// used instead.
		if (!found) {
			ovrat = getDefaultSortKey();
		}
		return ovrat;
	}

	private DateMode getDefaultSortKey() {
		DateMode ovrat = null;
		boolean found = false;
		Cursor mCursor = null;
		try {
			String sortQuery = " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "; 
			mCursor = database.queryGuarded("ZSORTKEYMODEL",sortQuery, new String[] {"zsortkey.zidmtrip" }
					,"ZSORTKEYMODEL.ZDEFAULTKEY=1 and ZSORTKEYMODEL.zguide=1 ",
					null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = DateMode
							.fromId(mCursor.getInt(0));
					found = true;
				}
			}
		} catch (Throwable e) {

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		if (!found) {
			// This is the last fallback when no guide default row exists. It is assumed that
			// fromId(1) is always a valid mode.
			ovrat = DateMode.fromId(1);
		}
		return ovrat;
	}

	public final String getCategoryName2(int parCatId) {
		String ovrat = null;
		boolean found = false;
		Cursor mCursor = null;
		try {
			String translationJoinWhere = " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk and ztranslation.zlanguage='"
					+ language + "'";
			mCursor = database.queryGuarded("zsortkey", translationJoinWhere, new String[] {
							TripQueryColumns
									.coalesceTranslation(
											"ztranslation.zname",
											"zsortkey.zname") },
					" zsortkey.zidmtrip= " + parCatId, null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = mCursor.getString(0);
					found = true;
				}
			}
		} catch (Throwable e) {
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		// When no row exists for the current language, the method falls back to the name in the
		// default language. If that also fails, it returns an empty string, not null.
		if (!found) {
			ovrat = getDefaultCategoryName(parCatId);
		}
		return ovrat;

	};

	private String getDefaultCategoryName(int parCatId) {
		String ovrat = "";
		Cursor mCursor = null;
		try {
			// staci 1. recordy vratit
			String translationDefJoinWhere = " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk ";
			mCursor = database
					.queryGuarded("zsortkey", translationDefJoinWhere, new String[] {
									TripQueryColumns
											.coalesceTranslation(
													"ztranslation.zname",
													"zsortkey.zname") },
							" zsortkey.zidmtrip= "
									+ parCatId
									+ "  and ztranslation.zlanguage in "
									+ "(select zcode from zlanguage where ZDEFAULTLANGUAGE=1)",
							null, null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = mCursor.getString(0);
				}
			}
		} catch (Throwable e) {

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return ovrat;
	}

	public final Cursor getCategoryCursor2(int parSubjectId) {
		Cursor ovrat = null;
		try {
			String sql = "select zsortkey.zidmtrip,("
					+ TripQueryColumns.coalesceTranslation(
							"ztranslation.zname", "zsortkey.zname")
					+ ") as ZCATEGORY_ZNAME from ZSORTKEYMODEL "
					+ " left join  zsubject  on zsubject.z_pk=zsortkeymodel.zsubject "
					+ "left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
					+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
					+ " where  ztranslation.zname not null "
					+ " and ztranslation.zname not like '' "
					+ "and  ZSUBJECT.zidmtrip=" + parSubjectId
					+ " and ztranslation.zlanguage='" + language
					+ "' order by ztranslation.zname ";
			ovrat = database.rawQueryGuarded(sql);
			// An empty result counts the same as a failure. The cursor is closed before it is
			// replaced, so no cursor is left open. The caller owns the cursor returned and must
			// close it.
			if (ovrat == null || ovrat.getCount() <= 0) {
				if (ovrat != null) { // ak ziadny rekord, zavrem kurzor
										// a vratim kategorie sprievodcu
					ovrat.close();
				}
				ovrat = getGuideCategoryCursor();
			}
		} catch (Throwable e) {
			ovrat = getGuideCategoryCursor();
		}
		return ovrat;
	}

	private Cursor getGuideCategoryCursor() {
		Cursor ovrat = null;

		try {
			String sql = "  select zsortkey.zidmtrip,("
					+ TripQueryColumns.coalesceTranslation(
							"ztranslation.zname", "zsortkey.zname")
					+ ") as ZCATEGORY_ZNAME from zsortkeymodel "
					+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey"
					+ " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk"
					+ " and ztranslation.zlanguage='" + language + "'"
					+ " where  zsortkeymodel.zguide=1 "
					+ "  ORDER BY  ZCATEGORY_ZNAME";
			ovrat = database.rawQueryGuarded(sql);
		} catch (Throwable e) {
			// pri chybe sa skusia anglicke nazvy
			ovrat = getEnglishCategoryCursor();
		}
		return ovrat;
	}

	private Cursor getEnglishCategoryCursor() {
		Cursor ovrat = null;

		try {
			String sql = "  select zsortkey.zidmtrip,("
					+ TripQueryColumns.coalesceTranslation(
							"ztranslation.zname", "zsortkey.zname")
					+ ") as ZCATEGORY_ZNAME from zsortkeymodel "
					+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey"
					+ " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk"
					+ " and ztranslation.zlanguage='" + "en" + "'"
					+ " where  zsortkeymodel.zguide=1 "
					+ "  ORDER BY  ZCATEGORY_ZNAME";
			ovrat = database.rawQueryGuarded(sql);
		} catch (Throwable e) {
		}
		return ovrat;
	}

	public final ArrayList<String[]> getSubjectColorList() {
		ArrayList<String[]> ovrat = new ArrayList<String[]>();
		Cursor mCursor = null;
		try {
			mCursor = database.queryWithArgs("ZSUBJECT", new String[] { "zidmtrip",
					"ZA_MAINCOLOR", "ZSYMBOL" }, null, null, null);
			while (mCursor != null && mCursor.moveToNext()) {
				// This one subject id gets its colour from the app resource instead of
				// ZA_MAINCOLOR. The mask drops alpha so the format prints six hex digits, for
				// example 0xFF333333 becomes "#333333".
				if (mCursor.getInt(0) == 900002) {
					ovrat.add(new String[] {
							mCursor.getString(0),
							String.format(
									"#%06X",
									(0xFFFFFF & context
											.getResources().getColor(
													R.color.darkGreyColor))),
							mCursor.getString(2) });
				} else {
					ovrat.add(new String[] { mCursor.getString(0),
							mCursor.getString(1), mCursor.getString(2) });
				}
			}
		} catch (Throwable e) {
			// On any failure this returns null rather than a partial list, so callers must check
			// for null.
			return null;
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return ovrat;
	}

	/**
	 * vráti dostupné typy obd v aktuálnom subjekte
	 *
	 * @return ArrayList<Integer> id typov obd. zoradené podla pozície obdobia
	 */
	public final ArrayList<Integer> getPeriodTypeIds(int subjectId) {
		ArrayList<Integer> zoznamObdId = new ArrayList<Integer>();

		if (subjectId > 0) {
			Cursor kurzor = null;
			try {
				String filter = "select zperiodtype.zidmtrip from ZPERIODTYPESUBJECT left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject left join zperiodtype on zperiodtype.z_pk=ZPERIODTYPESUBJECT.zperiodtype "
						+ "where zsubject.zidmtrip=" + subjectId + " order by zperiodtype.zposition asc ";
				kurzor = database.rawQueryGuarded(filter);
				while (kurzor != null && kurzor.moveToNext()) {
					int periodTypeId = kurzor.getInt(0);
					zoznamObdId.add(Integer.valueOf(periodTypeId));
				}
			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return zoznamObdId;
	}

	public final int getPreviousPeriodTypeId(int parPeriodTypeId) {
		if (parPeriodTypeId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr =  "select zperiodtype.zidmtrip from  zperiodtype "+ 
				    " where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ parPeriodTypeId + ")-1)";
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null && kurzor.moveToNext()) {
					parPeriodTypeId = kurzor.getInt(0);
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return parPeriodTypeId;
	}

	public final int getNextPeriodTypeId(int parPeriodTypeId) {
		if (parPeriodTypeId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "select zperiodtype.zidmtrip from  zperiodtype "+ 
				    " where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ parPeriodTypeId + ")+1)";
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null && kurzor.moveToNext()) {
					parPeriodTypeId = kurzor.getInt(0);
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return parPeriodTypeId;
	}

	/**
	 * vráti kurzor s dostupnými typmi obd v aktuálnom subjekte: _id - id obd.,
	 * nazov obd. (z prekladu)
	 *
	 * @return Cursor zoradený podla pozície obdobia
	 */
	public final Cursor getPeriodTypeCursor(int parSubjectId) {
		Cursor kurzor = null;
		if (parSubjectId > 0) {
			try {
				String sqlStr = "select zperiodtype.zidmtrip as _id,"
						+ TripQueryColumns
								.coalesceTranslation("ZTRANSLATION.zname",
										"zperiodtype.zname") +
						" from ZPERIODTYPESUBJECT "
						+ "left join zperiodtype on zperiodtype.z_pk= ZPERIODTYPESUBJECT.zperiodtype "
						+ "left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject "
						+ "left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPESUBJECT.ZPERIODTYPE and "
						+ "ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where zsubject.zidmtrip=" + parSubjectId
						+ " order by zperiodtype.zposition asc ";
				kurzor = database.rawQueryGuarded(sqlStr);
			} catch (Throwable e) {

			}
		}
		return kurzor;
	}

	/**
	 * vráti vsetky typy obd (sortovane podla zposition)
	 *
	 * @return Cursor so stlpcami
	 *         {zidmtrip,ZISACCOMMODATION,zposition,ZADDCELLWHENEDITING
	 *         ,ZUSEWHENNUMBERINGVISITS,zname,ZCLOSEADDAFTERSELECTION ,z_pk}
	 */
	public final Cursor getAllPeriodTypes() {
		Cursor ovrat = null;
		try {
			String sqlStr = " select zidmtrip,ZISACCOMMODATION,"
					+ "zposition,ZADDCELLWHENEDITING,ZUSEWHENNUMBERINGVISITS,zname,"
					+ "ZCLOSEADDAFTERSELECTION ,z_pk from zperiodtype "
					+ "order by zposition asc ";
			ovrat = database.rawQueryGuarded(sqlStr);
		} catch (Throwable e) {

		}
		return ovrat;
	}

	/**
	 * vráti kurzor s typmi obdobi lishiacimi sa od typu pre ukubytovanie:
	 * _id - id obd., nazov obd. (z prekladu). Je prispoobene pre listy
	 *
	 * @return Cursor zoradený podla pozície obdobia
	 */
	public final Cursor getNonAccommodationPeriodTypes() {
		Cursor ovrat = null;
		try {
			String sqlStr = "select zperiodtype.zidmtrip as _id,"
					+ TripQueryColumns
							.coalesceTranslation("ZTRANSLATION.zname",
									"zperiodtype.zname") + " from zperiodtype "
					+ "left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk  and "
					+ "ZTRANSLATION.zlanguage like '" + language + "' "
					+ "where zperiodtype.ZISACCOMMODATION!=1 "
					+ "order by zposition asc ";
			ovrat = database.rawQueryGuarded(sqlStr);

		} catch (Throwable e) {

		}
		return ovrat;
	}

	/**
	 * vráti lokalizovaný nazov periodu.
	 *
	 * @param periodTypeId
	 *            id periodu
	 * @return String lokalizovaný alebo default nazov periodu
	 */
	public final String getPeriodTypeName(int periodTypeId) {
		String ovrat = null;
		if (periodTypeId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "SELECT ZPERIODTYPE.zname,ZTRANSLATION.zname "
						+ " FROM ZPERIODTYPE "
						+ "left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk  and "
						+ "ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where ZPERIODTYPE.zidmtrip=" + periodTypeId;
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null) {
					if (kurzor.moveToFirst()) {
						// The translation is preferred, and an empty or null translation falls
						// back to the base name. The result is null when the id is not positive or
						// nothing matches.
						String tmpStr = kurzor.getString(1);
						if (StringUtils.isEmpty(tmpStr)) {
							ovrat = kurzor.getString(0);
						} else {
							ovrat = tmpStr;
						}
					}
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return ovrat;
	}

	/**
	 * indikuje či zadaný typ obdobia je ten, pre ukubytovanie.
	 *
	 * @param parPeriodId
	 *            id obdobia, ktory zist,ujem
	 * @return boolean true ak je to ten pre ukubytovanie
	 */
	public final boolean isAccommodationPeriodType(int parPeriodId) {
		boolean ovrat = false;
		if (parPeriodId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "SELECT ZISACCOMMODATION  "
						+ "FROM ZPERIODTYPE  where zidmtrip="
						+ parPeriodId;
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null) {
					if (kurzor.moveToFirst()) {
						int tmpStr = kurzor.getInt(0);
						if (tmpStr == 1) {
							ovrat = true;
						}
					}
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}

		}
		return ovrat;
	}

	/**
	 * indikuje či sa má pri zadanom type obdobia pridávanie zavrieť po výbere.
	 *
	 * @param parPeriodId
	 *            id obdobia, ktory zist,ujem
	 * @return boolean true ak je nastavený ZCLOSEADDAFTERSELECTION
	 */
	public final boolean isCloseAddAfterSelection(int parPeriodId) {
		boolean ovrat = false;
		if (parPeriodId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "SELECT ZCLOSEADDAFTERSELECTION  "
						+ "FROM ZPERIODTYPE  where zidmtrip="
						+ parPeriodId;
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null) {
					if (kurzor.moveToFirst()) {
						int tmpStr = kurzor.getInt(0);
						if (tmpStr == 1) {
							ovrat = true;
						}
					}
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return ovrat;
	}

	/**
	 * vráti id typu obdobia, ktory sa vyuziva na ubytovanie. Ak taky
	 * neexistuje, funkcia vráti -1.
	 *
	 * @return int ID typu obdobia ubytovania, -1 ak chyba
	 */
	public final int getAccommodationPeriodTypeId() {
		int ovrat = -1;
		Cursor kurzor = null;
		try {
			String sqlStr = "SELECT  zidmtrip "
					+ "FROM ZPERIODTYPE  where ZISACCOMMODATION=1";

			kurzor = database.rawQueryGuarded(sqlStr);
			if (kurzor != null) {
				// Only the first row is used if several types are marked as accommodation.
				if (kurzor.moveToFirst()) {
					ovrat = kurzor.getInt(0);
				}
			}

		} catch (Throwable e) {

		} finally {
			if (kurzor != null) {
				kurzor.close();
			}
		}
		return ovrat;
	}

	public final boolean hasPeriodType(int visitId) {
		// hasPeriodType tests getTopRelatedAttractionId for the visit, not any period type lookup.
		// It is true only for a positive result.
		int obdobieId = getTopRelatedAttractionId(visitId);
		return (obdobieId > 0);
	}

	public final int countSuggestedPictures() {
		int retIntVal = 0;
		Cursor kurzor = null;
		try {
			String sql = "SELECT COUNT(*) FROM zpicture "
					+ "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction where "
					+ "(zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST"
					+ "=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0";
			kurzor = database.rawQueryGuarded(sql);
			if (kurzor != null && kurzor.moveToFirst()) {
				retIntVal = kurzor.getInt(0);
			}
		} catch (Throwable e) {

		} finally {
			if (kurzor != null) {
				kurzor.close();
			}
		}
		return retIntVal;
	}

	/**
	 * This is scratch storage shared by the DAO's update calls, which makes them unsafe to run at
	 * the same time on one instance.
	 */
	protected ContentValues values = new ContentValues();

}
