package com.velbevik.view;

import android.content.Context;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.Stop;
import com.quito.guide.R;

/**
 * The info button opens the current stop's notes in a web view. Relative links resolve against the
 * active data dir "/files". With no current stop, the notes are null.
 */
final class AgencyInfoClickListener implements View.OnClickListener {
    final GuideYourAgencyActivity activity;

    AgencyInfoClickListener(GuideYourAgencyActivity guideyouragencyactivity) {
        activity = guideyouragencyactivity;
    }

    @Override
    public final void onClick(View view) {
        String notes;
        // The description is loaded inside the click handler, so this database read runs on the
        // main thread.
        Stop stop = activity.mainDatabase.loadDescription();
        if(stop != null)
            notes = stop.notes;
        else
            notes = null;
        Context context;
        String baseUrl;
        boolean isFile;
        context = activity.getApplicationContext();
        baseUrl = (new StringBuilder("file://")).append(StoragePaths.getInstance(context).getActiveDataDir(context)).append("/files").toString();
        isFile = false;

        Navigator.getInstance().startWebView(activity, notes, activity.getString(R.string.About), baseUrl, isFile);
    }
}
