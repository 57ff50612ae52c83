/*
 * Builds the list of entries for the more panel and shows them in a sticky-header recycler list
 * through MorePanelAdapter. The list starts with an entry that has empty text, then adds entries
 * whose presence depends on the data: a metro map only when its image file exists, a currency
 * converter only when the guide's currency and the preferred currency differ, help only when
 * category articles exist, and other destinations only for an mtrip package. Sync, settings and
 * about are always added. Any row can use getPlaceInfo for its localized description and
 * trackItemView to set a flag named by its type.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.data.StoragePaths;
import com.velbevik.model.Entity;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.Stop;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.quito.guide.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that lists the entries of the more panel.
 */
public class MorePanelFragment extends AbstractTripFragment {
   private StickyListHeadersRecyclerGridView listView;
   private ArrayList<Entity> items;

   final Stop getPlaceInfo(int entityId) {
      return getPrimaryDao().getLocalizedDescription(entityId);
   }

   final void trackItemView(Entity item) {
      // Only types 6, 22 and 1 set a flag; any other type does nothing.
      if (item.type == 6) {
         applyFlag("Others/About", true);
      } else if (item.type == 22) {
         applyFlag("Others/Help", true);
      } else if (item.type == 1) {
         applyFlag("Others/GeneralInfos", true);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.more_panel_list_fragment, container, false);
      listView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.moreListView);
      listView.setHasFixedSize(true);
      listView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));


      // One density-independent pixel converted to pixels, used as the gap between rows.
      final int spacing = MtripUtils.toPixels(1, getResources().getDisplayMetrics());

      // spacing between each item.
      listView.addItemDecoration(new RecyclerView.ItemDecoration() {
         @Override
         public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            outRect.left = 0;
            outRect.right = 0;

            int position = parent.getChildAdapterPosition(view);

            int itemCount = 0;
            // itemCount is 0, so only the row at adapter position 0 also gets top spacing, and the
            // list opens with the same gap as between rows.
            if (position == itemCount)
               outRect.top = spacing;
         }
      });

      Context appContext = getActivity().getApplicationContext();
      items = new ArrayList<Entity>();

      // An entry with empty name and icon text that always stays first in the list.
      items.add(new Entity(-107, "", ""));


      boolean hasMetroMap = false;
      try {

         String metromap = getPrimaryDao().getTransportMapFileName();

         // A null or empty file name means there is no metro map entry.
         if (metromap == null || metromap.length() <= 0) {
            hasMetroMap = false;
         } else {
            // The map is looked for at the current guide's graphics directory + "/graphics/" +
            // file name.
            String fPath = StoragePaths.getInstance(appContext).getGraphicsDirOfCurrent(appContext) + "/graphics/" + metromap;
            File f = new File(fPath);
            if (f.exists()) {
               hasMetroMap = true;
            }
         }

      } catch (Exception ex) {
         // failed;
      }

      if (hasMetroMap) {
         items.add(new Entity(-3, getString(R.string.Metro_Map), " Ø "));
      }
      NamedPlace c = getPrimaryDao().getCurrency();
      NamedPlace cPref = AppPreferences.getCurrency(getPrimaryDao());

      // If either currency is null, no converter entry is added.
      if (c != null && cPref != null && !cPref.equals(c)) {
         items.add(new Entity(-5, getString(R.string.Currency_Converter), " \uE600 "));
      }
      items.add(new Entity(-106, getString(R.string.Update_Content___Sync), " N "));
      items.add(new Entity(-100, getString(R.string.Settings), " 1 "));

      // add the help info to this page
      if (getPrimaryDao().hasCategoryArticles()) {
         items.add(new Entity(22, getString(R.string.Help), " q "));
      }

      if (getPrimaryDao().isMtripPackage()) {
         items.add(new Entity(409, getString(R.string.Other_destinations), " u "));
      }

      items.add(new Entity(6, getString(R.string.About), " t "));




      isConnected();

      listView.setAdapter(new MorePanelAdapter(this, items));
      return view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Clears and drops the entry list and the list view reference once the fragment is
      // destroyed.
      items.clear();
      items = null;
      listView = null;
   }


}
