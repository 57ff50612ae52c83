/*
 * Shows a dialog list of subjects that the user ticks to filter what the host activity displays,
 * and shares the selection through FilterHost. Loader 0 reads subject rows in the background and
 * marks each one visible when show-all is on or its name is already selected. In show-all mode the
 * loader also fills the host's list with every name. Tapping a row switches show-all off and adds
 * or removes that name, while the display-all button clears the list, flips show-all and reloads.
 */
package com.velbevik.view.fragment;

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

import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.util.ArrayList;

public class CheckInFilterFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
   /**
    * Replaced on each finished load and cleared on reset, so it is null before the first result
    * arrives.
    */
   private ArrayAdapter<SubjectItem> adapter;
   private ListView listView;
   /**
    * True means every subject counts as shown; onCreateView replaces it with the host's value.
    */
   boolean showAll;
   /**
    * Read by CheckInOptionsAdapter.getView for row text; both are set in onCreateView before the
    * loader starts.
    */
   int textColorChecked;
   int textColorUnchecked;

   public CheckInFilterFragment() {
      showAll = true;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Any single tap leaves show-all mode. The name is removed first and added back only when it
      // is now visible, so it appears at most once: with [A, B], tapping visible B gives [A], and
      // tapping hidden C gives [A, C].
      showAll = false;
      SubjectItem item = adapter.getItem(position);
      item.visible = !item.visible;
      ArrayList<String> filters = ((FilterHost)getActivity()).getSelectedSubjects();
      filters.remove(item.subjectName);
      if (item.visible) {
         filters.add(item.subjectName);
      }
      if (adapter != null) {
          adapter.notifyDataSetChanged();
      }
      ((FilterHost)getActivity()).setShowAll(showAll);
   }

   public Loader<ArrayList<SubjectItem>> onCreateLoader(int loaderId, Bundle args) {
      return new AsyncTaskLoader(getActivity()) {
          public final Object loadInBackground() {
             return loadItems();
          }

          protected final void onStartLoading() {
             super.onStartLoading();
             // No result is cached here, so each start queries the database again.
             forceLoad();
          }
          
          
          
          // In show-all mode every loaded subject not yet in the host's list is appended to it.
          // Errors give a partial or
          // empty list.
          private ArrayList<SubjectItem> loadItems() {
             ArrayList<SubjectItem> list = new ArrayList();
             Cursor cursor = null;
             try {
                // Column 0 holds the subject name, 1 the display text and 2 the count; the
                // KY_CURRENT_SUBJECT argument must be set.
                cursor = ((AbstractMtripActivity)getActivity()).getTripDao().getCategoriesCursor(getArguments().getInt("KY_CURRENT_SUBJECT"));
                ArrayList<String> filters = ((FilterHost)getActivity()).getSelectedSubjects();
                while (cursor != null && cursor.moveToNext()) {
                    String subject = cursor.getString(0);
                    if (showAll && !filters.contains(subject)) {
                       filters.add(subject);
                    }
                    SubjectItem item = new SubjectItem(subject, cursor.getString(1), cursor.getInt(2), showAll || filters.contains(subject));
                    // SubjectItem.equals compares only counts, so of two rows with the same count
                    // only the first is kept.
                    if (!list.contains(item)) {
                       list.add(item);
                    }
                 }
            }
            catch(Exception e){
            	
            }
             finally {
                if (cursor != null) {
                    cursor.close();
                }
             }
             
             return list;
          }
       };
   }

   public void onLoadFinished(Loader loader, Object data) {
      ArrayList<SubjectItem> subjects = (ArrayList)data;
      if (listView != null && !isActivityGone()) {
          adapter = new CheckInOptionsAdapter(this, subjects, getActivity().getApplicationContext());
          listView.setAdapter(adapter);
       }
   }

   public void onLoaderReset(Loader loader) {
      if (listView != null && !isActivityGone()) {
          listView.setAdapter(null);
          adapter = null;
       }
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.guide_browser_check_in_mode_options_dialog, container);
      textColorChecked = getResources().getColor(R.color.TGDarkGreyColor);
      textColorUnchecked = getResources().getColor(R.color.ultraLightGreyColor);
      listView = (ListView)view.findViewById(R.id.listView);
      listView.setOnItemClickListener(this);
      showAll = ((FilterHost)getActivity()).isShowAll();
      view.findViewById(R.id.displayAllBtn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
               FilterHost host = (FilterHost)getActivity();
               // Because the list is cleared first, a switch to show-all is refilled with every
               // name by the reload, while a switch off leaves every row unticked.
               host.getSelectedSubjects().clear();
               showAll = !showAll;
               host.setShowAll(showAll);
               getLoaderManager().restartLoader(0, null, CheckInFilterFragment.this);
            }
         });
      getLoaderManager().initLoader(0, null, this);
      return view;
   }

   public void onDestroy() {
      super.onDestroy();
      // Drops loader 0 along with the fragment.
      getLoaderManager().destroyLoader(0);
   }
}
