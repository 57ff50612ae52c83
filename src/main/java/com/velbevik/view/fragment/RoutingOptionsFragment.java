/*
 * Shows a dialog listing the trip's subjects, each with a flag for showing it on the map, plus a
 * favorites switch. onCreateView wires the list and switch and starts loader 0, which reads
 * subject rows in the background; onLoadFinished wraps them in a SectionListAdapter. A row tap
 * flips the flag, saves it and calls the host's onLoadStart; the switch saves SHOW_FAVORITE and
 * calls onLoadEnd. The host must be an AbstractMtripActivity and a DataLoadListener, since it is
 * cast to both.
 */
package com.velbevik.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.util.AppConstants;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.OnFavoriteChangedListener;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.ArrayList;

public final class RoutingOptionsFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private ListView listView;
    private SectionListAdapter adapter;
    SwitchButton favoriteSwitch;

    /**
     * Does nothing while no adapter exists, that is before the first load finishes or after the
     * view is gone.
     */
    public final void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long itemId) {
        boolean visible = false;
        if (!this.adapter.getItem(position).visible) {
            visible = true;
        }
        this.adapter.getItem(position).visible = visible;
        this.refreshAdapter();
        // Persists the flag under the row id the adapter reports, then notifies the host through
        // onLoadStart.
        this.getPrimaryDao().setShowOnMap((int) itemId, visible);
        ((DataLoadListener) this.getActivity()).onLoadStart();
    }

    public final Loader<ArrayList<OsmEntry>> onCreateLoader(final int id, final Bundle bundle) {
        return new AsyncTaskLoader(this.getActivity()) {
            // Builds one OsmEntry per subject row. A row that throws is skipped and reading goes
            // on; a failure around the cursor itself returns what was collected so far, and a null
            // cursor gives an empty list. The cursor is closed in finally.
            private ArrayList<OsmEntry> loadEntries() {
                final ArrayList<OsmEntry> entries = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = ((AbstractMtripActivity) getActivity()).getTripDao().getSubjectsForList();
                    while (cursor != null) {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        try {
                            String mainColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                            String iconColor = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
                            String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                            OsmPoi poi;
                            try {
                                poi = new OsmPoi();
                                if (StringUtils.isEmpty(symbol)) {
                                    // An empty symbol is replaced with AppConstants.SPECIAL_CHAR
                                    // so no entry carries an empty symbol.
                                    symbol = AppConstants.SPECIAL_CHAR;
                                }
                                poi.symbol = symbol;
                                poi.subjectTranslation = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                                poi.idMtrip = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                                try {
                                    // A missing or malformed color string makes parseColor throw;
                                    // the throw is swallowed and the field keeps whatever OsmPoi
                                    // starts it with, so the entry is still added.
                                    poi.mainColor = Color.parseColor(mainColor);
                                } catch (Exception ex) {
                                }
                                try {
                                    poi.iconColor = Color.parseColor(iconColor);
                                } catch (Exception ex) {
                                }
                                // Only the stored value 1 counts as shown; any other value gives
                                // false.
                                boolean showOnMap = cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1;
                                entries.add(new OsmEntry(showOnMap, poi, (byte) 0));
                            } catch (Exception ex) {

                            }
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return entries;
            }

            @Override
            public final Object loadInBackground() {
                return this.loadEntries();
            }

            // AsyncTaskLoader does not load by itself, so forceLoad here starts the background
            // read each time the loader is started, with no cached result kept.
            protected final void onStartLoading() {
                super.onStartLoading();
                this.forceLoad();
            }
        };
    }

    /**
     * Builds the adapter only while the list view exists and the activity is still there; the
     * field is assigned in the same statement so onItemClick and refreshAdapter use it.
     */
    public final void onLoadFinished(final Loader loader, final Object data) {
        ArrayList<OsmEntry> entries = (ArrayList<OsmEntry>) data;
        if (this.listView != null && !this.isActivityGone()) {
            this.listView.setAdapter(this.adapter = new SectionListAdapter(this, entries, this.getActivity().getApplicationContext()));
        }
    }

    public final void onLoaderReset(final Loader loader) {
        if (this.listView != null && !this.isActivityGone()) {
            this.listView.setAdapter(null);
            this.adapter = null;
        }
    }

    /**
     * Releases view references; loader callbacks test listView for null, so a late result after
     * this is ignored.
     */
    public final void onDestroyView() {
        super.onDestroyView();
        this.favoriteSwitch = null;
        this.adapter = null;
        this.listView = null;
    }

    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.map_view_activity_routing_options, viewGroup);
        (this.listView = (ListView) inflate.findViewById(R.id.listView)).setOnItemClickListener(this);
        (this.favoriteSwitch = (SwitchButton) inflate.findViewById(R.id.favoriteSB)).setChecked(AppPreferences.getInstance(this.getActivity().getApplicationContext()).getBoolean("SHOW_FAVORITE", false));
        this.favoriteSwitch.setOnCheckListener(new OnFavoriteChangedListener() {
            @Override
            public final void onFavoriteChanged(final int id, final boolean checked) {
                AppPreferences.getInstance(getActivity().getApplicationContext()).putBoolean("SHOW_FAVORITE", checked);
                ((DataLoadListener) getActivity()).onLoadEnd(checked);
                refreshAdapter();
            }
        });
        // initLoader reuses loader 0 if it already exists, so recreating the view attaches these
        // callbacks to it instead of starting a second loader.
        this.getLoaderManager().initLoader(0, null, this);
        return inflate;
    }
}
