/*
 * Lists the help articles of category 22 and opens the one that is tapped in a web view. If there
 * is exactly one article, it is opened right away and the list gets no adapter; with none, the
 * list stays empty. With several, Kind entries that have no usable description are dropped and the
 * rest take their localized address as the title before MorePanelHelpAdapter shows them. A click
 * reads the entry's localized description again, sets a flag whose path is guide title, category
 * base name and article title, and opens the description with the graphics directory as the base
 * path.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.Entity;
import com.velbevik.model.Kind;
import com.velbevik.model.Stop;
import com.quito.guide.R;

import java.util.ArrayList;

/**
 * Fragment that lists the help articles.
 */
public class MorePanelHelpFragment extends AbstractTripFragment {
   private ListView listView;

   private ArrayList<Entity> items;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.more_panel_list_fragment_old, container, false);
      listView = (ListView) view.findViewById(R.id.moreListView);

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View itemView,
                                 int position, long id) {
            Entity e = (Entity) parent.getAdapter().getItem(position);

            // look for the info for this item.
            Stop c = getPlaceInfo(e.id);


            // The description's notes become the web page content; the name is replaced by the
            // address only when one exists.
            String desc = c != null ? c.notes : null;
            if (c != null && c.address != null) {
               e.name = c.address;
            }

            TripDao dao = getPrimaryDao();
            Context appContext = getActivity().getApplicationContext();

            {
               int cateId = dao.getArticleCategoryId(e.id);
               String ca = dao.getArticleCategoryBaseName(cateId);
               String t = dao.getArticleTitle(e.id);
               // The flag path has the form guide title/category base name/article title.
               applyFlag(dao.getGuideTitle(false) + "/" + ca + "/" + t, false);
            }

            {
               String realPath = "file://" + StoragePaths.getInstance(appContext).getGraphicsDirOfCurrent(appContext);
               Navigator.getInstance().startWebView(getActivity(), desc, e.name, realPath, false);
            }
         }
      });

      items = new ArrayList<Entity>();
      ArrayList<Entity> pages = getPrimaryDao().getArticlesByCategory(22);

      // With one article the web view opens at once; here the name is replaced whenever a
      // description exists, even if its address is null.
      if (pages.size() == 1) {
         Entity e = pages.get(0);
         Stop c = getPlaceInfo(e.id);
         String desc = c != null ? c.notes : null;
         if (c != null) {
            e.name = c.address;
         }
         Navigator.getInstance().startWebView(getActivity(), desc, e.name, "file://" + StoragePaths.getInstance(getActivity().getApplicationContext()).getGraphicsDirOfCurrent(getActivity().getApplicationContext()), false);
      } else if (pages.size() > 0) {
         // Entries to drop are gathered first and removed after the loop, because removing from
         // the list while iterating over it would throw ConcurrentModificationException.
         ArrayList<Entity> toRemove = new ArrayList<Entity>();
         for (Entity p : pages) {
            // Only Kind entries are checked; entries of other types are kept unchanged.
            if (p instanceof Kind) {

               String desc;

               Stop c = getPlaceInfo(p.id);
               desc = c != null ? c.notes : null;
               // A description that is null, empty or the literal text "null", in any letter case,
               // drops the entry.
               if (desc == null || desc.length() <= 0 || desc.equalsIgnoreCase("null")) {
                  toRemove.add(p);
               } else {
                  p.name = c.address;
               }
            }
         } // end for

         for (Entity r : toRemove) {
            pages.remove(r);
         }

         listView.setAdapter(new MorePanelHelpAdapter(this, pages));
      }

      return view;
   }

   final Stop getPlaceInfo(int entityId) {
      return getPrimaryDao().getLocalizedDescription(entityId);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      items.clear();
      items = null;
      listView = null;
   }


}
