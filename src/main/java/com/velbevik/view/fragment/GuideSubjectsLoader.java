/*
 * Loader that builds the subject list in memory. It creates a MatrixCursor with eight named
 * columns, has the DAO's buildGuideScreen fill it, and returns the result from loadInBackground.
 * These column names are the ones GuideSubjectAdapter.resolveColumns looks up.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.view.loader.CursorLoaderBase;

/**
 * Builds the guide subject rows in memory; column names must match what GuideSubjectAdapter reads.
 */
final class GuideSubjectsLoader extends CursorLoaderBase {
	final GuideActivityFragment fragment;

	GuideSubjectsLoader(GuideActivityFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Object loadInBackground() {
		return loadCursor();
	}

	@Override
	public final Cursor loadCursor() {
		MatrixCursor matrixcursor = null;
		try {
			MatrixCursor matrixcursor1 = new MatrixCursor(new String[] { "_id", "SUBJECT_1", "subject_bkg_1",
					"SUBJECT_ID_MTRIP_1", "SUBJECT_ICON_COLOR1", "SUBJECT_SYMBOLE", "SUBJECT_TYPE",
					"ARTICLE_CATGORY_MTRIP" });
			// Rows go into the cursor passed in. If buildGuideScreen throws after adding some
			// rows, the partly filled cursor is discarded and null is returned.
			fragment.getPrimaryDao().buildGuideScreen(matrixcursor1, true);
			matrixcursor = matrixcursor1;
		} catch (Exception exception) {
			// Any build failure yields a null cursor, which onLoadFinished passes to the adapter
			// unchanged.
			matrixcursor = null;
		}
		return matrixcursor;
	}
}
