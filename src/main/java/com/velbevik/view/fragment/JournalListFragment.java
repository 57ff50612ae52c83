/*
 * Lists one day's journal entries, loaded by TripJournalCursorTask into a TripJournalAdapter. The
 * day is passed in the "KY_d" argument. A long press marks a row and turns on edit mode, and the
 * next tap only turns it off again. Outside edit mode, a tap opens the detail screen or the photo
 * viewer for the row's type. A swipe hides the row in a HiddenRowCursor until the deletion is
 * undone or discarded. A discard deletes the entry, reloads the day, and when nothing is left it
 * moves to another screen.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.GuideTripJournalAlbumActivity;
import com.velbevik.view.adapter.HiddenRowCursor;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

import de.timroes.android.listview.EnhancedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class JournalListFragment extends ListFragment {

	protected AppPreferences settings;

	/**
	 * Id of the row chosen by a long press. It is -1 when no row is chosen.
	 */
	protected long selectedId;

	String language;

	boolean inEditMode;

	private JournalFragmentListener listener;
	long journalId;
	SimpleDateFormat dateFormat;

	/**
	 * The day is passed as an argument in the fragment's Bundle and becomes journalId in onCreate.
	 */
	public static JournalListFragment newInstance(final long dayMillis) {
		final JournalListFragment fragment = new JournalListFragment();
		final Bundle b = new Bundle();
		b.putLong("KY_d", dayMillis);
		fragment.setArguments(b);
		return fragment;
	}

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View fragmentView = inflater.inflate(R.layout.list_no_selector,
				container, false);
		return fragmentView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final TripJournalAdapter adapter = ((TripJournalAdapter) l
				.getAdapter());
		// While in edit mode, any tap only leaves edit mode and clears the selection. It opens
		// nothing.
		if (this.inEditMode) {
			this.inEditMode = false;
			this.selectedId = -1;
			adapter.notifyDataSetChanged();
		} else {
			// The view type picks the action: 2 and 3 open the general info screen for the row's
			// holder, and 1 opens the photo viewer.
			switch (adapter.getItemViewType(position)) {
			case 2:
				final ArticleViewHolder holder = (ArticleViewHolder) v.getTag();
				Navigator.getInstance().startGeneralInfo(this.getActivity(),
						holder.position, holder.viewId);
				break;
			case 1:
				if (this.inEditMode) {
					this.inEditMode = false;
					this.selectedId = -1;
					adapter.notifyDataSetChanged();
					return;
				}
				final PhotoViewHolder photoHolder = (PhotoViewHolder) v
						.getTag();
				final int index = photoHolder.position;
				final int photoCount = adapter.getCount();
				int[] photoIds;
				if (photoCount > 0) {
					// Collect the ids of all photo rows, then restore the cursor position.
					final Cursor c = adapter.getCursor();
					// Moves to -1 so that the scan starts before the first row.
					c.moveToPosition(-1);
					int px, px2;
					final List<Integer> photoIdList = new ArrayList<Integer>(
							photoCount);
					// Walks every row and keeps the id of each row whose type column is 1. For
					// example, types [3,1,1] give the ids of rows 1 and 2. The scan stops early if
					// a position cannot be reached.
					for (px2 = 0; px2 < photoCount; px2++) {
						if (c.moveToPosition(px2)) {
							px = c.getInt(adapter.typeColumn);
							switch (px) {
							case 1:
								photoIdList.add(c.getInt(adapter.idColumn));
								break;
							}
						} else {
							break;
						}
					}
					// Moves the cursor back to the tapped row, because the adapter shares this
					// cursor.
					c.moveToPosition(index);
					photoIds = AppUtils.toIntArray(photoIdList);
				} else {
					photoIds = null;
				}

				if (photoIds != null && photoIds.length > 0) {
					// Starts at index 0 of the collected ids, whichever photo row was tapped.
					Navigator.getInstance().startPhotoFullScreen(
							getActivity(),
							0,
							photoIds,
							photoHolder.viewId,
							GuideTripJournalAlbumActivity.class);
				}
				break;
			case 3:
				final PoiViewHolder placeHolder = (PoiViewHolder) v.getTag();
				Navigator.getInstance().startGeneralInfo(this.getActivity(),
						placeHolder.position, placeHolder.viewId);
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the listener fails here, as soon as the
			// fragment is attached.
			listener = (JournalFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.settings = AppPreferences.getInstance(getActivity()
				.getApplicationContext());
		this.getJournalDao();
		this.language = (AppPreferences.normalizeLanguage(AppPreferences
				.getLocale(getActivity().getApplicationContext())
				.getLanguage()));
		// Turns the edit flag on whenever the list is created. A discard that leaves the day empty
		// turns it off again.
		this.settings.putBoolean("is_edit_mode", true);
		// English gets a 12-hour clock and other languages a 24-hour clock, both formatted with
		// the locale of the settings.
		if ("en".equalsIgnoreCase(this.language)) {
			this.dateFormat = new SimpleDateFormat("hh':'mm", this.settings.locale);
		} else {
			this.dateFormat = new SimpleDateFormat("HH':'mm", this.settings.locale);
		}
		((AbstractFacebookActivity) getActivity()).getUiComponent()
				.clearCache();

		if(getArguments() != null){
			journalId = getArguments().getLong("KY_d");
		}
	}

	public TripDao getJournalDao() {
		return ((AbstractMtripActivity)getActivity()).getTripDao();
	}

	public ImageLoader getComponent() {
		return ((AbstractFacebookActivity) getActivity()).getUiComponent();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loads the cursor for the list in the background.
		new TripJournalCursorTask(this).execute();
		final ListView lv = getListView();
		// Returning true consumes the long press, so no normal click follows it.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				JournalListFragment.this.inEditMode = true;
				JournalListFragment.this.selectedId = id;
				((TripJournalAdapter) JournalListFragment.this.getListAdapter())
						.notifyDataSetChanged();
				return true;
			}
		});

		MtripUtils.configureSwipeList((EnhancedListView) lv,
				new de.timroes.android.listview.OnDismissCallback() {

					@Override
					public de.timroes.android.listview.Undoable onDismiss(View listView,
							int position) {
						// The rowKey stored on the swiped row's tag becomes the item id of the
						// Undoable. discard later deletes the entry with that id.
						final int rowKey = ((ListItemTag) listView.getTag()).rowKey;
						final TripJournalAdapter listAdapter = (TripJournalAdapter) JournalListFragment.this
								.getListAdapter();
						((HiddenRowCursor) listAdapter.getCursor())
								.hideRow(position);
						// Hiding the row keeps it in the cursor, so undo can bring it back by
						// requerying the day.
						listAdapter.notifyDataSetChanged();
						return new de.timroes.android.listview.Undoable(rowKey) {
							@Override
							public void discard() {
								super.discard();
								// Deletes the entry and ends edit mode before checking what
								// remains.
								JournalListFragment.this.getPlaceDao()
										.deleteEntry(this.getItemId());
								JournalListFragment.this.selectedId = -1;
								JournalListFragment.this.inEditMode = false;
								try{
								// When no entries remain, or the check throws, the edit flag is
								// turned off and the journal entry screen is opened instead of
								// refreshing the list.
								final boolean isEmpty = !JournalListFragment.this
										.getPlaceDao().hasEntries();
								if (isEmpty) {

									JournalListFragment.this.settings
											.putBoolean(
													"is_edit_mode",
													false);
									Navigator
											.getInstance()
											.startJournalEntry(
													JournalListFragment.this
															.getActivity(),
													true);
									return;
								}
								}catch(Exception e){
									JournalListFragment.this.settings
									.putBoolean(
											"is_edit_mode",
											false);
									Navigator
									.getInstance()
									.startJournalEntry(
											JournalListFragment.this
													.getActivity(),
											true);
									return;
								}
								try{
									Cursor cursor = JournalListFragment.this
											.getPlaceDao()
											.getEntriesForDay(
													journalId);
									// Swaps in a fresh cursor for the day when it still has rows.
									// Otherwise it closes the empty cursor and moves to the trip
									// journal view.
									if(cursor != null && cursor.getCount() > 0){
										listAdapter.swapCursor(new HiddenRowCursor(
												cursor));
									}else{
										if(cursor != null){
											cursor.close();
										}
										Navigator
										.getInstance()
										.startTripJournalView(
												JournalListFragment.this
														.getActivity(),
												true);
									}
								}catch(Exception e){
								}
							}

							@Override
							public void undo() {
								// Requeries the day, so the row hidden by the swipe shows again
								// because it was never deleted.
								listAdapter
										.swapCursor(new HiddenRowCursor(
												JournalListFragment.this
														.getPlaceDao()
														.getEntriesForDay(
																journalId)));
							}

						};
					}

				}, false);
	}

	@Override
	public void onStop() {
		// Finishes any pending swipe deletion before the fragment stops, while the DAOs can still
		// be reached through the activity.
		final ListView lv = this.getListView();
		if (lv != null && lv instanceof EnhancedListView) {
			((EnhancedListView) lv).discardUndo();
		}
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public JournalDao getPlaceDao() {
		return ((AbstractMtripActivity)getActivity()).getJournalDao();
	}

	public LayoutInflater getInflater() {
		// Looks up the inflater service once and reuses it afterwards.
		if (inflater == null) {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	/**
	 * Passes the mode on to the activity's publishOnFacebook.
	 */
	public void setActivityMode(int mode) {
		((AbstractFacebookActivity) getActivity()).publishOnFacebook(mode);
	}

}
