/*
 * Shares selected album pictures as a multi-attachment send intent. onPreExecute sends handler
 * message 93 when a network is available, and doInBackground builds the intent. For each file name
 * it loads the bitmap, inserts a MediaStore image row titled with that name and captioned from the
 * trip data, writes the JPEG into it and collects the URI. onPostExecute logs the share event,
 * starts the intent if one was built and sends message 93 as a delayed message.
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
 * Background task for processing the selected album pictures and sharing
 * them
 * 
 */
public final class ShareAlbumTask extends AsyncTask<Object, Object, Object> {
	private final AbstractMtripActivity activity;

	public ShareAlbumTask(final AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return buildShareIntent(params);
	}

	@Override
	protected final void onPostExecute(final Object intentObject) {
		final Intent intent = (Intent) intentObject;
		// When the activity is finishing, no tracking, no chooser and no delayed message 93
		// happen.
		if (activity.isFinishing()) {
			return;
		}
		activity.trackEvent("Picture", "Share", "Email");
		if (intent != null) { // start the builtin share
								// intent
			activity.startActivity(intent);
		}
		activity.sendDelayedMessage(93);
		super.onPostExecute(intent);
	}

	@Override
	protected final void onPreExecute() {
		if (activity.isFinishing()) {
			return;
		}
		// Returning here only skips message 93; the background work still runs afterwards.
		if (!activity.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
			return;
		}
		activity.sendHandlerMessage(93);
		super.onPreExecute();
	}

	private Intent buildShareIntent(final Object... params) {
		Intent intent = null;
		try {
			// Expects params[0] to be an ArrayList of picture file names; with no params no intent
			// is built.
			if (params == null || params.length <= 0) {
				return null;
			}
			@SuppressWarnings("unchecked")
			final ArrayList<String> selectedPics = (ArrayList<String>) params[0];
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/html");
			final String tripTitle = activity.getTripDao().getGuideTitle(true);

			final String emailText = "<br/><br/> ";

			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText + MtripUtils.buildDownloadText(activity.tripDatabase)));
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip, tripTitle));
			// This later setType replaces the earlier text/html type on the same intent.
			intent.setType("plain/text");
			Bitmap source;
			final ArrayList<Uri> imageUris = new ArrayList<Uri>();
			activity.getSettingsDao();
			for (final String fileName : selectedPics) {

				// File names whose bitmap cannot be loaded are skipped and add no URI.
				source = activity.getJournalDao().getBitmap(fileName);

				if (source != null) {
					try {

						final Context appContext = activity.getApplicationContext();
						final StoragePaths contentCoordinator = StoragePaths.getInstance(appContext);
						String tripDirectory = contentCoordinator.getSelectedDataDir(appContext);
						tripDirectory = tripDirectory + "/" + fileName;
						final String caption = activity.getTripDao().getPictureCaption(fileName);

						final ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, fileName);
						values.put(MediaStore.Images.Media.BUCKET_ID, "mTrip Album");
						values.put(MediaStore.Images.Media.DESCRIPTION, caption);
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						final Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						final OutputStream outstream = activity.getContentResolver().openOutputStream(uri);
						// Quality 100 writes the JPEG at maximum quality into the newly inserted
						// MediaStore row.
						final boolean written = source.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
						outstream.close();

						final File f = new File(tripDirectory);
						// The file in the selected data directory is deleted only after a
						// successful write; its URI is added either way.
						if (written) {
							f.delete();
						}
						imageUris.add(uri);

					} catch (final IOException e) {
					}
				}

			}
			// Clears the caller's selection list after all pictures have been processed.
			selectedPics.clear();
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		} catch (final Exception ex) {
			// Any other failure yields no intent, so onPostExecute starts nothing but still sends
			// the delayed message.
			intent = null;
		}
		return intent;
	}
}
