package com.velbevik.enums;

import com.quito.guide.R;

/**
 * Part of a place that a user suggests to correct. {@code code} is the string resource holding
 * the ZSUGGESTPOICORRECTION column that the suggestion is saved in.
 */
public enum ChangeType {
    CONTACT_INFOS(R.string.ZCONTACTINFOS),
    OPENING_HOURS(R.string.ZOPENINGHOURS),
    PRICING_INFOS(R.string.ZPRICINGINFOS),
    TRANSPORT_INFOS(R.string.ZTRANSPORTINFOS);

    /**
     * This is a resource id, not the column name; getString(code) gives the name.
     */
    public final int code;

    ChangeType(int code) {
        this.code = code;
    }
}
