/*
 * Holds one more-panel menu row and turns a tap on it into navigation. The constructor looks up
 * the icon, title and secondary text views and makes the holder the row's click listener;
 * MorePanelAdapter fills those views when it binds the row. On a tap, onClick reads the entity at
 * the holder's current position and dispatches on its type code or its class, mostly to Navigator
 * screens. Type -102 is handed to InventoryQueryTask instead. The branches are tested in order and
 * the first match wins, with help as the fallback.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.Entity;
import com.velbevik.model.Kind;
import com.velbevik.model.Stop;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

final class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView iconView;
    public final TextView titleView;

    /**
     * The adapter writes to this view only for rows of view type 1, the update row.
     */
    public TextView shareView;

    final MorePanelAdapter adapter;



    public MenuItemViewHolder(final MorePanelAdapter adapter, final View root) {
        super(root);

        this.adapter = adapter;

        // Every menu row gets the same background, whichever layout the adapter inflated.
        root.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);

        iconView = (TextView) root.findViewById(R.id.itemIconIV);
        titleView = (TextView) root.findViewById(R.id.itemTitleTV);
        shareView = (TextView) root.findViewById(R.id.itemToBeShareTV);

        // The whole row is the click target. onClick reads the position at tap time, so a recycled
        // holder resolves to the entity it currently shows.
        root.setOnClickListener(this);
    }



    @Override
    public void onClick(final View view) {
        // getAdapterPosition() gives the holder's position; an entity that is null there makes the type read below
        // throw.
        final Entity item = adapter.getItem(getAdapterPosition());
        final int type = item.type;

        if (type == -1015) {
            Navigator.getInstance().startMtripLogin(adapter.fragment.getActivity(), 44);
        } else if (type == -102) {
            // The purchase check starts only when a network is available. Otherwise the
            // not-connected message is passed to the activity and nothing else happens.
            if ((((AbstractMtripActivity) adapter.fragment.getActivity()).checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet))) {
                (new InventoryQueryTask(this)).execute();
            }
        } else if (type == -1012) {
            Navigator.getInstance().startTripJournal(adapter.fragment.getActivity(), adapter.fragment.getPrimaryDao());
        } else if (type == 1) {
            Navigator.getInstance().startSearchArticles(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.More_info), "1", true, -1);
        } else if (type == -100) {
            Navigator.getInstance().startMoreSettings(adapter.fragment.getActivity());
        } else if (type == -106) {
            Navigator.getInstance().startUpdateSync(adapter.fragment.getActivity(), false);
        } else if (type == 409) {
            // Type 409 looks up the article id of category 24 and loads its place info. A missing
            // place leaves the description null and the entity's name unchanged.
            final Stop stop_item = adapter.fragment.getPlaceInfo(adapter.fragment.getPrimaryDao().findCategoryArticleId(24));

            String description = (stop_item != null) ? stop_item.notes : null;

            // This changes the entity object held in the adapter's list itself, not a copy.
            if (stop_item != null && stop_item.address != null) item.name = stop_item.address;

            // Any exception while rewriting the description or starting the screen is swallowed,
            // so the tap then has no visible effect.
            try {
                final String rewrittenDescription = MtripUtils.replaceDownloadButtons(description, adapter.fragment.getActivity().getApplicationContext());

                description = rewrittenDescription;
                Navigator.getInstance().startOtherDestinations(adapter.fragment.getActivity(), description, item.name);
            } catch (final Exception exc) {
            }
        } else if (item instanceof Kind) {
            // This test comes before the -2, -3, -5 and 6 checks, so a Kind entity lands here even
            // with one of those types. The entity id is used both as the place id and as the
            // article id below.
            final Stop stop = adapter.fragment.getPlaceInfo(item.id);
            String description = (stop != null) ? stop.notes : null;

            if (stop != null && stop.address != null) item.name = stop.address;

            // Builds a slash-separated path of guide title, category base name and article title,
            // for example "Guide/Sights/Museum", and passes it with false.
            adapter.fragment.applyFlag(adapter.fragment.getPrimaryDao().getGuideTitle(false) + "/" + adapter.fragment.getPrimaryDao().getArticleCategoryBaseName(adapter.fragment.getPrimaryDao().getArticleCategoryId(item.id)) + "/" + adapter.fragment.getPrimaryDao().getArticleTitle(item
                    .id), false);

            Navigator.getInstance().startWebView(adapter.fragment.getActivity(), description, item.name, "file://" + StoragePaths.getInstance(adapter.fragment.getActivity().getApplicationContext()).getGraphicsDirOfCurrent(adapter
                    .fragment.getActivity().getApplicationContext()), false);
        } else if (type == -100) {
            item.enabled = !item.enabled;
            adapter.fragment.settings.putBoolean("IS_SETTINGS_EXTENDED", item.enabled);
            adapter.notifyDataSetChanged();
        } else if (type == -2) {
            Navigator.getInstance().startMoreSearchPoi((Activity) adapter.fragment.getActivity());
        } else if (type == -3) {
            Navigator.getInstance().startSubway((Activity) adapter.fragment.getActivity(), adapter.fragment.getPrimaryDao().getTransportMapFileName());
        } else if (type == -5) {
            Navigator.getInstance().startCurrencyConverter(adapter.fragment.getActivity());
        } else if (type == 6) {
            // The view is tracked before the description is loaded and the screen opens.
            adapter.fragment.trackItemView(item);

            final Stop stop = adapter.fragment.getPrimaryDao().loadDescription();
            String description = (stop != null) ? stop.notes : null;

            Navigator.getInstance().startAboutWebView(adapter.fragment.getActivity(), description, adapter.fragment.getString(R.string.About), "file://" + StoragePaths.getInstance(adapter.fragment.getActivity()
                    .getApplicationContext()).getActiveDataDir(adapter.fragment.getActivity().getApplicationContext()) + "/files");
        } else {
            // Any type not matched above, such as 0 or an unknown code, opens the help panel.
            Navigator.getInstance().startMorePanelHelp(adapter.fragment.getActivity());
        }
    }
}
