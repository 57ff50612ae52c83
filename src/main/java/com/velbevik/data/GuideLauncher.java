package com.velbevik.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.http.HttpResult;
import com.velbevik.types.BrowserMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;

/**
 * This class is responsible for launching guides. It opens guides based on the input being a guide id, favorties/
 * travelogue ids or a request to view a pdf.
 */
public final class GuideLauncher {

	/**
	 *
	 * @param voyageId the voyage id
	 * @param activity the activity
	 */
	public static void openGuide(int voyageId,
			final Context activity) {
		// Guides open in GUIDE browser mode and always with the refresh flag set.
		openGuideOfType(voyageId, activity, BrowserMode.GUIDE);
	}
	
	private static void openGuideOfType(int voyageId, final Context activity,
			BrowserMode browserModeValue) {
		Navigator navigator = Navigator.getInstance();
		navigator.startBrowserList(activity, true, browserModeValue, voyageId, -1);
	}

	/**
	 *
	 * @param activity the activity
	 */
	public static void openFavorites(final Context activity) {
		// 900001 is the id of the favorites list
		openGuideOfType(900001, activity, BrowserMode.FAVORITE_LIST);
	}

	/**
	 *
	 * @param voyageId the voyage id
	 * @param context the context
	 * @param refreshTraveloque the refresh traveloque
	 * @param possibleFiltersNum the possible filters num
	 */
	public static void openGuideWith(int voyageId,
			final Context context, boolean refreshTraveloque, BrowserMode possibleFiltersNum) {
		Navigator navigator = Navigator.getInstance();
		navigator.startBrowserList(context, refreshTraveloque, possibleFiltersNum, voyageId, -1);
	}

	/**
	 * Downloads the pdf content and opens it.
	 * @param activity the activity
	 * @param url the url
	 */
	@SuppressWarnings("unchecked")
	public static boolean openPdf(final AbstractMtripActivity activity, final String url) {
		
		(new AsyncTask() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			protected Object doInBackground(Object[] params) {
				// Runs off the main thread. The result is either null or an HttpResult whose body
				// is the local file path.
				return downloadPdf();
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void onPostExecute(Object result) {
				// The result is null when downloadPdf threw, for example on a URL without any "/".
				HttpResult<String> httpResult = (HttpResult<String>) result;
				super.onPostExecute(httpResult);
				// The download can finish after the activity has closed, so no UI work is done in
				// that case.
				if (activity != null && !activity.isFinishing()) {
					activity.hideLoading(95);
					if (httpResult != null && httpResult.isSuccess()
							&& !StringUtils.isBlank(httpResult.body)) {
						try {
							// The body is the local path from downloadPdf. A success status means
							// the file exists or was just written.
							File localPDFfile = new File(httpResult.body);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri pdfFileinUri = Uri.fromFile(localPDFfile);
							intent.setDataAndType(pdfFileinUri, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							activity.startActivity(intent);
							
						} catch (ActivityNotFoundException e) {
							// No installed app handles PDFs, so the original URL is opened
							// instead.
							Navigator navigator = Navigator.getInstance();
							navigator.openUri(url, activity);
						}
					} else {
						// The download failed or gave no path, so the remote URL is opened
						// directly.
						Navigator navigator = Navigator.getInstance();
						navigator.openUri(url, activity);
					}
				}
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (activity != null && !activity.isFinishing()) {
					activity.showLoading(95);
				}
			}
			
			/**
			 * Download the pdf.
			 * @return file
			 */
			private HttpResult<String> downloadPdf() {		
				HttpResult<String> result = null;
				try {
					result = new HttpResult<String>();
					String fileName = url.substring(url.lastIndexOf("/"));
					String pdfPath = StoragePaths.getInstance(activity.getApplicationContext()).getPdfDir();
					String fullPdfPath = pdfPath + "/" + fileName;
					result.body = fullPdfPath;
					// A file already saved under the same name is reused without downloading
					// again.
					if (!new File(fullPdfPath).exists()) {
						if (AppUtils.writeStream(AppUtils.openHttpStream(url), fullPdfPath)) {
							result.statusCode = 200;							
						} else {
							result.statusCode = -500;
						}					 
					} else {
						result.statusCode = 200;
					}					
					
				} catch (Exception e) {
					result = null;
				}
				return result;
			}
	}).execute();
		// This always returns true straight away; the outcome is handled in onPostExecute.
		return true;	
	}
}
