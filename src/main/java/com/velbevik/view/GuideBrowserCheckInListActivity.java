/*
 * Lists check-ins in a cursor-backed list and routes the user onward from them. The first visible
 * row is saved on pause unless handleBack has already cleared it and set skipSavePosition, so a
 * back press starts the next visit at the top. Tapping a row opens the journal note editor with
 * request code 249. Results for codes 114 and 249 funnel into one branch that may record a shared
 * POI id and then reopens the trip screen.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.velbevik.Navigator;

public class GuideBrowserCheckInListActivity extends AbstractGuideBrowserCheckInModeListActivity {

    @Override
    protected void onPause() {

        if (!skipSavePosition && listView != null) {

            // Position 0 is never written, so scrolling back to the top leaves any earlier stored
            // value in place.
            if (listView.getFirstVisiblePosition() > 0) {

                ListPositionStore.putInt(
                        getListPositionKey(),
                        listView.getFirstVisiblePosition()
                );
            }
        }

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 114:

                    if (data != null) {
                        // Example: code 114 with ACTION_DELETE reloads the list and then falls
                        // through; its action is not send_by_fbk, so the trip screen opens without
                        // touching the shared POI id.
                        if ("ACTION_DELETE".equalsIgnoreCase(data.getAction())) {

                            //View was deleted, reload list.
                            reloadList();
                        }
                        else if ("action_add_suggest".equalsIgnoreCase(data.getAction())) {

                            super.onActivityResult(
                                    requestCode,
                                    resultCode,
                                    data
                            );

                            // Returning here keeps action_add_suggest results away from the trip
                            // screen started below.
                            return;
                        }
                    }

                    // Falls through to the handling shared with 249.
                case 249:

                    if (data != null && "send_by_fbk".equalsIgnoreCase(data.getAction())) {

                        int poiId = data.getIntExtra("ID_POI_KEY", -1);

                        // -1 marks a missing extra; ids of 0 or less are ignored.
                        if (poiId > 0) {

                            settings.setSharedPoiId(poiId);
                        }
                    }

                    Navigator.getInstance().startTripActivity(this, true);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        else {
            super.onActivityResult(
                    requestCode,
                    resultCode,
                    data
            );
        }

    }

    @Override
    public final boolean hasOfflineMode() {
        return true;
    }

    @Override
    protected final void handleBack() {

        saveState();
        // Cleared before skipSavePosition is set, so the onPause that follows leaving stores
        // nothing.
        ListPositionStore.remove(getListPositionKey());
        skipSavePosition = true;

        if (searchOpen) {

            hideSearch(true);

        } else {
            Navigator.getInstance().startTripActivity(this, true);
        }

    }

    @Override
    public final void loadSettings() {

        // Written before super.loadSettings runs; the key comes from getSubtitle, which names the
        // map check-in activity rather than this class.
        ListPositionStore.putBoolean(getSubtitle(), false);

        super.loadSettings();
    }

    @Override
    final CursorAdapter createAdapter() {
        return new GuideBrowserCheckInListAdapter(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        CheckInRowHolder holder =
                (CheckInRowHolder) view.getTag();

        // Request code 249 routes the editor's result to the shared branch in onActivityResult;
        // the row position comes from the CheckInRowHolder stored as the clicked view's tag.
        Navigator.getInstance().startJournalEditNote(
                this,
                false,
                249,
                holder.position,
                true,
                -1,
                -1L,
                false
        );
    }

    @Override
    public final String getSubtitle() {
        return "KY_MAP_MODE_" + GuideBrowserMapCheckInActivity.class.getName();
    }

    @Override
    final void onAddPoiClicked(View view) {

        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Navigator.getInstance().startCheckInMap(
                        GuideBrowserCheckInListActivity.this
                );
            }
        });
    }
}
