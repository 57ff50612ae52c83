/*
 * Turns the agency's stored phone text into a tel: URI and opens the dialer with ACTION_DIAL.
 * ACTION_DIAL shows the number without placing the call.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevik.model.Agency;

/**
 * Dials the agency phone number. Any text in parentheses is removed, from the first "(" to the
 * last ")". Spaces are removed too. For example, "+33 (0)1 23" becomes "+33123".
 */
final class AgencyPhoneClickListener implements View.OnClickListener {
    final GuideYourAgencyActivity activity;
    final Agency agency;

    AgencyPhoneClickListener(GuideYourAgencyActivity guideyouragencyactivity, Agency agency) {
        activity = guideyouragencyactivity;
        this.agency = agency;
    }

    @Override
    public final void onClick(View view){
            try {
            	String phone = this.agency.phone;
            	// A null phone does nothing.
            	if(phone != null){
            		int start = phone.indexOf("(");
            		int end = phone.lastIndexOf(")");
            		// Text is cut only when both brackets are present, so a number without
            		// parentheses keeps everything except its spaces. If the last ")" comes before
            		// the first "(", subSequence throws and the catch leaves the dialer closed.
            		if(start != -1 && end != -1){
            			// The result here is thrown away, and the line has no effect.
            			phone.subSequence(start, end);
            			// replace removes every occurrence of the bracketed span, not only the
            			// first one.
            			phone = phone.replace(phone.subSequence(start, end+1), "");
            		}
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replace(" ", "")));
                    activity.startActivity(intent);
            	}
            } catch (Exception ex) {

            }
    }
}
