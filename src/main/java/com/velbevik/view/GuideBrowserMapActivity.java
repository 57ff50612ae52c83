/*
 * Shows points of interest on a map and adapts its behaviour to a BrowserMode taken from
 * AppSession, with GUIDE used when the session holds none. The mode is read in initServices and
 * read again on each checkMapDataAvailable. It is then used to build the preference keys, to pick
 * the BrowserAction stored before a POI detail page opens, and to decide what adding or removing a
 * POI does to the trip in tripDatabase. onDestroy clears the mode, so the key getters and mode
 * switches only work between initialization and destruction.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiCursor;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.types.DayPeriod;
import com.velbevik.model.PointOfInterest;
import com.velbevik.session.AppSession;
import com.velbevik.state.BrowserState;
import com.velbevik.util.AppConfig;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GuideBrowserMapActivity extends AbstractGuideBrowserMapActivity {
  /**
   * Null before initServices runs, when initServices is skipped because the activity is finishing,
   * and after onDestroy; the switches and key getters dereference it and would throw a
   * NullPointerException then.
   */
  private BrowserMode browserMode;

  @Override
  protected final void initServices(Bundle savedInstanceState) {
    super.initServices(savedInstanceState);
    // When the base class has already started finishing, the mode is left unset.
    if (!isFinishing()) {
      browserMode = AppSession.getInstance().browserMode;
      if (browserMode == null) {
        this.browserMode = BrowserMode.GUIDE;
      }
    }
  }

  @Override
  protected void onResume() {
    try {
      // Only GUIDE and FAVORITE_LIST record their mode name as the current mode; any exception
      // from this step is swallowed so that resuming goes on.
      switch (browserMode) {
      case GUIDE:
        settings.setCurrentMode(browserMode.toString());
        break;

      case FAVORITE_LIST:
        settings.setCurrentMode(browserMode.toString());
        break;

      default:
        break;
      }
    } catch (Exception e) {
      // ignored
    }

    // GUIDE and FAVORITE_LIST also store "is_browser_open" as true before the base resume; every
    // branch calls super.onResume exactly once.
    switch (browserMode) {
    case GUIDE:
    case FAVORITE_LIST:
      switch (browserMode) {
      case GUIDE:
      case FAVORITE_LIST:
        settings.putBoolean("is_browser_open", true);
        super.onResume();
        break;

      default:
        super.onResume();
        break;
      }
      break;

    default:
      super.onResume();
      break;
    }

  }

  @Override
  public final Class getActivityClass() {
    // The list screen paired with this map; its class name is also part of several preference keys
    // below.
    return GuideBrowserListActivity.class;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {

      // Only request 114 is acted on here; super.onActivityResult still runs afterwards for every
      // result, handled or not.
      switch (requestCode) {
      case 114:
        if (data != null) {
          // A result intent without an action matches neither case.
          if ("ACTION_DELETE".equalsIgnoreCase(data.getAction())) {
            // A deletion reloads in any mode, while an add-suggest result reloads only in GUIDE
            // mode.
            reloadCursor();
          } else if ("action_add_suggest".equalsIgnoreCase(data.getAction())) {
            switch (browserMode) {
            case GUIDE:
              reloadCursor();
              break;

            default:
              break;
            }
          }
        }
        break;

      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onPhotoSelected(int position, String path) {
    super.onPhotoSelected(position, path);
    // Only position 45 starts a trip screen: the genius flow in ACCOMODATION_GENIUS mode,
    // otherwise the trip built from tripDatabase.
    if (position == 45) {

      switch (browserMode) {
      case ACCOMODATION_GENIUS:
        Navigator.getInstance().startTripGenius(this, true, -1);
        break;

      default:
        Navigator.getInstance().startTripFromDao(this, tripDatabase);
        break;
      }
    }
  }

  @Override
  protected final boolean checkMapDataAvailable() {
    // The mode is read again on every check, so a mode set in the session while this activity
    // lives takes effect here, with the same GUIDE fallback.
    this.browserMode = AppSession.getInstance().browserMode;
    if (browserMode == null) {
      this.browserMode = BrowserMode.GUIDE;
    }

    return super.checkMapDataAvailable();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.browserMode = null;
  }

  @Override
  public final String getCurrentSubjectKey() {
    // Each key embeds the mode name and the app name, so the modes and apps never share a stored
    // value; in GUIDE mode, for example, getMessageKey gives "messGUIDE_" followed by the app
    // name.
    return "KY_CURRENT_SUBJECT_" + browserMode.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  public final String getMessageKey() {
    return "mess" + browserMode.toString() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  public final String getStartDateKey() {
    // The date, pref and category keys also include optionPrefix and categoryId, so each category
    // in each mode keeps its own values.
    return optionPrefix + "_startdate_" + browserMode.toString() + "_" + categoryId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  public final String getEndDateKey() {
    return optionPrefix + "_enddate_" + browserMode.toString() + "_" + categoryId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  public final String getPrefKey() {
    return optionPrefix  + "_" + browserMode.toString() + "_" + categoryId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  public final String getCurrentCategoryKey() {
    return "current_category_key_" + browserMode.toString() + "_" + categoryId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  public final String getCategory() {
    return "id_poi_key_of_br_" + browserMode.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  public final String getPositionKey() {
    return "CURRENT_POSITION_POI_" + browserMode.toString() + "_" + GuideBrowserListActivity.class.getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
  }

  @Override
  final void onListButtonClicked() {
    // Opens the list with this field's mode, whereas handleBack reads the mode from AppSession.
    Navigator.getInstance().startBrowserList(GuideBrowserMapActivity.this, true, this.browserMode, categoryId, -1);
  }

  @Override
  protected final void onCustomClick(View v) {
    // The view tag -111 carries the MapItem; a negative id opens nothing.
    final MapItem mapItem = (MapItem) v.getTag(-111);
    if (mapItem.id >= 0) {
      setPoiPosition(mapItem.id);
    }
  }

  @Override
  public final void onAddRemoveChanged(AddRemoveButtonTextView addRemoveButton, int poiId, boolean added) {

    // In ACCOMODATION mode the POI is applied to all days before the trip screen opens;
    // ACCOMODATION_GENIUS does the same and then goes to the genius flow; other modes not listed
    // do nothing.
    switch (browserMode) {

    case ACCOMODATION:
      addRemoveButton.setAdded(true);
      tripDatabase.processAllDays(poiId, this);
      Navigator.getInstance().startTripFromDao(this, tripDatabase);
      break;

    case ACCOMODATION_GENIUS:
      tripDatabase.processAllDays(poiId, this);
      Navigator.getInstance().startTripGenius(this, true, -1);
      break;

    case ADD_TO_MY_TRIP:
    case ADD_TO_MY_TRIP_FROM_FAVORITE:

      // The button is first shown as added; the branches below may then change it.
      addRemoveButton.setAdded(true);

      if (added) {
        // Only acts when both a day and a period are chosen; with visitDay or visitPeriod
        // negative, nothing happens beyond the button state.
        if (visitDay >= 0 && visitPeriod >= 0) {
          // A POI already in this day and period is removed, which makes this branch a toggle.
          if (tripDatabase.isInTrip(poiId, visitDay, visitPeriod, tripSettings.tripId)) {
            if (tripDatabase.removeVisit(poiId, visitDay, visitPeriod, true, true, tripSettings.tripId, true, this)) {
              addRemoveButton.setAdded(true);
            }
            restartCursorLoader(true, poiId);
          } else {
              final PointOfInterest poi = new PointOfInterest(poiId);
              final Date currentDate = Calendar.getInstance().getTime();
              // The opening check uses the current time and the chosen period; a closed POI and
              // its button are kept in pendingPoiId and addRemoveButton before the confirmation
              // dialog is shown.
              if (poi.isOpenAtTime(currentDate, tripDatabase, DayPeriod.fromValue(visitPeriod))) {
                if (tripDatabase.reorderVisits(poiId, visitDay, visitPeriod, tripSettings.tripId, this)) {
                  addRemoveButton.setAdded(false);
                }
                restartCursorLoader(true, poiId);
              } else {
                pendingPoiId = poiId;
                this.addRemoveButton = addRemoveButton;

                // Ask whether to add the POI although it seems closed
                Navigator.getInstance().showConfirmDialog(this, getString(R.string.Add_to_the_trip),
                    getString(R.string.Cancel),
                    getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                    R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
              }
          }
        }
      } else {
        // Unlike the branch above, this one doesn't check that visitDay and visitPeriod are set,
        // and it checks opening with isOpenOn and no period.
        final PointOfInterest poi = new PointOfInterest(poiId);
        final Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
        if (poi.isOpenOn(currentDate, tripDatabase)) {
          if (tripDatabase.reorderVisits(poiId, visitDay, visitPeriod, tripSettings.tripId, this)) {
            addRemoveButton.setAdded(false);
          }
          restartCursorLoader(true, poiId);
        } else {
          pendingPoiId = poiId;
          this.addRemoveButton = addRemoveButton;

          // Ask whether to add the POI although it seems closed
          Navigator.getInstance().showConfirmDialog(this, getString(R.string.Add_to_the_trip),
              getString(R.string.Cancel),
              getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
              R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
        }
      }
      break;

    default:
      break;
    }
  }

  @Override
  public final GuideQuery getDataSource() {
    // A new data source is built from lastLocation at each call.
    return new NearbyPoiCursor(lastLocation);
  }

  @Override
  protected final void setPoiPosition(final int position) {
    // Stores the action that matches the mode in BrowserState and then opens the HTML detail page;
    // a mode not listed keeps the previous action but still opens the page.
    switch (browserMode) {
    case GUIDE:
      Navigator.getInstance();
      BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER;
      break;

    case FAVORITE_LIST:
      Navigator.getInstance();
      BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_FAVORITE;
      break;

    case ADD_TO_MY_TRIP:
      Navigator.getInstance();
      BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP;
      break;

    case ADD_TO_MY_TRIP_FROM_FAVORITE:
      Navigator.getInstance();
      BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
      break;

    case ACCOMODATION:
      Navigator.getInstance();
      BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_ACCO;
      break;

    case ACCOMODATION_GENIUS:
      // The genius mode treats position as the POI to apply to all days and returns before the
      // detail page would open.
      tripDatabase.processAllDays(position, this);
      Navigator.getInstance().startTripGenius(this, true, -1);
      return;

    default:
      break;
    }

    Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiBrowserActivity.class);
  }

  @Override
  protected final void handleBack() {
    Navigator.getInstance().startBrowserList(this, true, AppSession.getInstance().browserMode, categoryId, -1);
  }
}
