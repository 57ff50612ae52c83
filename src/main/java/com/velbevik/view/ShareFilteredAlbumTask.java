/*
 * Shares album pictures like the plain album share, but only for file names that the settings DAO
 * reports as existing, with bitmaps read through that DAO. onPreExecute sends handler message 93
 * when a network is available. doInBackground builds a multi-attachment send intent by inserting
 * each readable bitmap as a MediaStore JPEG captioned from the trip data. onPostExecute logs the
 * share, starts the intent if one was built and sends message 93 as a delayed message.
 */
package com.velbevik.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Html;

import com.velbevik.data.StoragePaths;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Background task for processing a filtered album and sharing the resulting
 * pictures
 * 
 */
public final class ShareFilteredAlbumTask extends AsyncTask<Object, Object, Object> {
	private final AbstractMtripActivity activity;

	public ShareFilteredAlbumTask(final AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return buildShareIntent(params);
	}

	@Override
	protected final void onPostExecute(final Object intentObject) {
		final Intent emailIntent = (Intent) intentObject;
		// When the activity is finishing, no tracking, no chooser and no delayed message happen.
		if (activity.isFinishing()) {
			return;
		}
		activity.trackEvent("Picture", "Share", "Email");
		if (emailIntent != null) { // start the builtin share
									// intent
			activity.startActivity(emailIntent);
		}
		activity.sendDelayedMessage(93);
		super.onPostExecute(intentObject);
	}

	private Intent buildShareIntent(final Object... params) {
		Intent intent = null;
		try {
			// Expects params[0] to be an ArrayList of file names; with no params no intent is
			// built.
			if (params == null || params != null && params.length <= 0) {
				return null;
			}
			@SuppressWarnings("unchecked")
			final ArrayList<String> selectedPics = (ArrayList<String>) params[0];
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/html");
			final String tripTitle = activity.getTripDao().getGuideTitle(true);

			final String text = "<br/><br/> ";

			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text + MtripUtils.buildDownloadText(activity.tripDatabase)));
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip, tripTitle));
			// Overrides the text/html type set above.
			intent.setType("plain/text");
			Bitmap picture;
			final ArrayList<Uri> imageUris = new ArrayList<Uri>();
			activity.getSettingsDao();
			for (final String fileName : selectedPics) {

				// Names unknown to the settings DAO are skipped without trying to load a bitmap.
				if (activity.getSettingsDao().exists(fileName)) {
					picture = activity.settingsDao.getBitmap(fileName);

					if (picture != null) {
						try {

							final Context ctx = activity.getApplicationContext();
							final StoragePaths cc = StoragePaths.getInstance(ctx);
							String tripDirectory = cc.getSelectedDataDir(ctx);
							tripDirectory = tripDirectory + "/" + fileName;
							final String caption = activity.getTripDao().getPictureCaption(fileName);

							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, fileName);
							values.put(MediaStore.Images.Media.BUCKET_ID, "mTrip Album");
							values.put(MediaStore.Images.Media.DESCRIPTION, caption);
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
							final Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							final OutputStream outstream = activity.getContentResolver().openOutputStream(uri);
							// The picture is written as a quality-100 JPEG into the MediaStore row
							// just created for it.
							final boolean written = picture.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
							outstream.close();

							final File f = new File(tripDirectory);
							// The file in the selected data directory is removed only when the
							// write succeeded; the URI is kept regardless.
							if (written) {
								f.delete();
							}

							imageUris.add(uri);
						} catch (final IOException e) {
						}
					}
				}

			}
			// Empties the caller's list once the loop ends.
			selectedPics.clear();
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		} catch (final Exception ex) {
			// Any failure other than a per-picture IOException discards the whole intent.
			intent = null;
		}
		return intent;
	}

	@Override
	protected final void onPreExecute() {
		if (activity.isFinishing()) {
			return;
		}
		// Without a network this returns before message 93 is sent, but doInBackground still runs.
		if (!activity.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
			return;
		}
		activity.sendHandlerMessage(93);
		super.onPreExecute();
	}
}
