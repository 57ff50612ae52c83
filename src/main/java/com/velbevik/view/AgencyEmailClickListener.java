/*
 * Opens a mail composer addressed to the agency, using an ACTION_SENDTO intent with a mailto URI
 * built from the stored address.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevik.model.Agency;

final class AgencyEmailClickListener implements View.OnClickListener {
    final GuideYourAgencyActivity activity;
    final Agency agency;

    AgencyEmailClickListener(GuideYourAgencyActivity guideyouragencyactivity, Agency agency) {
        activity = guideyouragencyactivity;
        this.agency = agency;
    }

    @Override
    public final void onClick(View view) {
        try {
            // A null or empty address sends no intent at all. A null agency throws here and ends
            // in the empty catch.
            if(agency.email != null && agency.email.length() > 0){
                // The address follows "mailto: " with a space. Any failure to start the mail app
                // is ignored.
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto: "+ agency.email)));
            }
        } catch (Exception ex) {

        }
    }
}
