/*
 * Supplies MapViewRoutingActivity with turn instructions through the support loader framework.
 * Every start forces a background load that reads the facebook-session string from the bundle and
 * asks the activity's dataStore for its instructions.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.data.TurnInstruction;

import java.util.ArrayList;

/**
 * Loads turn instructions for the session ID given in the loader bundle.
 */
final class TurnInstructionsLoader extends AsyncTaskLoader {
	final MapViewRoutingActivity activity;
	/**
	 * Arguments given when the loader was created. May be null.
	 */
	final Bundle bundle;

	TurnInstructionsLoader(MapViewRoutingActivity activity, Context context, Bundle bundle) {
		super(context);
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public final Object loadInBackground() {
		return loadSessionPois();
	}

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		// AsyncTaskLoader does not load on start by itself, so a load is forced every time it
		// starts.
		forceLoad();
	}

	private ArrayList<TurnInstruction> loadSessionPois() {
		try {
			// Returns null when there is no bundle or the lookup fails, and the caller then clears
			// the gallery.
			if (bundle != null) {
				// A missing key gives a null id, and that null is passed on to getInstructions.
				String facebookSessionId = bundle.getString("facebook-session");
				return activity.dataStore.getInstructions(facebookSessionId);
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
