/*
 * A small dialog for sharing the current itinerary by mail, by a Facebook post or by opening its
 * web page. The share key 315 ties publishOnFacebook to queueShare, which closes the dialog once
 * the parent has handled that key. A tap on the content root, like back, only finishes the dialog.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.share.TripSharer;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class DialogShareItineraryLinkActivity extends AbstractFacebookActivity {

    @Override
    protected final void initServices(final Bundle aSavedInstanceState) {
        super.initServices(aSavedInstanceState);
        setContentView(R.layout.dialog_share_trip_link_activity);
        findViewById(R.id.shareByMailBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                trackEvent("UserPage", "Share", "Itinerary");
                TripSharer.shareItinerary(DialogShareItineraryLinkActivity.this, getTripDao());
            }
        });
        findViewById(R.id.shareByFacebookBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The same key is matched in queueShare below.
                publishOnFacebook(315);
            }
        });

        // When the itinerary URL is empty the visit button is hidden with GONE, so it takes no
        // space in the layout.
        final String url = MtripUtils.buildItineraryUrl(getTripDao());
        if (!StringUtils.isEmpty(url)) {
            findViewById(R.id.visitPageBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                        Navigator.getInstance();
                        Navigator.openUri("http://" + url, DialogShareItineraryLinkActivity.this);
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.visitPageBtn).setVisibility(View.GONE);
        }
        // A tap anywhere on the content root closes the dialog through handleBack.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                handleBack();
            };
        });
    }

    @Override
    protected final void queueShare(final int aKey) {
        super.queueShare(aKey);
        switch (aKey) {
            // Only the key given to publishOnFacebook closes the dialog; any other key leaves it
            // open after the parent call.
            case 315:
                try {
                    finish();
                }
                catch (final Exception aE) {
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected final void handleBack() {
        finish();
    }

}
