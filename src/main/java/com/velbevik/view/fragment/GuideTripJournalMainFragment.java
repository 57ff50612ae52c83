/*
 * Shows the trip journal as a swipe-to-delete list fed by a cursor loader, and wires the buttons
 * for adding photos, notes and check-ins. The loader queries the journal DAO and hands the cursor
 * to onLoadFinished, which wraps it in a HiddenRowCursor and switches between the empty view and
 * the entry view. A swipe first only hides the row in that wrapper; the real delete runs when the
 * undo is discarded, and either path ends in reloadEntries, which restarts the loader. A long
 * press turns on selection mode, and the next tap or clearSelection turns it off; both reset
 * selectedId and refresh the adapter.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.adapter.HiddenRowCursor;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import de.timroes.android.listview.EnhancedListView;
import de.timroes.android.listview.OnDismissCallback;
import de.timroes.android.listview.Undoable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GuideTripJournalMainFragment extends AbstractTripFragment
      implements LoaderManager.LoaderCallbacks<Cursor> {

   /**
    * Built in onCreateView from a localized pattern resource and set to null in onDestroy.
    */
   SimpleDateFormat dateFormat;

   private EnhancedListView journalList;
   JournalRowAdapter journalAdapter;

   /**
    * Set to -1 whenever the selection is cleared, and always changed together with
    * inSelectionMode.
    */
   long selectedId; // the entity id selected.

   boolean inSelectionMode;

   private ViewGroup entryContainer, emptyContainer;


   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      // Guarded by isFinishing so that views are not touched while the activity is closing.
      final Cursor cursor = data;
      AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
      if (!activity.isFinishing()) {
         if (journalAdapter != null) {
            if (cursor == null) {
               journalAdapter.swapCursor(null);
            } else {
               // Wrapping the cursor lets a swiped row be hidden by position without changing the
               // data until the delete is committed.
               journalAdapter.swapCursor(new HiddenRowCursor(cursor));
            }
            // The host activity must implement EditModeListener; it receives true only while at
            // least one entry is shown.
            if (journalAdapter != null && journalAdapter.getCount() > 0) {
               emptyContainer.setVisibility(View.GONE);
               entryContainer.setVisibility(View.VISIBLE);
               ((EditModeListener) getActivity()).onEditModeChanged(true);
            } else {
               emptyContainer.setVisibility(View.VISIBLE);
               entryContainer.setVisibility(View.GONE);
               ((EditModeListener) getActivity()).onEditModeChanged(false);
            }
         }
      }
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.guide_trip_journal_main_activity_fragment, container, false);

      view.findViewById(R.id.headerIV);
      dateFormat = new SimpleDateFormat(getString(R.string.MMM_d_yyyy));

      // we manually set the empty view and journal entry view visibility
      emptyContainer = (ViewGroup) view.findViewById(R.id.noJournalEntryLL);
      entryContainer = (ViewGroup) view.findViewById(R.id.journalEntryLL);
      // Both containers start INVISIBLE, so neither shows until the first load decides which one
      // applies.
      emptyContainer.setVisibility(View.INVISIBLE);
      entryContainer.setVisibility(View.INVISIBLE);

      journalList = (EnhancedListView) view.findViewById(R.id.tripJournalLV);
      MtripUtils.configureSwipeList(journalList, new OnDismissCallback() {
         @Override
         public Undoable onDismiss(View viewHolder, int position) {
            // The id comes from the row's view holder, not from the adapter position, so it still
            // points at the right entry after rows are hidden.
            final int placeId = ((JournalRowViewHolder) viewHolder.getTag()).tripId;

            ((HiddenRowCursor) journalAdapter.getCursor()).hideRow(position);

            // before actually performs deletion, just mark it as invisible items.
            journalAdapter.notifyDataSetChanged();

            // The Undoable holds the swiped entry's id; the delete is only run when discard is
            // called.
            return new Undoable(placeId) {
               @Override
               public void discard() {
                  super.discard();
                  try {
                     // delete the journal entry on the background.
                     getTertiaryDao().deleteJournal(getItemId());

                     // After a delete, the selection is cleared and the list reloaded only while
                     // the activity still exists.
                     if (!isActivityGone()) {
                        selectedId = -1;
                        inSelectionMode = false;
                        reloadEntries();
                     }
                  } catch (Exception e) {
                  }

               }

               @Override
               public void undo() {
                  // A reload gives a fresh cursor with no hidden rows, so the swiped entry shows
                  // again.
                  reloadEntries();
               }
            };
         }
      }, true);


      journalAdapter = new JournalRowAdapter(this);
      journalList.setAdapter(journalAdapter);


      journalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // While in selection mode, a tap only leaves that mode and does not open the entry.
            if (inSelectionMode) {
               inSelectionMode = false;
               selectedId = -1;
               journalAdapter.notifyDataSetChanged();
            } else {
               AppPreferences.getInstance(getActivity().getApplicationContext()).putBoolean("PREF_IS_NEW_JOURNAL", false);
               // The tapped entry is stored as the DAO's selected journal before the journal view
               // is started.
               JournalRowViewHolder holder = ((JournalRowViewHolder) view.getTag());
               ((AbstractMtripActivity) getActivity()).getJournalDao().selectJournal(holder.tripId);

               Navigator.getInstance().startTripJournalView(getActivity(), true);
            }
         }
      });

      journalList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
         @Override
         public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            inSelectionMode = true;
            selectedId = id;
            journalAdapter.notifyDataSetChanged();
            // Returning true consumes the long press, so the item click listener is not also
            // called for it.
            return true;
         }
      });

      ((AbstractMtripActivity) getActivity()).getJournalDao();
      // Loader id 0 is also used by restartLoader and destroyLoader, so all three must use the
      // same id.
      getLoaderManager().initLoader(0, null, this);


      // The take-picture button is hidden on devices without a camera, so it never gets a
      // listener.
      if (!MtripUtils.hasCamera(getActivity().getApplicationContext())) {
         view.findViewById(R.id.takePictureBtn).setVisibility(View.GONE);
      } else {
         view.findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Navigator.getInstance();
               Navigator.takePhoto((Activity) getActivity());
            }
         });
      }

      view.findViewById(R.id.importPictureBtn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            //find a photo from gallery.
            Navigator.getInstance();
            Navigator.pickImage(getActivity());
         }
      });

      view.findViewById(R.id.writeANoteBtn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Navigator.getInstance().startJournalEdit(getActivity(), -1, -1);
         }
      });
      view.findViewById(R.id.checkInBtn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            SubjectListFragment.newInstance().show(getActivity().getSupportFragmentManager(), SubjectListFragment.class.toString());
         }
      });

      // Stores the current time in milliseconds each time this view is created.
      AppPreferences.getInstance(getActivity().getApplicationContext()).putLong("KY_T_J_D", (new Date()).getTime());

      return view;
   }

   public final void reloadEntries() {
      if (!isActivityGone()) {
         // restartLoader discards the old load and runs the journal query again, so deletions and
         // new entries show up.
         getLoaderManager().restartLoader(0, null, this);
      }
   }

   @Override
   public void onResume() {
      // Reloads on each resume, so entries added in other screens appear when the user returns.
      reloadEntries();
      super.onResume();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Destroying the loader first stops any more onLoadFinished calls into views that are about
      // to be released.
      getLoaderManager().destroyLoader(0);

      dateFormat = null;


      if (journalList != null) {
         journalList.setAdapter(null);
         journalList = null;
      }

      if (journalAdapter != null) {
         journalAdapter = null;
      }


      if (emptyContainer != null) {
         emptyContainer.removeAllViews();
         emptyContainer = null;
      }

      if (entryContainer != null) {
         entryContainer.removeAllViews();

         entryContainer = null;
      }
   }


   /** The journal list, whose scroll position the adapter resets. */
   final ListView getListState() {
      return journalList;
   }

   // created lazily and reused
   private ImageLoader itemMenu;

   protected final ImageLoader getItemMenu() {
      // The ImageLoader is created on first use, with its placeholder invisible, and the same
      // instance is returned on every later call.
      if (itemMenu == null) {
         itemMenu = new ImageLoader();
         itemMenu.setPlaceholderVisibility(View.INVISIBLE);
      }
      return itemMenu;
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      return new CursorLoaderBase(getActivity()) {
         @Override
         public Cursor loadInBackground() {
            // The journal query runs on the loader's background thread; getActivity is read when
            // the load runs.
            return loadCursor();
         }

         @Override
         public Cursor loadCursor() {
            return ((AbstractMtripActivity) getActivity()).getJournalDao().getJournalsCursor();
         }
      };
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
      // Releases the adapter's cursor so it no longer refers to the cursor the loader is closing.
      journalAdapter.swapCursor(null);
   }


   public final void clearSelection() {
      if (inSelectionMode && journalAdapter != null) {
         inSelectionMode = false;
         selectedId = -1;
         journalAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public void onStop() {
      if (journalList != null) {
         // Commits any pending swipe deletion before the fragment stops, so a hidden row is
         // deleted instead of being left hidden.
         journalList.discardUndo();
      }
      super.onStop();
   }
}
