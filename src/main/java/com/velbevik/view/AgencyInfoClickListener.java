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
        String s;
        Stop stop = activity.mainDatabase.loadDescription();
        if(stop != null)
            s = stop.notes;
        else
            s = null;
        Context context;
        String s1;
        boolean flag;
        context = activity.getApplicationContext();
        s1 = (new StringBuilder("file://")).append(StoragePaths.getInstance(context).getActiveDataDir(context)).append("/files").toString();
        flag = false;

        Navigator.getInstance().startWebView(activity, s, activity.getString(R.string.About), s1, flag);
    }
}
