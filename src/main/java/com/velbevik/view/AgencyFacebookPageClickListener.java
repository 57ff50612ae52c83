/*
 * Opens the agency's Facebook page value through Navigator.openUri when that value is non-empty.
 * The checks are the same as those AgencyWebsiteClickListener applies to the website.
 */
package com.velbevik.view;

import android.net.Uri;
import android.view.View;

import com.velbevik.model.Agency;

final class AgencyFacebookPageClickListener implements View.OnClickListener {
    final GuideYourAgencyActivity activity;
    final Agency agency;

    AgencyFacebookPageClickListener(GuideYourAgencyActivity guideyouragencyactivity, Agency agency) {
        activity = guideyouragencyactivity;
        this.agency = agency;
    }

    @Override
    public final void onClick(View view) {
        // A null agency throws on the field read, and the empty catch absorbs it, so the click
        // does nothing.
        try {
            // The check is the same as for the website. The page is opened through openUrl, and
            // errors are ignored.
            if(agency.facebookPage != null && agency.facebookPage.length() > 0 && Uri.parse(agency.facebookPage) != null){
            	com.velbevik.Navigator.openUri(agency.facebookPage, activity);
            }
        } catch (Exception ex) {

        }
    }
}
