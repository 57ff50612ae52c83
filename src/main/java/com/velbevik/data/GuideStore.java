package com.velbevik.data;

import android.content.Context;
import android.os.Build;

import com.velbevik.dao.VoyageDao;
import com.velbevik.http.HeaderEntry;
import com.velbevik.http.HttpClient;
import com.velbevik.http.HttpResult;
import com.velbevik.model.MapDescriptor;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Base64;
import com.velbevik.util.StringUtils;
import com.velbevik.view.comparator.NameComparator;
import com.quito.guide.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Wrapper class to access Guide data.
 */
public final class GuideStore {

	/**
	 * This prefix starts the plain list file name before it is encrypted in buildListFileName.
	 */
	private static final String PREFIX_OF_LIST_VIEW_FILE = "in_app_list_";

	/** The instance. */
	private static GuideStore instance;
	/** The base url. */
	private static String baseUrl;
	/** The guides root. */
	private static String guidesRoot = "and_guides";
	/** The data path. */
	private static String dataPath;
	/** The context. */
	private Context context;
	/** The app key. */
	private static String appKey;
	/** The encryption key. */
	private String encryptionKey;

	/**
	 * Instantiates a new guide store.
	 * 
	 * @param context
	 *            the context
	 */
	private GuideStore(Context context) {
		super();
		this.context = context;
		try {
			// If decryption fails, encryptionKey stays null and the coupon requests carry that key
			// into encryptAes.
			this.encryptionKey = AppUtils.decryptDesCbc(
					context.getString(R.string.AFGNBJOKEWRWMSDF_sk),
					context.getString(R.string.AFGNBJOKEWRWMSDF_em),
					context.getString(R.string.AFGNBJOKEWRWMSDF_ss));
		} catch (Exception ex) {
			// Do nothing
		}

		// Device information sent with the coupon requests
		String osrel = System.getProperty("os.version");

		// This builds deviceInfo, which is sent as "device_type" in both coupon requests.
		String applog = " OS Version: " + osrel + "(" + Build.VERSION.INCREMENTAL + ")";
		applog = applog + " OS API Level: " + Build.VERSION.SDK_INT;
		applog = applog + " Device: " + android.os.Build.DEVICE;

		applog = applog + " Model (and Product): " + android.os.Build.MODEL + " ("
				+ android.os.Build.PRODUCT + ")";
		this.deviceInfo = applog;
	}

	/**
	 * Returns the or instantiates the singleton.
	 * 
	 * @param context
	 *            the context
	 * @param appKey
	 *            the app key
	 * @return the instance
	 */
	public static GuideStore getInstance(Context context, String appKey) {
		if (instance == null) {
			// The application context is stored so the singleton does not hold on to an activity.
			instance = new GuideStore(context.getApplicationContext());
			baseUrl = "http://android-data.example/";
			// This runs only on the first call. For example, app name "My Guide" gives
			// "and_guides/my_guide/" + andV + "/". Only spaces are replaced.
			dataPath = guidesRoot + "/"
					+ context.getString(R.string.app_name).toLowerCase(Locale.getDefault()).replaceAll(" ", "_") + "/"
					+ context.getString(R.string.andV) + "/";
		}
		// The static appKey is overwritten on every call. It changes getConfigUrl, getFileUrl and
		// buildListFileName for all callers.
		GuideStore.appKey = appKey;
		return instance;
	}

	/**
	 * Returns a list of all guide names in this guide store.
	 * 
	 * @param appKey
	 *            the app key
	 * 
	 * @return an array list with all guide names
	 */
	public ArrayList<String> getProductNames(String appKey) {
		ArrayList<String> names = new ArrayList<String>();

		try {
			// Passing fetch=false skips the download, but a readable cached list is still returned
			// first.
			JSONObject jsonObject = loadProductList(0, false, appKey);
			if (jsonObject != null) {
				JSONObject products = jsonObject;
				Iterator<?> product = products.keys();
				String productName = null;

				while (product.hasNext()) {
					productName = product.next().toString();
					// This keeps the text after the last dot, so "a.b.paris" becomes "paris". A
					// key with no dot is kept whole.
					productName = productName.substring(productName.lastIndexOf(".") + 1, productName.length());
					names.add(productName);
				}
			}
		} catch (Exception e) {
			// Do nothing
		}

		return names;
	}

