/*
 * Installs and checks a guide's offline data: databases, route archives, graphics, pictures and
 * wiki pages, taken from the app's assets, from expansion archives or over HTTP.
 * prepareFileChecking fills a FileChecking with one flag per part, buildSpaceWarning turns the
 * missing parts into a storage check, and each install method unpacks one part and reports success
 * as a boolean. Most methods catch every exception and turn it into false (or null, or a partly
 * filled result), so callers learn of a failure only through the return value. Each TripDao opened
 * for a guide is released in a finally block.
 */
package com.velbevik.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.vending.expansion.downloader.Helpers;
import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerIntentService;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.model.FileChecking;
import com.velbevik.model.Stat;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.ProgressListener;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMainMtripActivity;
import com.quito.guide.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class DataInstaller {

	/**
	 * Hands the download to DownloadManadgerIntentService as action 2 with the guide SKU, mode
	 * flag and speed mode as extras; a null activity starts nothing.
	 */
	public static void startDownload(AbstractMainMtripActivity pParent, String pGuideSku, boolean pNcpMode, int pSpeedMode) {
		if(pParent != null) {
			Intent responseIntent = new Intent(pParent, DownloadManadgerIntentService.class);
			responseIntent.putExtra("action", 2);
			responseIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER",  pGuideSku);
			responseIntent.putExtra("BCD_DL_NCP", pNcpMode);
			responseIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", pSpeedMode);
			pParent.startService(responseIntent);
		}
		
	}
	
	/**
	 * Perform validation of guide files
	 */
	public static FileChecking prepareFileChecking(Context pContext, String path, boolean hasSce) {
		// The flags keep their constructor values until set below; an exception midway returns the
		// partly filled object.
		FileChecking checking = new FileChecking(path, hasSce);
		try {
			// hiResMethod is fixed to true, so each "!hiResMethod || hasSce" below reduces to
			// hasSce.
			boolean hiResMethod = true;
			boolean hasPictures = true;

			// The version code stored for this guide, -1 when never stored; any difference from
			// the running version, up or down, takes the reset branch.
			int versionCode = AppPreferences.getInstance(pContext).getInt("app_version_code" + path, -1);
			boolean downgrade = versionCode != StringUtils.getVersionCode(pContext);
			checking.initialized = true;
			checking.sizeOk = true;
			if(downgrade) {
				// remove the previous rh file
				String dbFolder =  StoragePaths.getInstance(pContext).getDatabaseDir();
				String dbPath = dbFolder + "/" + StoragePaths.getPoiDbName(path, pContext);
				// The rh file is deleted and the POI database renamed with "_old", which
				// upgradeMapDatabase later purges and deletes.
				File file = new File(dbFolder + "/rh" + path);
				file.delete();

				// move database
				file = new File(dbPath);
				if(file.exists()) {
					file.renameTo(new File(dbFolder + "/" + StoragePaths.getPoiDbName(path, pContext) + "_old"));
				}

				// After a version change the map counts as absent; storing the new code makes the
				// next check take the other branch.
				checking.hasMap = false;
				checking.valid = !hiResMethod || hasSce;
				checking.hasDownload = !hiResMethod || hasSce;
				// store app version
				AppPreferences.getInstance(pContext).putInt("app_version_code" + path, StringUtils.getVersionCode(pContext));
			} else {	
				// The guide database is opened only when deleteInvalidGuide returns true.
				checking.hasMap = MtripUtils.deleteInvalidGuide(pContext, path);
				if(checking.hasMap) {
					TripDao dao = null;	
					try {
						dao = new TripDao(pContext, checking.path, false);						
						if(!hiResMethod || hasSce) {
							checking.valid = true;
							checking.hasDownload = true;
						} else {
							// Without hasSce, validity needs every metro file and the download
							// flag every street file, both found through the open dao.
							checking.valid = MtripUtils.hasAllMetroFiles(pContext, dao);
							checking.hasDownload = MtripUtils.hasAllStreetsFiles(pContext, dao);
						}
						// hasPictures stays true unless the dao reports none; it decides below
						// whether the pictures archive is checked.
						hasPictures = dao.hasPictures();
						if(!hasPictures)  {
							MtripUtils.emailGuideData(pContext, checking.path);
						}
					} catch (Exception ignore) {					
						// Any failure while reading the database marks routes as neither valid nor
						// downloaded.
						checking.valid = false;
						checking.hasDownload = false;
					} finally {
						if(dao != null) {
							// release database resources
							dao.release();
						}
					}
				} else {
					checking.valid = !hiResMethod || hasSce;
					checking.hasDownload = !hiResMethod || hasSce;
				}
			}

			// check graphics
			String checkFile = checking.path
				+ "_header_img" + (AppPreferences.getInstance(pContext).isHiRes() ? "@2x" : "") + ".gnp";  
			// Both are set unconditionally, so buildSpaceWarning adds nothing for them on a
			// checking that got this far.
			checking.installed = true;
			checking.verified = true;

			// check wiki
			checking.hasTrip = !hiResMethod || hasSce || AppPreferences.getInstance(pContext).isSecureFlag("KY_DO_NOT_CHECK_WIKI_n" + path) || (MtripUtils.isGuideUpdateReady(pContext, false, path));

			// check pictures
			if(AppPreferences.getInstance(pContext).isSecureFlag("KY_FORCE_SYNC_PIC" + path)) {
				// A pending forced picture sync keeps the guide not ready; downloadPictures clears
				// that flag after its pass over the pictures.
				checking.ready = false;
			} else {
				checking.ready = checking.hasMap;
			}

			// check installed pictures archive
			if(hasPictures) {
				// With no pictures in the database there is nothing to unpack, so the pictures
				// archive counts as installed.
				checking.hasAuth = MtripUtils.isGuideReady(pContext, false, path);
			} else {
				checking.hasAuth = true;
			}
			// The guide's V2 database file is removed if present, on every check.
			File old = new File(StoragePaths.getInstance(pContext).getDatabaseV2Path(path));
			if(old.exists()) {
				old.delete();
			}

			// check unzip code
			checking.hasUnzip = checking.selected || MtripUtils.isMapFileReady(pContext, checking.path);
			// update name
			String validation = " validation code found : " + (checking.hasMap ? "1" : "0") + (checking.hasDownload ? "1" : "0") + (checking.valid ? "1" : "0") + (checking.hasAuth ? "1" : "0") + (checking.hasUnzip ? "1" : "0");
			// The name gets five digits for hasMap, hasDownload, valid, hasAuth and hasUnzip, e.g.
			// 11101 when only the map file is missing; a complete checking clears the name
			// instead.
			checking.name += "\n " + validation;
			if(checking.isComplete()) {
				checking.name = "";
			}

		} catch (Exception e) {}

		return checking;
	}

	/**
	 * True as soon as one sign of data is found: the POI database file when categories are
	 * translated, otherwise a shapes, streets or metro index file; then the map file, ready
	 * pictures, the skip-wiki flag or a ready update. An exception counts as no data.
	 */
	public static boolean isDataAvailable(Context context, String path) {
		FileChecking check = new FileChecking(path, false);
		try {
			boolean translated = AppConfig.isCategoryPoiTranslated(context);
			check.hasMap = false;
			if(translated) {
				// check database
				String fileName = StoragePaths.getInstance(context).getDatabaseDir() + "/" + StoragePaths.getPoiDbName(path, context);
				if(new File(fileName).exists()) {
					return true;
				}
			} else if(MtripUtils.hasShapesFile(context, path) || MtripUtils.hasStreetsIndexFile(context, path) || MtripUtils.hasMetroIndexFile(context, path)) {
				return true;
			}
			// check output
			if(MtripUtils.isMapFileReady(context, check.path) || (MtripUtils.isGuideReady(context, false, path)) 
					|| AppPreferences.getInstance(context).isSecureFlag("KY_DO_NOT_CHECK_WIKI_n" + path) || (MtripUtils.isGuideUpdateReady(context, true, path))) {
				return true;
			}
		} catch(Exception e) {}
		return false;
	}

	/**
	 * Sums the bytes the missing parts need and returns an empty string when that space is free, a
	 * localized warning with required and free megabytes when it is not, or null on an exception.
	 * staticSize is checked against external storage and downloadSize against internal storage.
	 */
	public static String buildSpaceWarning(FileChecking check, Context pContext, JSONObject pRes) {
		try {
			{
				int staticSize = 0;
				if(!check.hasTrip) {
					if(pRes.has("wiki")) {
						int wikiSize = pRes.optInt("wiki_size");
						if(wikiSize > 0) {
							// The pages already counted under the wiki folder's secure key are
							// subtracted: wiki_size 10 MB over 5 pages with 2 counted leaves 10 −
							// 2 × 2 = 6 MB. An empty wiki array divides by zero and ends in the
							// null return.
							staticSize = wikiSize - (wikiSize / pRes.getJSONArray("wiki").length()) * AppPreferences.getInstance(pContext).getSecureInt(StoragePaths.getWikiFolderName(check.selected), 0);
						}
					} else {
						// no wiki for this guide, skip the wiki check from now on
						check.hasTrip = true;
						// A guide without wiki is marked once, so later checks here, in
						// prepareFileChecking and in isDataAvailable treat the wiki as present.
						AppPreferences.getInstance(pContext).putSecureBoolean("KY_DO_NOT_CHECK_WIKI_n" + check.path, true);
					}
				}
				// The POI database counts, at its packed asset size, only when the map is absent.
				int dbSize = (check.hasMap ? 0 : StringUtils.getAssetSize(pContext, "data/" + StoragePaths.getPoiDbName(check.path, pContext)));
				int downloadSize = 0;

				StoragePaths _sks = StoragePaths.getInstance(pContext);
				String externalMetroPath = _sks.getRouteDir(check.path);
				// A missing route part needs at least 3145728 bytes (3 MB) less what r_db already
				// holds; the minus binds tighter than the conditional, so a present part adds
				// nothing. Metro and street both subtract the same r_db folder, e.g.
				// route_metro_size 2 MB with 1 MB on disk adds 3 − 1 = 2 MB.
				downloadSize += (check.valid ? 0 : Math.max(3145728, pRes.optInt("route_metro_size")) - AppUtils.directorySize(new File(externalMetroPath + "/r_db")));
				downloadSize +=  (check.hasDownload ? 0 : Math.max(3145728, pRes.optInt("route_street_size")) - AppUtils.directorySize(new File(externalMetroPath + "/r_db")));
				downloadSize += (check.verified ? 0 : Math.max(3145728, pRes.optInt("graphics_size")) - AppUtils.directorySize(new File(_sks.getGraphicsDir(check.path))));
				downloadSize += dbSize;

				// One megabyte is always added, two more when the size check failed, one more when
				// not installed, plus the packed map and pictures assets when their archives are
				// missing.
				staticSize += 1048576;
				if(!check.sizeOk) {
					staticSize += 2097152;
				}
				if(!check.installed) {
					staticSize += 1048576;
				}
				if(!check.hasUnzip) {
					staticSize += StringUtils.getAssetSize(pContext, "data/map");
				}

				if(!check.hasAuth) {
					staticSize += StringUtils.getAssetSize(pContext, "data/pictures");
				}

				downloadSize += 1048576;
				// Both totals are doubled before the check, so 3 MB of downloads requires 6 MB.
				staticSize *= 2;
				downloadSize *= 2;

				// With both totals positive both stores must have room; a non-positive total drops
				// its store, and with both non-positive the method reaches the null return.
				if(downloadSize > 0 && staticSize > 0) {
					// Integer division, so anything under a megabyte is checked as 0 MB.
					if(StringUtils.hasFreeExternal((long) (staticSize / 1048576)) && StringUtils.hasFreeInternal((long) (downloadSize / 1048576))) {
						return "";
					}
					return pContext.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
							downloadSize / 1048576, StringUtils.getDataFreeMb(), staticSize / 1048576, StringUtils.getExternalFreeMb(), "support@guide-help.example");	
				}
				if(downloadSize > 0) {
					if(StringUtils.hasFreeInternal((long) (downloadSize / 1048576))) {
						return "";
					}
					return pContext.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
							downloadSize / 1048576, StringUtils.getDataFreeMb(), "support@guide-help.example");	
				}
				if(staticSize > 0) {
					if(StringUtils.hasFreeExternal((long) (staticSize / 1048576))) {
						return "";
					}
					return pContext.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__,
							staticSize / 1048576, StringUtils.getExternalFreeMb(), "support@guide-help.example");	
				}
			}
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Copy database from assets folder
	 * @return true if the database was extracted
	 */
	public static boolean extractAssetDb(String pPath, boolean preRelease, Context pContext, ProgressListener pListener) {
		// The packed database asset, or its "_pre" variant, is copied to a temporary db.zip in the
		// region folder, unpacked into the database folder, and the zip deleted; any exception
		// gives false.
		boolean supported = true;
		try {

			// database folder
			String dbFolder =  StoragePaths.getInstance(pContext).getDatabaseDir();

			// missing folder, create it
			File folder = new File(dbFolder + "/");
			folder.mkdirs();	

			// create database file (local and external)
			File file = new File(dbFolder + "/" + StoragePaths.getPoiDbName(pPath, pContext));
			// The empty database file is made before unpacking and stays even if copy or unzip
			// fails.
			file.createNewFile();

			// copy from assets
			String zipPath = StoragePaths.getInstance(pContext).getRegionDataDir(pPath) + "/db.zip";

			// The || short-circuits, so unzip runs only after a successful copy.
			if(!StringUtils.copyStream(pContext.getAssets().open("data/" + StoragePaths.getPoiDbName(pPath, pContext) + (preRelease ? "_pre" : "" ) ), AppUtils.createFileIfMissing(zipPath)) 
					|| !AppUtils.unzipFile(zipPath, dbFolder, true, pListener)) {
				supported = false;
			}

			// remove the temporary archive
			new File(zipPath).delete();
		} catch (Exception e) {
			supported = false;
		}
		return supported;
	}

	/**
	 * Copy the main database (voyages, flights, currencies, languages) from the assets when it is missing
	 * @return true if the database is in place
	 */
	public static boolean installMainDb(Context pContext, ProgressListener pListener) {
		// The asset is extracted only when deleteInvalidGuide returns false for "main".
		return MtripUtils.deleteInvalidGuide(pContext, "main") || extractAssetDb("main", false, pContext, pListener);
	}

	/**
	 * Extract the expansion files available on the device
	 */
	public static boolean extractExpansions(Context pContext, ProgressListener pListener) {
		try {
			String destination = StoragePaths.getInstance(pContext).getExpansionDir();			
			// The list comes from DebugFlags.emptyBlocks; a null or empty array unpacks nothing
			// and still returns true. Each entry names an expansion file through the downloader
			// helpers, and only an existing file passing their check is unpacked.
			Stat[] expansions = DebugFlags.emptyBlocks;
			if(expansions != null && expansions.length > 0) {
				for(Stat expansion : expansions) {
					String file	= Helpers.getExpansionAPKFileName(pContext, expansion.enabled, expansion.count);					
					if(Helpers.doesFileExist(pContext, file, expansion.timestamp, false)) {
						// Unzip results are ignored; the method returns true once the loop ends.
						AppUtils.unzipFile(Helpers.generateSaveFileName(pContext, file), destination, false, pListener);
					}
				}
			}
			return true;
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Append street data to the database
	 */
	public static boolean updateStopsExpansion(String pPath, Context pContext, ProgressListener pListener) {
		String zipPath;
		boolean exists;
		try {
			// The street archive name joins the guide path and the schema version string;
			// expansions are unpacked first only when it is missing.
			zipPath = StringUtils.getStorageRoot(pContext) + "/expansion" + "/st_" + pPath + "_" + pContext.getString(R.string.schemaVervion);
			if(!new File(zipPath).exists()) {
				extractExpansions(pContext, pListener);
			}
			// No archive even then means nothing to install, and the method returns true.
			exists = new File(zipPath).exists();
		} catch (Exception e) {
			return false;
		}
		try {
			if(exists) {				
				StoragePaths sks = StoragePaths.getInstance(pContext);
				boolean supported = true;
				TripDao dao = null;
				try {
					dao = new TripDao(pContext, pPath, false);
					// only the first city is unpacked
					Iterator<String> iterator = dao.getCitySkusOrNull().iterator();
					if(iterator.hasNext()) {
						String path = iterator.next();
						// The non-short-circuit & still runs the files check after a failed unzip;
						// either failing gives false.
						supported = supported & AppUtils.unzipFile(zipPath,  sks.getRouteDir(path), true, pListener);
						supported = supported & MtripUtils.hasStreetsFiles(pContext, path);
					}
				} catch (Exception e) {
					supported = false;
				} finally {
					if(dao != null) {
						dao.release();
					}
				}
				return supported;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Append metro data to the database
	 */
	public static boolean updateMetroExpansion(String pPath, Context pContext, ProgressListener pListener) {
		String zipPath;
		boolean exists;
		try {
			// Same flow as updateStopsExpansion with the "me_" archive and a metro files check.
			zipPath = StringUtils.getStorageRoot(pContext) + "/expansion" + "/me_" + pPath + "_" + pContext.getString(R.string.schemaVervion);
			if(!new File(zipPath).exists()) {
				extractExpansions(pContext, pListener);
			}
			exists = new File(zipPath).exists();
		} catch (Exception e) {
			return false;
		}
		try {
			if(exists) {				
				boolean supported = true;
				TripDao dao = null;
				try {
					dao = new TripDao(pContext, pPath, false);
					// only the first city is unpacked
					Iterator<String> iterator = dao.getCitySkusOrNull().iterator();
					if(iterator.hasNext()) {
						String path = iterator.next();
						supported = supported & AppUtils.unzipFile(zipPath, StoragePaths.getInstance(pContext).getRouteDir(path), true, pListener);
						supported = supported & MtripUtils.hasMetroFiles(pContext, path);
					}
				} catch (Exception e) {
					supported = false;
				} finally {
					if(dao != null) {
						dao.release();
					}
				}	
				return supported;
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Unpacks the expansion archive named like the POI database into the database folder after
	 * creating the target file; returns the unzip result, false on any exception.
	 */
	public static boolean installExpansion(String pPath, Context pContext, ProgressListener pListener) {
		try {
			String originalFile = StoragePaths.getPoiDbName(pPath, pContext);
			String zipPath = StringUtils.getStorageRoot(pContext) + "/expansion" + "/" + originalFile;
			if(!new File(zipPath).exists()) {
				extractExpansions(pContext, pListener);
			}	
			
			// database folder
			String dbFolder =  StoragePaths.getInstance(pContext).getDatabaseDir();

			// missing folder, create it
			File folder = new File(dbFolder + "/");
			folder.mkdirs();	

			// create database file (local and external)
			File file = new File(dbFolder + "/" + originalFile);
			file.createNewFile();
			return AppUtils.unzipFile(zipPath, dbFolder, true, pListener);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Unpack the shared expansion archive into the data folder
	 */
	public static boolean updateMtripExpansion(String pPath, Context pContext, ProgressListener pListener) {
		try {
			String zipPath = StringUtils.getStorageRoot(pContext) + "/expansion" + "/mtrip_v3";
			if(!new File(zipPath).exists()) {
				extractExpansions(pContext, pListener);
			}	
			if(new File(zipPath).exists()) {
				return AppUtils.unzipFile(zipPath, StoragePaths.getInstance(pContext).getDataDir(pPath), true, pListener);
			}
			// Unlike the database install, a missing shared archive is not a failure here.
			return true;
		} catch (Exception e) {
		}
		return false;
	}


	/**
	 * Finish the installation of the guide database
	 */
	public static boolean upgradeMapDatabase(String pPath, Context pActivity) {

		// install database
		TripDao dao = null;
		// Returns false when deleteInvalidGuide rejects the guide or the database cannot be opened
		// or read; every later step is best effort and the result is true.
		try {
			try {
				// check data
				if(!MtripUtils.deleteInvalidGuide(pActivity, pPath)) {
					return false;
				}
				//create dao
				dao = new TripDao(pActivity, pPath, false);
				// set language
				MapRegion selected = dao.findBox(false, false, false, false);
				// A null box from findBox throws here and gives false.
				dao.findDefaultBox(selected.isSelected, selected.isUpdated);	
				AppPreferences.setLanguage(pActivity, dao);
			} catch (Exception e) {
				return false;
			}

			try {
				// memorize used version
				AppPreferences preferences = AppPreferences.getInstance(pActivity);
				AppConfig.getInstance(pActivity);
				// Marks the guide as installed under its install key in the secure preferences.
				preferences.putSecureBoolean(AppConfig.buildInstallKey(pPath), true);
				// purge the pre-release copy
				File replicaFile = new File(StoragePaths.getInstance(pActivity).getDatabaseDir() + "/" + StoragePaths.getPoiDbName(pPath + "_pre", pActivity) );
				if(replicaFile.exists()) {
					ExpansionArchive archive = null;
					try {
						// The "_pre" and "_old" copies are each opened to purge temporary data,
						// closed, and deleted even when purging failed.
						archive = new ExpansionArchive(pActivity, pPath, StoragePaths.getPoiDbName(pPath + "_pre", pActivity));							
						archive.purgeTemporaryData();
					} catch (Exception e) {
					} finally {
						if(archive != null) {
							archive.close();
						}
					}
					replicaFile.delete();
				}

				// delete _old file
				File oldFile = new File(StoragePaths.getInstance(pActivity).getDatabaseDir() + "/" + StoragePaths.getPoiDbName(pPath, pActivity) + "_old" );
				if(oldFile.exists()) {
					ExpansionArchive archive = null;
					try {
						archive = new ExpansionArchive(pActivity, pPath, StoragePaths.getPoiDbName(pPath, pActivity) + "_old");						
						archive.purgeTemporaryData();
					} catch (Exception e) {
					} finally {
						if(archive != null) {
							archive.close();
						}
					}
					oldFile.delete();
				}

				// store version code
				AppPreferences.getInstance(pActivity).putInt("app_version_code", StringUtils.getVersionCode(pActivity));
			} catch (Exception e) {
			}
			return true;
		} finally {
			if(dao != null) {
				dao.release();
			}
		}
	}

	/**
	 * Download the attraction pictures, then the graphics
	 */
	public static boolean downloadPictures(String pPath, Context pContext, ProgressListener pListener) {
		TripDao dao = null;
		Cursor cursor = null;		
		try {
			dao = new TripDao(pContext, pPath, false);
			cursor = dao.getAttractionPictures();
			// Without a cursor the listener is told 1 item, so the progress total is never zero.
			int length = (cursor != null ? cursor.getCount() : 1);
			if(pListener != null) {
				pListener.onMessage(length);
			}
			String dir = StoragePaths.getInstance(pContext).getPicturesDirFor(pPath) + "/";
			while (true) {
				// The loop ends at the end of the cursor or when the listener no longer runs at
				// the top of a pass.
				if(cursor != null && cursor.moveToNext() && (pListener == null || pListener.isRunning())) {
					// Column 0 holds the file name and column 1 the id used in the picture's
					// download address.
					String originalName = cursor.getString(0);
					// The last extension is dropped, and a name with no dot or only a leading one
					// is kept whole: "tower.jpg" becomes "tower", ".hidden" stays.
					String finalName = (originalName == null || originalName.lastIndexOf(".") <= 0 ? originalName : originalName.substring(0, originalName.lastIndexOf(".")));
					File lobPath = new File(dir + finalName);
					// Files already on disk are skipped, so a rerun resumes; a failed download is
					// ignored and the next picture tried.
					if(!lobPath.exists()) {
						int dbId = cursor.getInt(1);
						try {
							AppUtils.writeStream(AppUtils.openHttpStream("https://cdn.guide-media.example/img/" + dbId + "/original/" + DataSyncer.urlEncode(originalName)), dir + finalName);
						} catch (Exception e) {
						}
					}
					// A stop seen after a row returns false at once, leaving the forced-sync flag
					// set and skipping graphics.
					if(pListener != null) {
						if(pListener.isRunning()) {
							pListener.onProgress(cursor.getPosition(), length);
						} else {
							// stopped during the download, graphics are skipped
							return false;
						}
					}
				} else {
					break;
				}				
			}
			// Reached when the cursor is exhausted or a stop was seen at the top of the loop; an
			// exception skips it but the graphics still follow.
			AppPreferences.getInstance(pContext).putSecureBoolean("KY_FORCE_SYNC_PIC" + pPath, false);
			MtripUtils.emailGuideData(pContext, pPath);
		} catch (Exception e) {
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(dao != null) {
				dao.release();
			}
		}	
		return downloadGraphics(pPath, pContext, pListener);
	}



	/**
	 * Download graphics required to display the map
	 */
	private static boolean downloadGraphics(String pPath, Context pContext, ProgressListener pListener) {
		// False only when the listener stops the loop; no cursor, an exhausted cursor or any
		// exception all give true.
		boolean supported = false;
		TripDao dao = null;
		Cursor cursor = null;		
		try {
			dao = new TripDao(pContext, pPath, false);
			cursor = dao.getGraphicFileNames();
			int length = (cursor != null ? cursor.getCount() : 1);
			if(pListener != null) {
				pListener.onMessage(length);
			}
			String dir = StoragePaths.getInstance(pContext).getGraphicsDir(pPath) + "/";
			while (true) {
				if(cursor != null && cursor.moveToNext()) {
					try {
						String originalName = cursor.getString(0);
						String finalName = (originalName == null || originalName.lastIndexOf(".") <= 0 ? originalName : originalName.substring(0, originalName.lastIndexOf(".")));
						// Graphics are saved with ".gnp" in place of their original extension.
						File lobPath = new File(dir + finalName + ".gnp");
						if(!lobPath.exists()) {
							AppUtils.writeStream(AppUtils.openHttpStream("https://update.guide-media.example/graphics/" + DataSyncer.urlEncode(originalName)), dir + finalName + ".gnp");
						}
					} catch (Exception e) {
					}
					if(pListener != null) {
						if(pListener.isRunning()) {
							pListener.onProgress(cursor.getPosition(), length);
						} else {
							break;
						}
					}
				} else {
					supported = true;
					break;
				}				
			}
		} catch (Exception e) {
			supported = true;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(dao != null) {
				dao.release();
			}
		}	
		return supported;
	}



	/**
	 * Copies the packed map asset to map.zip in the guide's data folder and unpacks it there; the
	 * & still tries the unzip after a failed copy, then the zip is removed.
	 */
	public static boolean installMap(String pPath, Context pContext, ProgressListener pListener) {
		try {
			String dir = StoragePaths.getInstance(pContext).getDataDir(pPath);										
			boolean supported = StringUtils.copyStream(pContext.getAssets().open("data/map"),
					dir + "/map.zip")
					& AppUtils.unzipFile(dir + "/map.zip", dir, true, pListener);
			new File(dir + "/map.zip").delete();
			return supported;
		} catch (Exception e) {}	
		return false;
	}


	/**
	 * Rebuilds the guide's graphics folder: the transport map, shared css and two scripts, then
	 * the region's graphics archive, with progress in steps of 7. pListener must not be null; a
	 * null one throws and gives false.
	 */
	public static boolean installGraphics(String pPath, Context pContext, ProgressListener pListener) {
		TripDao dao = null;
		try {
			String dir = StoragePaths.getInstance(pContext).getGraphicsDirFor(pPath) + "/graphics";
			try {
				dao = new TripDao(pContext, pPath, false);
				// The dao opens before deletion, so a failed open leaves the old folder and skips
				// the transport map while the rest still runs.
				AppUtils.deleteRecursive(new File(dir));
				String fileName = dao.getTransportMapFileName();
				if(fileName != null && fileName.length() > 0) {
					AppUtils.writeStream(pContext.getAssets().open("map/transport_map_" +dao.getMainCitySku()+ ".fig"), dir + "/" + fileName);
				}
			} catch (Exception e) {} // the transport map is optional

			// copy css and js
			pListener.onProgress(1, 7);
			String jsFolder = StoragePaths.getInstance(pContext).getJsDir();
			copyAssetIfMissing(pContext, StoragePaths.getInstance(pContext).getCssDir(), "wikipedia_mtrip_global.css", "css/");
			pListener.onProgress(2, 7);
			copyAssetIfMissing(pContext, jsFolder, StoragePaths.getScriptName(1), "js/");
			pListener.onProgress(3, 7);
			copyAssetIfMissing(pContext, jsFolder, StoragePaths.getScriptName(2), "js/");
			pListener.onProgress(4, 7);
			// copy graphics for this region
			String wikiDir = StoragePaths.getInstance(pContext).getWikiDir(pPath);
			new File(wikiDir).mkdirs();
			String fileName = "graphics_" + pPath;
			boolean copied = StringUtils.copyStream(pContext.getAssets().open("data/"  + fileName), wikiDir + "/" + fileName + ".zip");						
			pListener.onProgress(5, 7);
			boolean supported = AppUtils.unzipFile(wikiDir + "/" + fileName + ".zip", dir, true, pListener) & copied;
			pListener.onProgress(6, 7);
			// True only when the graphics are found afterwards and both copy and unzip succeeded.
			return MtripUtils.hasGraphics(pContext, pPath) & supported;
		} catch (Exception e) {
		} finally {
			if(dao != null) {
				dao.release();
			}
		}	
		return false;
	}

	/**
	 * An existing file is kept; a failed copy leaves the empty file just created, which later
	 * calls then treat as present.
	 */
	private static void copyAssetIfMissing(Context context, String pJsFolder, String fileName, String path) {
		File file = new File(pJsFolder + "/" + fileName);
		if(!file.exists()) {
			try {
				file.createNewFile();
				StringUtils.copyStream(context.getAssets().open(path + fileName), file.getAbsolutePath());
			} catch (IOException e) {
			}
		}		
	}

	/**
	 * Unpacks the pictures asset, or its "_pre" variant, only when hasGuideUpdate is true, else
	 * returns true at once; the && skips the readiness check after a failed unzip.
	 */
	public static boolean installPictures(String pPath, boolean preRelease, Context pContext, ProgressListener pListener) {
		try {
			// install pictures		
			if(MtripUtils.hasGuideUpdate(pContext, pPath)) {
				String dir = StoragePaths.getInstance(pContext).getPicturesDirFor(pPath);		
				String fileName = "pictures";
				boolean copied = StringUtils.copyStream(pContext.getAssets()
						.open("data/" + fileName + (preRelease ? "_pre" : "")), dir + "/" + fileName + ".zip");
				boolean supported = AppUtils.unzipFile(dir + "/" + fileName + ".zip", dir, true, pListener)
						&& MtripUtils.isGuideReady(pContext, true, pPath);
				return supported & copied;
			}
			return true;
		} catch (Exception e) {}	
		return false;
	}


	/**
	 * Marks the guide installed, then exports its pictures through PictureCache between two
	 * emailGuideData calls; any exception gives false.
	 */
	public static boolean resetDatabase(String pPath, boolean preRelease, Context pContext) {
		try {
			// memorize the version used
			AppPreferences preferences = AppPreferences.getInstance(pContext);
			AppConfig.getInstance(pContext);
			preferences.putSecureBoolean(AppConfig.buildInstallKey(pPath), true);

			MtripUtils.emailGuideData(pContext, pPath);
			PictureCache.exportPictures(pContext, pPath, preRelease);

			MtripUtils.emailGuideData(pContext, pPath);
			return true;
		} catch (Exception e) {}	
		return false;
	}


	/**
	 * For every city SKU, copies "data/raw/me_" plus the city to a zip in the product's data
	 * folder and unpacks it into the city's route folder; & keeps going so each city is tried, and
	 * one failure gives false.
	 */
	public static boolean installMetroRaw(String pPath, Context pContext, ProgressListener pListener) {
		boolean supported = true;
		TripDao dao = null;
		try {
			try {
				dao = new TripDao(pContext, pPath, false);
				ArrayList<String> paths = dao.getCitySkusOrNull();
				String productSku = dao.getProductSku();
				for(String path : paths) {
					String targetFolder = StoragePaths.getInstance(pContext).getDataDir(productSku);		
					supported = supported & StringUtils.copyStream(pContext.getAssets().open("data/raw/me_" + path), targetFolder + "/r_" + path + ".zip");
					supported = supported & AppUtils.unzipFile(targetFolder + "/r_" + path + ".zip", StoragePaths.getInstance(pContext).getRouteDir(path), true, pListener);
					supported = supported & MtripUtils.hasMetroFiles(pContext, path);
				}
			} catch (Exception e) {
				// A null city list or a failed dao open lands here and gives false.
				supported = false;
			} finally {
				if(dao != null) {
					dao.release();
				}
			}
		} catch (Exception e2) {	
			return false;
		}
		return supported;
	}


	/**
	 * Same per-city flow as installMetroRaw with the "st_" archives and a streets files check.
	 */
	public static boolean installStopsRaw(String pPath, Context pContext, ProgressListener pListener) {
		try {
			boolean supported = true;
			StoragePaths pathResolver = StoragePaths.getInstance(pContext);

			TripDao dao = null;
			try {
				dao = new TripDao(pContext, pPath, false);
				ArrayList<String> paths = dao.getCitySkusOrNull();			

				String productSku = dao.getProductSku();
				for(String path : paths) {
					String targetFolder = pathResolver.getDataDir(productSku);		
					supported = supported & StringUtils.copyStream(pContext.getAssets().open("data/raw/st_" + path), targetFolder + "/r_" + path + ".zip");
					supported = supported & AppUtils.unzipFile(targetFolder + "/r_" + path + ".zip", pathResolver.getRouteDir(path), true, pListener);
					supported = supported & MtripUtils.hasStreetsFiles(pContext, path);
				}
			} catch (Exception e) {
				supported = false;
			} finally {
				if(dao != null) {
					dao.release();
				}
			}
			return supported;
		} catch (Exception e2) {
		}
		return false;
	}	

	/**
	 * Install wiki data from assets folder and return true if the install succeed
	 */
	public static boolean installWiki(String pGuide, Context pContext, ProgressListener pListener) {
		// Copies the wiki asset to wiki.zip in the guide's wiki folder and unpacks it there; after
		// success with a ready update it calls emailGuidePackage, whose outcome leaves the result
		// unchanged.
		try {
			String dir = StoragePaths.getInstance(pContext).getWikiDir(pGuide);
			new File(dir).mkdirs();
			String fileName = "wiki";
			boolean copied = StringUtils.copyStream(pContext.getAssets().open("data/" + fileName), dir + "/" + fileName + ".zip");
			boolean supported = AppUtils.unzipFile(dir + "/" + fileName + ".zip", dir, true, pListener) & copied;
			if(supported && MtripUtils.isGuideUpdateReady(pContext, true, pGuide)) {
				MtripUtils.emailGuidePackage(pContext, pGuide);
			}
			return supported;
		} catch (Exception e2) {}	
		return false;
	}



}
