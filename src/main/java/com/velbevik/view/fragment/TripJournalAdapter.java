/*
 * Turns a cursor of one day's trip journal entries into list rows of three kinds: text articles,
 * plain photos and photos tied to a place. Column indexes are read once per cursor and kept in
 * fields, and getItemViewType derives each row's kind from them. newView inflates the matching
 * layout, keeps a holder as the view's tag and wires delete and share buttons; bindView reads the
 * row again and fills that holder. Edit state lives in the fragment: inEditMode and selectedId
 * decide which row shows its delete button, and a delete or a touch in edit mode resets both.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.Date;

final class TripJournalAdapter extends ResourceCursorAdapter {
    final JournalListFragment fragment;
    /**
     * Cursor column positions, -1 where the cursor lacks the column; refreshed by
     * readColumnIndexes whenever a new cursor arrives.
     */
    int typeColumn;
    int idColumn;
    int imageFileNameColumn;
    int textColumn;
    int poiNameColumn;
    int poiIdMtripColumn;
    int idShareColumn;
    int shouldShareOnFacebookColumn;
    int journalColumn;
    int dateColumn;
    int latitudeColumn;
    int longitudeColumn;
    int sharedAtColumn;
    int poiIdLocalColumn;
    int idLocalColumn;
    int subjectIdMtripColumn;
    int categoryNameColumn;

    public TripJournalAdapter(final JournalListFragment fragment, final Cursor cursor) {
        // Rows are inflated by newView, not from the layout passed here. Flags 0 registers no
        // content observer and turns off auto-requery, so new data arrives only through swapCursor
        // or a new adapter.
        super(fragment.getActivity().getApplicationContext(), R.layout.guide_trip_journal_trip_article_items, cursor, 0);
        this.fragment = fragment;
        this.readColumnIndexes(cursor);
    }

    /**
     * A null cursor leaves the indexes as they were, so swapping in null keeps the old positions
     * until the next real cursor.
     */
    private void readColumnIndexes(final Cursor cursor) {
        if (cursor != null) {
            this.typeColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE");
            // CursorAdapter requires an _id column; its value is also the entry id used for delete
            // and selection.
            this.idColumn = cursor.getColumnIndex("_id");
            this.imageFileNameColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME");
            this.textColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT");
            this.poiNameColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOINAME");
            this.poiIdMtripColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDMTRIP");
            this.idShareColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE");
            this.shouldShareOnFacebookColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK");
            this.journalColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZJOURNAL");
            this.dateColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZDATE");
            this.latitudeColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE");
            this.longitudeColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE");
            this.sharedAtColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSHAREDAT");
            this.poiIdLocalColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDLOCAL");
            this.idLocalColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDLOCAL");
            this.subjectIdMtripColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP");
            this.categoryNameColumn = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZCATEGORYNAME");
        }
    }

    /**
     * ListView requires every returned type to lie between 0 and this count minus one, so values 1
     * to 3 fit; -1 is AdapterView's ignore value, whose rows ListView does not recycle.
     */
    public final int getViewTypeCount() {
        return 4;
    }

    // 1: photo, 2: entry with text, 3: photo of a POI; -1 when the row can't be read
    public final int getItemViewType(final int position) {
        // Text wins over everything: a row with text is an article even if it has a photo.
        // Otherwise type 1 with a place id above 0, or any row with an image and a place id above
        // 0, is a place photo; the rest keep their stored type. For example type 2, no text, image
        // set, place id 7 gives 3, while type 1 with place id 0 and no text gives 1.
        int viewType = -1;
        try {
            final Cursor cursor = (Cursor) this.getItem(position);
            final int type = cursor.getInt(this.typeColumn);
            if (!StringUtils.isEmpty(cursor.getString(this.textColumn))) {
                viewType = 2;
            } else if (type == 1 && cursor.getInt(this.poiIdMtripColumn) > 0) {
                viewType = 3;
            } else if (!StringUtils.isEmpty(cursor.getString(this.imageFileNameColumn)) && cursor.getInt(this.poiIdMtripColumn) > 0) {
                viewType = 3;
            } else {
                viewType = type;
            }
            return viewType;
        } catch (Exception ex) {
            return viewType;
        }
    }

    /**
     * Builds the layout for the row's computed type; for any other type it returns an empty view.
     */
    public final View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        View view = null;
        // The type comes from the cursor's current row, which the adapter has moved to the row
        // being created.
        switch (this.getItemViewType(cursor.getPosition())) {
            case 2:
                view = this.fragment.getInflater().inflate(R.layout.guide_trip_journal_trip_article_items, null, false);
                // The holder goes in the view's tag so bindView can cast it back; bindView must
                // compute the same type for this row or the cast fails.
                final ArticleViewHolder viewHolder = new ArticleViewHolder(view);
                view.setTag(viewHolder);
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View view) {
                        // viewId is read when tapped, not when wired, so a recycled row deletes
                        // the entry it currently shows. After the delete, selection and edit mode
                        // are cleared; if the place DAO reports no entries left on main, the
                        // stored edit flag is reset and the journal entry screen is opened,
                        // otherwise the host, which must be a JournalFragmentListener, is told the
                        // selection was cleared. If that check throws, the empty-journal path is
                        // taken.
                        TripJournalAdapter.this.fragment.getPlaceDao().deleteEntry(viewHolder.viewId);
                        TripJournalAdapter.this.fragment.selectedId = -1L;
                        TripJournalAdapter.this.fragment.inEditMode = false;
                        try {
                            if (!TripJournalAdapter.this.fragment.getPlaceDao().hasEntriesOnMain()) {
                                TripJournalAdapter.this.fragment.settings.putBoolean("is_edit_mode", false);
                                Navigator.getInstance().startJournalEntry(TripJournalAdapter.this.fragment.getActivity(), true);
                            } else {
                                ((JournalFragmentListener) TripJournalAdapter.this.fragment.getActivity()).onSelectionCleared();
                            }
                        } catch (Exception ex) {
                            TripJournalAdapter.this.fragment.settings.putBoolean("is_edit_mode", false);
                            Navigator.getInstance().startJournalEntry(TripJournalAdapter.this.fragment.getActivity(), true);
                        }
                    }
                });
                viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View view) {
                        // The place to share is stored for mode 310, which reads it back.
                        TripJournalAdapter.this.fragment.settings.setShareOnFb(TripJournalAdapter.this.fragment.getJournalDao().findPrimaryKey(viewHolder.poiIdMtrip, "zattraction"));
                        TripJournalAdapter.this.fragment.setActivityMode(310);
                    }
                });
                break;
            case 1:
                view = this.fragment.getInflater().inflate(R.layout.guide_trip_journal_trip_photo_items, null, false);
                final PhotoViewHolder holder = new PhotoViewHolder(view);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View view) {
                        // Same delete sequence as for articles, keyed by this holder's viewId.
                        TripJournalAdapter.this.fragment.getPlaceDao().deleteEntry(holder.viewId);
                        TripJournalAdapter.this.fragment.selectedId = -1L;
                        TripJournalAdapter.this.fragment.inEditMode = false;
                        try {
                            if (!TripJournalAdapter.this.fragment.getPlaceDao().hasEntriesOnMain()) {
                                TripJournalAdapter.this.fragment.settings.putBoolean("is_edit_mode", false);
                                Navigator.getInstance().startJournalEntry(TripJournalAdapter.this.fragment.getActivity(), true);
                            } else {
                                ((JournalFragmentListener) TripJournalAdapter.this.fragment.getActivity()).onSelectionCleared();
                            }
                        } catch (Exception ex) {
                            TripJournalAdapter.this.fragment.settings.putBoolean("is_edit_mode", false);
                            Navigator.getInstance().startJournalEntry(TripJournalAdapter.this.fragment.getActivity(), true);
                        }
                    }
                });
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View view) {
                        // Stores the photo path from the last bind, then switches the fragment to
                        // mode 3041.
                        TripJournalAdapter.this.fragment.settings.setFbSharePicName(holder.imagePath);
                        TripJournalAdapter.this.fragment.setActivityMode(3041);
                    }
                });
                view.setTag(holder);
                break;
            case 3:
                view = this.fragment.getInflater().inflate(R.layout.guide_trip_journal_trip_photo_items_poi, null, false);
                final PoiViewHolder poiHolder = new PoiViewHolder(view);
                poiHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View view) {
                        // Same delete sequence, keyed by this holder's viewId.
                        TripJournalAdapter.this.fragment.getPlaceDao().deleteEntry(poiHolder.viewId);
                        TripJournalAdapter.this.fragment.selectedId = -1L;
                        TripJournalAdapter.this.fragment.inEditMode = false;
                        try {
                            if (!TripJournalAdapter.this.fragment.getPlaceDao().hasEntriesOnMain()) {
                                TripJournalAdapter.this.fragment.settings.putBoolean("is_edit_mode", false);
                                Navigator.getInstance().startJournalEntry(TripJournalAdapter.this.fragment.getActivity(), true);
                            } else {
                                ((JournalFragmentListener) TripJournalAdapter.this.fragment.getActivity()).onSelectionCleared();
                            }
                        } catch (Exception ex) {
                            TripJournalAdapter.this.fragment.settings.putBoolean("is_edit_mode", false);
                            Navigator.getInstance().startJournalEntry(TripJournalAdapter.this.fragment.getActivity(), true);
                        }
                    }
                });
                poiHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(final View view) {
                        // Looks up the place key from poiIdMtrip with the key "zattraction", as
                        // the article share does.
                        TripJournalAdapter.this.fragment.settings.setShareOnFb(TripJournalAdapter.this.fragment.getJournalDao().findPrimaryKey(poiHolder.poiIdMtrip, "zattraction"));
                        TripJournalAdapter.this.fragment.setActivityMode(310);
                    }
                });
                view.setTag(poiHolder);
                break;
            default:
                // Rows of type 0, 4 or more, or -1 get a bare view with no tag; bindView's switch
                // has no case for them, so they stay blank.
                view = new View(context);
                break;
        }
        if (view != null) {
            // Attached to every row, including the bare views.
            view.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(final View view, final MotionEvent motionEvent) {
                    // A touch while in edit mode clears the selection and
                    // consumes the event, so the same tap does not also act on the row.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && TripJournalAdapter.this.fragment.inEditMode) {
                        TripJournalAdapter.this.fragment.inEditMode = false;
                        TripJournalAdapter.this.fragment.selectedId = -1L;
                        notifyDataSetChanged();
                        return true;
                    }
                    return false;
                }
            });
        }
        return view;
    }

    public final void bindView(final View view, final Context context, final Cursor cursor) {
        // The type must equal the one newView used for this view, since each case casts the tag to
        // that holder class.
        final int viewType = this.getItemViewType(cursor.getPosition());
        switch (viewType) {
            case 2:
                final ArticleViewHolder articleViewHolder = (ArticleViewHolder) view.getTag();
                // This column index is looked up on every bind instead of being cached with the
                // others.
                final String subjectSymbol = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB"));
                articleViewHolder.subjectIcon.setText(subjectSymbol);
                articleViewHolder.poiIdMtrip = cursor.getInt(this.poiIdMtripColumn);
                articleViewHolder.viewType = viewType;
                articleViewHolder.viewId = cursor.getInt(this.idColumn);
                // Hidden fields are also blanked, so a recycled view never keeps the previous
                // row's title; share is offered only for rows with a place name.
                final String title = cursor.getString(this.poiNameColumn);
                final boolean hasTitle = !StringUtils.isEmpty(title);
                if (hasTitle) {
                    articleViewHolder.titleView.setText(title);
                    articleViewHolder.titleView.setVisibility(View.VISIBLE);
                    articleViewHolder.headerLayout.setVisibility(View.VISIBLE);
                    articleViewHolder.shareButton.setVisibility(View.VISIBLE);
                } else {
                    articleViewHolder.titleView.setVisibility(View.GONE);
                    articleViewHolder.titleView.setText("");
                    articleViewHolder.headerLayout.setVisibility(View.GONE);
                    articleViewHolder.shareButton.setVisibility(View.GONE);
                }
                // The stored millisecond value is passed through AppUtils.shiftTimeZone with true
                // before the fragment's dateFormat turns it into text.
                articleViewHolder.dateView.setText(this.fragment.dateFormat.format(new Date(AppUtils.shiftTimeZone(new Date(cursor.getLong(this.dateColumn)).getTime(), true))));
                final String note = cursor.getString(this.textColumn);
                final boolean hasNote = !StringUtils.isEmpty(note);
                // Without a note the view becomes INVISIBLE, keeping its space, whereas the title
                // uses GONE; the date view is only made visible here, never hidden.
                if (hasNote) {
                    articleViewHolder.noteView.setText(note);
                    articleViewHolder.noteView.setVisibility(View.VISIBLE);
                    articleViewHolder.dateView.setVisibility(View.VISIBLE);
                } else {
                    articleViewHolder.noteView.setVisibility(View.INVISIBLE);
                    articleViewHolder.noteView.setText("");
                }
                // The separator needs a note and something above it: note "Lunch" with no title
                // and an empty symbol hides it, the same note with a title shows it.
                if (hasNote && (hasTitle || !StringUtils.isEmpty(subjectSymbol))) {
                    articleViewHolder.separatorView.setVisibility(View.VISIBLE);
                } else {
                    articleViewHolder.separatorView.setVisibility(View.GONE);
                }
                // The delete button shows only on the selected row in edit mode; selectedId -1
                // matches no row because ids below 0 are excluded.
                if (this.fragment.inEditMode && articleViewHolder.viewId >= 0 && this.fragment.selectedId == articleViewHolder.viewId) {
                    articleViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    break;
                } else {
                    articleViewHolder.deleteButton.setVisibility(View.GONE);
                    break;
                }
            case 3:
                final PoiViewHolder poiViewHolder = (PoiViewHolder) view.getTag();
                // Ids are stored for the click listeners before the image and texts are set.
                poiViewHolder.viewId = cursor.getInt(this.idColumn);
                poiViewHolder.poiIdMtrip = cursor.getInt(this.poiIdMtripColumn);
                poiViewHolder.position = cursor.getPosition();
                final Context appContext = this.fragment.getActivity().getApplicationContext();
                // The image name goes through MtripUtils.replaceThbWithLocal before the fragment's
                // component displays it into photoView.
                this.fragment.getComponent().display(MtripUtils.replaceThbWithLocal(cursor.getString(this.imageFileNameColumn)), poiViewHolder.photoView, this.fragment.getPlaceDao(), appContext, false, false, false);
                poiViewHolder.dateView.setText(this.fragment.dateFormat.format(new Date(AppUtils.shiftTimeZone(new Date(cursor.getLong(this.dateColumn)).getTime(), true))));
                final String poiName = cursor.getString(this.poiNameColumn);
                if (!StringUtils.isEmpty(poiName)) {
                    poiViewHolder.titleView.setText(poiName);
                    poiViewHolder.titleView.setVisibility(View.VISIBLE);
                    poiViewHolder.headerLayout.setVisibility(View.VISIBLE);
                    // The subject symbol is set only with a place name; without one the header is
                    // hidden but the icon keeps whatever text it had.
                    poiViewHolder.subjectIcon.setText(cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB")));
                } else {
                    poiViewHolder.titleView.setVisibility(View.GONE);
                    poiViewHolder.titleView.setText("");
                    poiViewHolder.headerLayout.setVisibility(View.GONE);
                }
                if (this.fragment.inEditMode && poiViewHolder.viewId >= 0 && this.fragment.selectedId == poiViewHolder.viewId) {
                    poiViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    break;
                } else {
                    poiViewHolder.deleteButton.setVisibility(View.GONE);
                    break;
                }
            case 1:
                final PhotoViewHolder photoViewHolder = (PhotoViewHolder) view.getTag();
                photoViewHolder.viewId = cursor.getInt(this.idColumn);
                photoViewHolder.position = cursor.getPosition();
                final Context applicationContext = this.fragment.getActivity().getApplicationContext();
                // Kept on the holder because the share listener reads it.
                photoViewHolder.imagePath = cursor.getString(this.imageFileNameColumn);
                this.fragment.getComponent().display(MtripUtils.replaceThbWithLocal(photoViewHolder.imagePath), photoViewHolder.photoView, this.fragment.getPlaceDao(), applicationContext, false, false, false);
                photoViewHolder.dateView.setText(this.fragment.dateFormat.format(new Date(AppUtils.shiftTimeZone(new Date(cursor.getLong(this.dateColumn)).getTime(), true))));
                if (this.fragment.inEditMode && photoViewHolder.viewId >= 0 && this.fragment.selectedId == photoViewHolder.viewId) {
                    photoViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    break;
                } else {
                    photoViewHolder.deleteButton.setVisibility(View.GONE);
                    break;
                }
        }
    }

    public final Cursor swapCursor(final Cursor cursor) {
        // Indexes are read before the superclass swaps and notifies, so the rebinding that follows
        // uses the new cursor's columns; the old cursor is returned, not closed.
        this.readColumnIndexes(cursor);
        return super.swapCursor(cursor);
    }
}