	/**
	 * Returns the name and the url to open the corresponding product page for
	 * all guides.
	 * 
	 * @param isUpToDate
	 *            is the guides list up to date
	 * @param appKey
	 *            the app key
	 * 
	 * @return an array list with all guides
	 */
	public ArrayList<MapDescriptor> getGuides(boolean isUpToDate, String appKey) {
		ArrayList<MapDescriptor> guides = new ArrayList<MapDescriptor>();

		try {
			if (isUpToDate) {
				// Deleting the cached list makes loadProductList read from the network instead of
				// the cache.
				new File(StoragePaths.getInstance(context).getLogCameraDir()).delete();
			}
			JSONObject jsonObject = loadProductList(0, true, appKey);
			if (jsonObject != null) {
				JSONObject products = jsonObject;
				Iterator<?> product = products.keys();
				String productId = null;

				MapDescriptor yourGuides = new MapDescriptor();
				yourGuides.isSelected = true;
				yourGuides.isDefault = false;
				yourGuides.fileName = context.getString(R.string.Your_Guides);

				MapDescriptor availableGuides = new MapDescriptor();
				availableGuides.isDefault = true;
				availableGuides.isSelected = false;
				availableGuides.fileName = context.getString(R.string.Available_Guides);

				while (product.hasNext()) {
					productId = product.next().toString();

					MapDescriptor guide = new MapDescriptor(productId, products.optJSONObject(productId), context,
							(byte) 0);

					if (guide.freeNow) {
						AppPreferences.setHasCityAreaNameTranslated(guide.getPath(), "3", context);
					}

					if (guide.available) {
						// Each section header is added at most once. Final positions come from the
						// sort below.
						if (!guides.contains(yourGuides)) {
							guides.add(yourGuides);
						}
					}

					if (!guide.available) {
						if (!guides.contains(availableGuides)) {
							guides.add(availableGuides);
						}
					}
					guides.add(guide);
				}
			}

			// Any exception leaves whatever was collected so far, unsorted if it came before this
			// line.
			Collections.sort(guides, new NameComparator());
		} catch (Exception e) {
			// Do nothing
		}

		return guides;
	}

	/**
	 * Returns the url to the guides configuration file.
	 * 
	 * @return the config url
	 */
	public static String getConfigUrl() {
		// For example, appKey "k" gives baseUrl + dataPath + "k/conf_clr.data".
		return baseUrl + dataPath + appKey + "/conf" + "_clr" + ".data";
	}

	/**
	 * Returns the file URL to the given file name.
	 * 
	 * @param fileName
	 *            the file name
	 * 
	 * @return the file url
	 */
	public static String getFileUrl(String fileName) {
		return baseUrl + dataPath + appKey + "/" + fileName;
	}

	/**
	 * Returns all downloaded guides as array list.
	 * 
	 * @param context
	 *            the context
	 * @param appKey
	 *            the app key
	 * 
	 * @return an array list with all guides
	 */
	public ArrayList<MapDescriptor> getAvailableGuides(Context context, String appKey) {
		ArrayList<MapDescriptor> guides = new ArrayList<MapDescriptor>();

		try {
			JSONObject jsonObject = loadProductList(0, true, appKey);
			if (jsonObject != null) {
				JSONObject products = jsonObject; // Json object for all
													// guides and
													// their details
				Iterator<?> product = products.keys(); // Get keys
				String productId = null;

				while (product.hasNext()) {
					productId = product.next().toString();
					if (StringUtils.isBlank(productId)) {
						continue;
					}

					MapDescriptor guide = new MapDescriptor(productId, products.optJSONObject(productId), context);
					// Only guides whose data is installed locally are returned.
					if (DataInstaller.isDataAvailable(context, guide.fileName)) {
						guides.add(guide);
					}
				}
			}

			Collections.sort(guides, new NameComparator());
		} catch (Exception e) {
			// Do nothing
		}

		return guides;
	}

	/**
	 * Returns all unowned guides as array list.
	 * 
	 * @param context
	 *            the context
	 * @param voyageDao
	 *            the voyage dao
	 * 
	 * @return an array list with all guides
	 */
	public ArrayList<MapDescriptor> getUnownedGuides(Context context, VoyageDao voyageDao) {
		ArrayList<MapDescriptor> guides = new ArrayList<MapDescriptor>();

		try {
			JSONObject jsonObject = loadProductList(0, true, voyageDao.getGuideSlug());
			if (jsonObject != null) {
				ArrayList<String> availableGuide = voyageDao.loadUsdCurrency();
				JSONObject products = jsonObject; // Json object for all
													// guides and
													// their details
				Iterator<?> product = products.keys(); // Get keys
				String productId = null;

				while (product.hasNext()) {
					productId = product.next().toString();
					MapDescriptor guide = new MapDescriptor(productId, products.optJSONObject(productId), context);
					// A guide counts as unowned when its fileName is not in the list from
					// loadUsdCurrency.
					if (!availableGuide.contains(guide.fileName)) {
						guides.add(guide);
					}
				}
			}

			Collections.sort(guides, new NameComparator());
		} catch (Exception e) {
			// Do nothing
		}

		return guides;
	}

