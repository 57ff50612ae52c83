/*
 * Shows check-in points of interest on a map, where both a marker tap and the add/remove button
 * open the journal note editor with request 249. Results for requests 114 and 249 lead to the trip
 * journal view, and a shared POI id is stored on the way. The loader fills the map with at most
 * 200 POIs, filtered by category, location and the texts stored under the message and category
 * keys.
 */
package com.velbevik.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiCursor;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.loader.CursorLoaderBase;

import java.util.ArrayList;

public class GuideBrowserMapCheckInActivity extends AbstractGuideBrowserMapActivity {

  @Override
  protected final void handleBack() {
    Navigator.getInstance().startCheckInList(this);
  }

  @Override
  public final Class getActivityClass() {
    return GuideBrowserCheckInListActivity.class;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {

      // A deletion reloads and then falls through to the 249 handling, as any other action does;
      // only add-suggest goes to super alone and returns.
      case 114:
        if (data != null) {
            if ("ACTION_DELETE".equalsIgnoreCase(data.getAction())) {
              reloadCursor();
            } else if ("action_add_suggest".equalsIgnoreCase(data.getAction())) {
              super.onActivityResult(requestCode, resultCode, data);
              return;
            }
        }
        // falls through

      case 249:
        // The shared POI id is stored only when positive, and the journal view opens for 249
        // results of any action.
        if (data != null && "send_by_fbk".equalsIgnoreCase(data.getAction())) {
          final int poiId = data.getIntExtra("ID_POI_KEY", -1);
          if (poiId > 0) {
            settings.setSharedPoiId(poiId);
          }
        }

        Navigator.getInstance().startTripJournalView(this, true);
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
      }

    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected final boolean checkMapDataAvailable() {
    // getSubtitle returns a preference key here; the flag under it is set to true on every check.
    settings.putBoolean(getSubtitle(), true);
    return super.checkMapDataAvailable();
  }

  @Override
  public final String getSubtitle() {
    return "KY_MAP_MODE_" + GuideBrowserMapCheckInActivity.class.getName();
  }

  @Override
  final void onListButtonClicked() {
    Navigator.getInstance().startCheckInList(this);
  }

  @Override
  protected final void onCustomClick(View v) {
    // The view tag -111 holds the MapItem; negative ids open no note.
    final MapItem mapItem = (MapItem) v.getTag(-111);
    if (mapItem.id >= 0) {
      Navigator.getInstance().startJournalEditNote(this, false, 249,
          mapItem.id, true, -1, -1L, false);
    }
  }

  @Override
  public final void onAddRemoveChanged(AddRemoveButtonTextView addRemoveButton, int poiId, boolean added) {
    Navigator.getInstance().startJournalEditNote(this, false, 249,
        poiId, true, -1, -1L, false);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
    return new CursorLoaderBase(this) {

      @Override
      public final Object loadInBackground() {
        return loadCursor();
      }

      @Override
      public final Cursor loadCursor() {
      Cursor c = null;
      try {
          // With no lastLocation the query gets no GeoPoint; at most 200 rows are requested.
          c = getTripDao().queryPoisWithLimit(categoryId, lastLocation != null ? new org.pellatec.track.GeoPoint(lastLocation) : null, settings.getString(getMessageKey(), ""), AppUtils.splitToList(settings.getString(getCurrentCategoryKey(), ""), (ArrayList) null), 200);
      } catch (Exception e) {
        // no cursor on failure
      } finally {
        // Runs in finally, so overlays are refreshed when args carries a true "facebook-session",
        // even if the query failed and c stays null.
        if (args != null && args.getBoolean("facebook-session")) {
          updateOverlayItems();
        }
      }
        return c;
      }
    };
  }


  @Override
  public final GuideQuery getDataSource() {
    return new NearbyPoiCursor(lastLocation);
  }

  @Override
  protected final void setPoiPosition(final int position) {
  }

}
