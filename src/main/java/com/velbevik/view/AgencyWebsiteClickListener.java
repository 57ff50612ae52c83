/*
 * Opens the agency website through Navigator.openUri when the stored address is non-empty. Any
 * exception, including one from a null agency, is dropped by the empty catch.
 */
package com.velbevik.view;

import android.net.Uri;
import android.view.View;

import com.velbevik.model.Agency;

final class AgencyWebsiteClickListener implements View.OnClickListener {
    final GuideYourAgencyActivity activity;
    final Agency agency;

    AgencyWebsiteClickListener(GuideYourAgencyActivity guideyouragencyactivity, Agency agency) {
        activity = guideyouragencyactivity;
        this.agency = agency;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Uri.parse gives back a URI for any string that is not null, so in practice this
            // check only needs a non-empty string.
            if(agency.website != null && agency.website.length() > 0 && Uri.parse(agency.website) != null){
            	com.velbevik.Navigator.openUri(agency.website, activity);
            }
        } catch (Exception ex) {

        }
    }
}