	/**
	 * Returns the guide with the given name.
	 * 
	 * @param guideName
	 *            the guide name
	 * @param appKey
	 *            the app key
	 * @return the guide
	 */
	public MapDescriptor getGuide(String guideName, String appKey) {

		try {
			JSONObject jsonObject = loadProductList(0, true, appKey);
			// This returns null both when the name is missing and on any error.
			if (jsonObject != null && jsonObject.has(guideName)) {
				return new MapDescriptor(guideName, jsonObject.getJSONObject(guideName));
			}
		} catch (Exception e) {
			// Do nothing
		}
		return null;
	}

	/**
	 * Loads the list of available guide packages.
	 * 
	 * @param retryNo
	 *            an integer between 0 and 3
	 * @param fetch
	 *            whether the list is downloaded from the server
	 * @param appKey
	 *            the app key
	 * 
	 * @return the json object that represents the result
	 */
	private JSONObject loadProductList(int retryNo, boolean fetch, String appKey) {
		// Network attempts use retryNo 0 to 3. Being offline, or a retryNo of 4, falls back to the
		// bundled asset. Offline, the cache is never read.
		if (retryNo > 3 || !StringUtils.isOnline(context)) {
			return loadLocalProducts(context);
		}
		JSONObject objValues = null;
		try {
			String logCameraFileName = StoragePaths.getInstance(context).getLogCameraDir();
			final File logFile = new File(logCameraFileName);
			// The cache is tried before the network, whatever the fetch flag says.
			if (logFile.exists()) {

				try {
					String listData = AppUtils.readStream(new FileInputStream(logCameraFileName),
							"ISO_8859_1", false);

					String decryptedString = AppUtils.decryptAes(AppUtils.decryptDesCbc(
							context.getString(R.string.PLWEFOJRGINGERA_sk),
							context.getString(R.string.PLWEFOJRGINGERA_em),
							context.getString(R.string.PLWEFOJRGINGERA_ss)), listData);

					// This writes the data it just read back to the same file.
					new File(new File(logCameraFileName).getParent()).mkdirs();
					new File(logCameraFileName).createNewFile();
					AppUtils.writeFileSafe(logCameraFileName, listData);
					objValues = new JSONObject(decryptedString);
					// A decrypt failure, a JSON error or a missing "Non-Consumables" key falls
					// through to the fetch path.
					return objValues.getJSONObject("Non-Consumables");

				} catch (Exception e) {
					// Do nothing
				}
			}
			if (!fetch) {
				objValues = loadLocalProducts(context);
			} else {
				AppUtils.ensureParentDir(new File(logCameraFileName).getParentFile());
				// "+" and "=" both become "-" and "/" becomes "~", so the Base64 name is safe in a
				// URL path.
				String strDownloadUrl = "http://ios-data.example/"
						+ appKey.toLowerCase(Locale.getDefault()) + "/" + context.getString(R.string.andV)
						+ "/in_app/"
						+ buildListFileName(retryNo).replace("+", "-").replace("=", "-").replace("/", "~") + ".dat";
				String response = StringUtils.fetchUrl(strDownloadUrl);
				if (StringUtils.isBlank(response)) {
					// A blank response retries with retryNo + 1, which asks for the list one day
					// earlier.
					objValues = loadProductList(retryNo + 1, fetch, appKey);
				} else {
					if (response != null) {
						new File(new File(logCameraFileName).getParent()).mkdirs();
						new File(logCameraFileName).createNewFile();
						// The raw encrypted response is cached, in the same form it is read back
						// above.
						AppUtils.writeFileSafe(logCameraFileName, response);
					}
					String decrptedString = AppUtils.decryptAes(
							AppUtils.decryptDesCbc(context.getString(R.string.PLWEFOJRGINGERA_sk),
									context.getString(R.string.PLWEFOJRGINGERA_em),
									context.getString(R.string.PLWEFOJRGINGERA_ss)), response);
					objValues = new JSONObject(decrptedString);
					objValues = objValues.getJSONObject("Non-Consumables");
				}

			}
		} catch (Exception e) {
			// Any failure here moves on to the next day's file until retryNo passes 3.
			objValues = loadProductList(retryNo + 1, fetch, appKey);
		}
		return objValues;
	}

