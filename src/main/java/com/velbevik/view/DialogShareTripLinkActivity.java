/*
 * A small dialog for sharing the user's dashboard by mail, by a Facebook post or by opening the
 * user's page. Share key 303 links publishOnFacebook to queueShare, which finishes the dialog
 * after the parent call. The content root and back both just close it.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.share.TripSharer;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class DialogShareTripLinkActivity extends AbstractFacebookActivity {

    @Override
    protected final void initServices(final Bundle aSavedInstanceState) {
        super.initServices(aSavedInstanceState);
        setContentView(R.layout.dialog_share_trip_link_activity);
        findViewById(R.id.shareByMailBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                trackEvent("UserPage", "Share", "Email");
                TripSharer.shareDashboard(DialogShareTripLinkActivity.this, getTripDao());
            }
        });
        findViewById(R.id.shareByFacebookBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                publishOnFacebook(303);
            }
        });
        final String userPageUrl = MtripUtils.buildUserUrl(getApplicationContext());
        if (!StringUtils.isEmpty(userPageUrl)) {
            findViewById(R.id.visitPageBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Navigator.getInstance();
                    Navigator.openUri("http://" + userPageUrl, DialogShareTripLinkActivity.this);
                    finish();
                }
            });
        } else {
            findViewById(R.id.visitPageBtn).setVisibility(View.GONE);
        }
        // A tap on the content root behaves like back and closes the dialog.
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
            // Matches the key passed to publishOnFacebook above; other keys leave the dialog open.
            case 303:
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
