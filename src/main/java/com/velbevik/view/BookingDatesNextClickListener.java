/*
 * Checks the arrival and departure days chosen in a TowDateFragment. When a network is present, it
 * opens the booking web view with both days appended to the booking link in yyyy-MM-dd form. The
 * fragment supplies the times in milliseconds. The activity supplies the toast, the network prompt
 * and the context passed to Navigator.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class BookingDatesNextClickListener
        implements android.view.View.OnClickListener {
	 final GuideBookingDateActivity activity;
	 final TowDateFragment fragment;
	 final String link;

    BookingDatesNextClickListener(GuideBookingDateActivity guidebookingdateactivity, TowDateFragment towdatefragment, String bookingLink) {
        super();
        activity = guidebookingdateactivity;
        fragment = towdatefragment;
        link = bookingLink;
    }

    /**
     * Checks the date range, then adds the dates to the booking link.
     */
    @Override
    public final void onClick(View view) {
        // SimpleDateFormat and Calendar.getInstance both use the device's default time zone, so
        // the formatted days match the calendar days compared below.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        long arrivalTime = fragment.getArrivalTime();
        long departureTime = fragment.getDepartureTime();
        Calendar arrivalDay = Calendar.getInstance();
        arrivalDay.setTimeInMillis(arrivalTime);
        // Both times are set to 01:01:01 so only the calendar days are compared. The same day for
        // both dates passes.
        arrivalDay.set(Calendar.HOUR_OF_DAY, 1);
        arrivalDay.set(Calendar.MINUTE, 1);
        arrivalDay.set(Calendar.SECOND, 1);
        Calendar departureDay = Calendar.getInstance();
        departureDay.setTimeInMillis(departureTime);
        departureDay.set(Calendar.HOUR_OF_DAY, 1);
        departureDay.set(Calendar.MINUTE, 1);
        departureDay.set(Calendar.SECOND, 1);
        // For example, an arrival at 23:00 and a departure at 08:00 on the same day both become
        // 01:01:01 of that day. after() returns false, and the booking continues even though the
        // raw arrival time is later.
        if (arrivalDay.after(departureDay)) {
            MtripUtils.showShortToast(activity, R.string.Your_departure_date_must_be_after_your_arrival_date);

        } else if (activity.checkNetworkOrPrompt(R.string.No_network_is_detected)) {
            // The link must already contain a query string, because the parameters are added with
            // "&", e.g. "...?id=5&checkin=2024-01-02&checkout=2024-01-05".
            String bookingUrl = (new StringBuilder()).append(link).append("&checkin=").append(simpledateformat.format(Long.valueOf(arrivalTime))).append("&checkout=").append(simpledateformat.format(Long.valueOf(departureTime))).toString();
            // The raw times are formatted, not the normalized calendars. Both give the same day
            // strings, because only the time of day was changed.
            Navigator.getInstance().startBookingWebView(-1, activity, "", bookingUrl);
        }
    }
}