	/**
	 * Load local products.
	 * 
	 * @param context
	 *            the context
	 * @return the json object
	 */
	private static JSONObject loadLocalProducts(Context context) {
		JSONObject objValues = null;
		try {

			// The bundled asset is the last resort. It also replaces the cached list, so later
			// reads find the asset data.
			String fileData = AppUtils.readStream(context.getAssets().open("data/mapping_file"),
					"ISO_8859_1", false);

			String decryptedString = AppUtils.decryptAes(AppUtils.decryptDesCbc(
					context.getString(R.string.PLWEFOJRGINGERA_sk),
					context.getString(R.string.PLWEFOJRGINGERA_em),
					context.getString(R.string.PLWEFOJRGINGERA_ss)), fileData);

			String logCameraFileName = StoragePaths.getInstance(context).getLogCameraDir();
			new File(new File(logCameraFileName).getParent()).mkdirs();
			new File(logCameraFileName).createNewFile();
			AppUtils.writeFileSafe(logCameraFileName, fileData);
			objValues = new JSONObject(decryptedString);
			return objValues.getJSONObject("Non-Consumables");

		} catch (Exception e) {
			// Do nothing
		}
		// This returns null if the asset cannot be read, decrypted or parsed.
		return objValues;

	}

	/**
	 * Returns the image url for the guide.
	 * 
	 * @param guideName
	 *            the guide name
	 * @param productID
	 *            the image url or its source
	 * @param context
	 *            the context
	 * @return the image url
	 */
	public static String resolveImageUrl(String guideName, String productID, Context context) {
		String url = productID;
		// Values that already start with "http" are returned unchanged.
		if (url == null || !url.startsWith("http")) {
			String imagePath = guideName.replaceAll(".gnp", ".jpg");
			// "graphics" (any case) selects the updates host. Anything else, including null,
			// selects the store path under the lowercased app name, which keeps its spaces here.
			if (!StringUtils.isBlank(url) && "graphics".equalsIgnoreCase(url)) {
				url = "https://updates.example/graphics/" + imagePath;
			} else {
				url = "http://ios-data.example/"
						+ context.getString(R.string.app_name).toLowerCase(Locale.getDefault()) + "/Store/" + imagePath;
			}
		}
		return url;
	}

	/**
	 * Builds file name
	 * 
	 * @param i
	 *            the number of days to go back
	 * @return the string
	 */
	private String buildListFileName(int i) {
		String filename = "";
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The date is tomorrow at 00:00 UTC, minus retryNo days. retryNo 0..3 gives tomorrow,
		// today, yesterday and the day before.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		AppUtils.truncateToDay(calendar);
		if (i > 0) {
			calendar.add(Calendar.DAY_OF_MONTH, -i);
		}
		try {
			// Here "=" in appKey becomes "_". The timestamp is in seconds, e.g. 86400 for
			// 1970-01-02 00:00 UTC.
			filename = encryptFileName(PREFIX_OF_LIST_VIEW_FILE + appKey.toLowerCase(Locale.getDefault()).replace("+", "-").replace("=", "_").replace("/", "~") + "_" + (calendar.getTimeInMillis() / 1000));
		} catch (Exception e) {
			// Do nothing
		}
		// This returns "" if encryption failed.
		return filename;
	}

	/**
	 * Encrypts the given file name and encodes it as Base64.
	 * 
	 * @param text
	 *            the text
	 * 
	 * @return the string
	 */
	private String encryptFileName(String text) {
		String encryptedName = "";
		try {
			String key = AppUtils.decryptDesCbc(context.getString(R.string.PLQWRGGQRGTEQND_sk),
					context.getString(R.string.PLQWRGGQRGTEQND_em),
					context.getString(R.string.PLQWRGGQRGTEQND_ss));
			// Base64 can contain "+", "=" and "/", which loadProductList replaces before building
			// the URL.
			encryptedName = Base64.encode(AppUtils.encryptAes(text.getBytes("UTF-8"), key));
		} catch (Exception e) {
			// Do nothing
		}
		return encryptedName;
	}

	/** The device info. */
	private String deviceInfo;

