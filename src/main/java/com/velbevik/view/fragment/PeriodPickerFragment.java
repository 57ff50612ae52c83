/*
 * Shows a dialog list of date periods, loads them with loader 0 in the background, and hands the
 * chosen period to the PeriodHost activity before closing. Rows come from a sort-key cursor for
 * the current subject. The row with id 8 expands into an optional trip-dates entry plus nine
 * consecutive calendar months, each carrying its own start and end. The host's current period type
 * and date range decide which rows start checked. onCreateView must run first, since it sets the
 * list view and colors and starts the loader whose result replaces the adapter.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevik.enums.DateMode;
import com.velbevik.model.Trip;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class PeriodPickerFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
   /**
    * Rebuilt on every finished load and cleared in onLoaderReset.
    */
   private ArrayAdapter<PeriodItem> adapter;
   /**
    * Both colors are read from resources in onCreateView and stay 0 until then.
    */
   int activeColor;
   int inactiveColor;
   private ListView listView;
   /**
    * Created lazily by getMonthFormat and dropped in onDestroy.
    */
   private SimpleDateFormat monthFormat;

   public PeriodPickerFragment() {
   }

   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent();
      intent.putExtra("facebook-session", (int) id);
      // The adapter's row id, not the position, selects the DateMode sent to the host. Plain
      // database rows carry null dates, so only month and trip rows send a real start and end.
      PeriodItem item = adapter.getItem(position);
      item.visible = !item.visible;
      ((PeriodHost)getActivity()).onPeriodSelected(DateMode.fromValue((int)id), item.startDate, item.endDate);
      
      // The flipped flag is never redrawn, because the dialog closes right away.
      dismiss();
   }

   public final Loader<ArrayList<PeriodItem>> onCreateLoader(int id, Bundle args) {
      return new AsyncTaskLoader(getActivity()) {
          public final Object loadInBackground() {
             return loadPeriods();
          }

          protected final void onStartLoading() {
             super.onStartLoading();
             // No result is cached, so every start queries again.
             forceLoad();
          }

          private ArrayList<PeriodItem> loadPeriods() {
            ArrayList<PeriodItem> periods = new ArrayList();
            Cursor cursor = null;
            try {
                PeriodHost activeHost = (PeriodHost) getActivity();
                // Read once before the loop and compared with each row id to mark the active rows.
                DateMode selectedMode = activeHost.getPeriodType();
                try {
                   // Without arguments this throws, and the outer catch then returns an empty
                   // list.
                   cursor = getPrimaryDao().getSortKeyCursor(getArguments().getInt("KY_CURRENT_SUBJECT"));
                    while (cursor != null && cursor.moveToNext()) {
                        // Column 0 holds the range id and column 1 the label.
                        int rangeId = cursor.getInt(0);
                        if (rangeId != 8) {
                            // Rows with an id of 0 or below are dropped.
                            if (rangeId > 0) {
                                boolean isActive;
                                if (rangeId == selectedMode.value) {
                                   isActive = true;
                                } else {
                                   isActive = false;
                                }
                                // Database rows get an empty name and null dates.
                                periods.add(new PeriodItem("", cursor.getString(1), rangeId, isActive, null, null));
                            }
                        } else {
                            Trip trip = ((AbstractMtripActivity) getActivity()).getTripDao().getCurrentTrip();
                            // The trip row is added only when the trip has a date range; its
                            // bounds come from the trip's millisecond values.
                            if (trip.hasDateRange()) {
                                boolean isTripActive;
                               if (DateMode.TRIP_DATES.value == selectedMode.value) {
                                  isTripActive = true;
                               } else {
                                  isTripActive = false;
                               }
                               Date startDate=new   Date(trip.getStartMillis());
                               Date endDate=new Date(trip.getEndMillis());
                                periods.add(new PeriodItem("", cursor.getString(1), DateMode.TRIP_DATES.value, isTripActive,startDate,endDate));
                            }
                            // The first month starts now and ends at the last millisecond of this
                            // month: at 15 March 10:20 it spans 15 March 10:20 to 31 March
                            // 23:59:59.999.
                            Calendar calendar = Calendar.getInstance();
                            Date currentDate = calendar.getTime();
                            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            Date currentDateEnd = calendar.getTime();
                            // Month stepping starts again from the current moment.
                            calendar.setTime(currentDate);
                            Date rangeStart = activeHost.getStartDate();
                            Date rangeEnd = activeHost.getEndDate();
                            // Runs for i = 1 to 9, which gives nine months including the current
                            // one.
                            for (int i = 1; i < 10; i++) {
                                String label = getMonthFormat().format(currentDate);
                                boolean active = false;
                                // A month is active only in DATES mode and only when its whole
                                // span lies inside the host's range. For a range of 1 April to 30
                                // April 23:59:59.999, only the April row qualifies, because the
                                // March row starts on 15 March, before the range begins.
                                if (DateMode.DATES.value == selectedMode.value
                                      && rangeStart != null
                                      && rangeEnd != null
                                      && currentDate.compareTo(rangeStart) >= 0
                                      && currentDate.compareTo(rangeEnd) <= 0
                                      && currentDateEnd.compareTo(rangeEnd) <= 0
                                      && currentDateEnd.compareTo(rangeStart) >= 0) {
                                   active = true;
                                }
                                periods.add(new PeriodItem("", label, DateMode.DATES.value, active,currentDate,currentDateEnd));
                                // Adding a month before setting day 1 cannot skip a month: 31
                                // January plus one month clamps to the end of February, then day 1
                                // gives 1 February 00:00.
                                calendar.add(Calendar.MONTH, 1);
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
                                calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
                                calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
                                currentDate = calendar.getTime();
                                // The maximum day makes later months end on their last day, like
                                // the first month.
                                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                                currentDateEnd = calendar.getTime();
                            }
                        }
                    }
                   
                } finally {
                    // The cursor is closed even when the loop throws; the outer catch then returns
                    // the rows collected so far.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
            }
            return periods;
        }
       };
   }

   /**
    * A result that arrives after the list view or the activity is gone is dropped.
    */
   public final void onLoadFinished(Loader loader, Object data) {
      ArrayList<PeriodItem> periods = (ArrayList)data;
      if (listView != null && !isActivityGone()) {
          adapter = new CheckableItemAdapter(this, periods, getActivity().getApplicationContext());
          listView.setAdapter(adapter);
       }
   }

   public final void onLoaderReset(Loader loader) {
      if (listView != null && !isActivityGone()) {
          listView.setAdapter(null);
          adapter = null;
       }
   }

   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.list_view_v3, container);
      activeColor = getResources().getColor(R.color.TGDarkGreyColor);
      inactiveColor = getResources().getColor(R.color.ultraLightGreyColor);
      listView = (ListView)view.findViewById(R.id.listView);
      listView.setOnItemClickListener(this);
      // initLoader reuses loader 0 if it already exists and delivers its result again.
      getLoaderManager().initLoader(0, null, this);
      return view;
   }

   /**
    * Built on first use, possibly on the loader thread, and needs an attached activity. If the
    * localized pattern string is rejected with IllegalArgumentException, the fixed "MMM yyyy"
    * pattern is used instead.
    */
   public final SimpleDateFormat getMonthFormat() {
       if (monthFormat == null) {
           Context context = getActivity().getApplicationContext();
           try {
               monthFormat = new SimpleDateFormat(getString(R.string.MMM_yyyy), AppPreferences.getLocale(context));
           } catch (IllegalArgumentException e) {
               monthFormat = new SimpleDateFormat("MMM yyyy", AppPreferences.getLocale(context));
           }
       }
       return monthFormat;
   }
   
   public final void onDestroy() {
      super.onDestroy();
      // Dropping the cached format and loader 0 releases both with the fragment.
      monthFormat = null;
      getLoaderManager().destroyLoader(0);
   }
}