	/**
	 * Validate coupon.
	 * 
	 * @param promoCode
	 *            the promo code
	 * @param product
	 *            the product
	 * @param guideKey
	 *            the guide key
	 * @return the integer
	 */
	public Integer validateCoupon(String promoCode, String product, String guideKey) {
		// Return codes: 200 for a valid coupon, 801 for an empty or mismatched reply, 800 for
		// errors, otherwise the non-OK HTTP status.
		Integer returnValue = 800;
		HttpURLConnection conn = null;
		InputStream is = null;
				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("device_type", deviceInfo);
					jsonObject.put("promo_code", promoCode);
					jsonObject.put("product", product);
					jsonObject.put("guide_sku", guideKey);
					jsonObject.put("udid", StringUtils.getUdid(context));

					byte[] encryptedDict = AppUtils.encryptAes(
							jsonObject.toString().getBytes("UTF-8"), encryptionKey);

					String url = "https://coupons.example/validate_in_app_coupon";

					URL urlObj = new URL(url);
					conn = (HttpURLConnection) urlObj.openConnection();

					// The encrypted payload travels in this header because the request is a GET
					// with no body.
					conn.addRequestProperty("X-mTrip-Dict", Base64.encode(encryptedDict));

					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("GET");
					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
					} else {
						// The finally block still disconnects when this early return runs.
						return conn.getResponseCode();
					}

					if (is != null) {

						String result = AppUtils.readStream(is,
								"ISO_8859_1", true);
						if (StringUtils.isBlank(result.toString())) {
							returnValue = 801;
						} else {

							JSONObject jsonObj = new JSONObject(result);

							if (jsonObj.length() > 0) {
								JSONObject promoObj = jsonObj.optJSONObject("promo_code");
								// A reply without a "promo_code" object throws here and ends as
								// 800. Key and product are compared ignoring case.
								boolean isValidCoupon = !StringUtils.isBlank(promoObj.toString())
										&& promoObj.optString("key")
												.equalsIgnoreCase(promoCode)
										&& jsonObj.optString("product").equalsIgnoreCase(product);

								if (isValidCoupon) {
									// The validated code is stored under this key until
									// consumeCoupon removes it.
									AppPreferences
											.getInstance(context)
											.putSecureString(
													"KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY",
													promoCode);
									returnValue = 200;
								} else {
									returnValue = 801;
								}
							} else {
								returnValue = 801;
							}
						}
					}
				} catch (IOException ex) {
					// Do nothing
				} catch (Exception ex) {
					return 800;
				} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
						// Nothing to do
					}
				}
			}
		return returnValue;

	}

	/**
	 * Consume coupon.
	 * 
	 * @param promoCode
	 *            the promo code
	 * @param product
	 *            the product
	 * @param guideKey
	 *            the guide key
	 * 
	 * @return the integer
	 */
	public Integer consumeCoupon(String promoCode, String product, String guideKey) {
		// Return codes: 200 when consumed, 801 when the reply does not match, 800 for any failure
		// or empty reply.
		Integer returnValue = null;		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_type", deviceInfo);
			jsonObject.put("promo_code", promoCode);
			jsonObject.put("product", product);
			jsonObject.put("guide_sku", guideKey);
			jsonObject.put("udid", StringUtils.getUdid(context));
			
			byte[] encryptedDict = AppUtils.encryptAes(
					jsonObject.toString().getBytes("UTF-8"), encryptionKey);
			
			String url = "https://coupons.example/consume_in_app_coupon";
			
			// This is a POST with no body; the encrypted payload goes in the same header as
			// validateCoupon.
			HttpResult result = HttpClient
					.post(url, true, null, new HeaderEntry("X-mTrip-Dict", Base64.encode(encryptedDict)));
			
			if (result.isSuccess()) {
				
				String response = AppUtils.readStream(result.content,
						"ISO_8859_1", false);
				if (StringUtils.isBlank(response.toString())) {
					returnValue = 800;
				} else {
					JSONObject jsonObj = new JSONObject(response);
					
					JSONObject promoObj = jsonObj.optJSONObject("promo_code");
					boolean isValidCoupon = !StringUtils.isBlank(promoObj.toString())
							&& promoObj.optString("key")
							.equalsIgnoreCase(promoCode)
							&& jsonObj.optString("product").equalsIgnoreCase(product);
					
					if (isValidCoupon) {
						
						// A successful consume clears the code that validateCoupon stored.
						AppPreferences
						.getInstance(context)
						.removeSecure(
								"KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY");
						returnValue = 200;
					} else {
						returnValue = 801;
					}
					
				}
			} else {
				
				returnValue = 800;
			}
		} catch (Exception e) {
			
			returnValue = 800;
		}
		return returnValue;
		
	}
}
