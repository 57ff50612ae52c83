/*
 * Renders TripSummary rows for SavedItemsActivity. The selection state lives on the activity: a
 * long click selects a row and shows its delete button instead of share, and a plain click ends
 * selection. Delete and share store the row's item in activity.selectedItem before acting.
 * Listeners are attached once per inflated row and read holder.position when clicked.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.ArrayList;

final class SavedItemsAdapter extends ArrayAdapter<TripSummary>
{
	/**
	 * Holds the shared selection state and list view that the row listeners read and change.
	 */
	final SavedItemsActivity activity;

	SavedItemsAdapter(final SavedItemsActivity activity, final ArrayList<TripSummary> objects)
	{
		// Rows are inflated in getView with the activity's inflater, not with this context.
		super(activity.getApplicationContext(), R.layout.saved_items_row, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		final SavedItemViewHolder holder;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.saved_items_row, parent, false);
			holder = new SavedItemViewHolder(rowView);
			// These listeners exist once per row view, which gets reused, so they must read
			// holder.position rather than the position argument.
			rowView.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					activity.selectionMode = true;
					// ArrayAdapter.getItemId returns the position itself, so long-pressing the
					// third row stores 2, and only the row at position 2 shows delete.
					activity.selectedItemId = getItemId(holder.position);

					// Redrawing every row hides the delete button on any row selected before.
					if (activity.listView != null && activity.listView.getAdapter() != null)
					{
						((SavedItemsAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
					}

					return true;
				}
			});

			rowView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Outside selection mode, a plain click does nothing.
					if (activity.selectionMode)
					{
						activity.selectionMode = false;
						activity.selectedItemId = -1;

						if (activity.listView != null && activity.listView.getAdapter() != null)
						{
							((SavedItemsAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
						}
					}

				}
			});

			holder.deleteButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					activity.selectedItem = ((SavedItemsAdapter) activity.listView.getAdapter()).getItem(holder.position);
					// Passes the item's imageUrl key to the trip DAO, then clears the selection
					// and restarts loader 0 so the list reloads.
					activity.getTripDao().paramExists(activity.selectedItem.imageUrl);
					activity.selectedItemId = -1;
					activity.selectionMode = false;
					activity.getSupportLoaderManager().restartLoader(0, null, activity);
				}
			});

			holder.shareButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Any exception here is swallowed, so a failed share has no visible effect.
					try
					{
						// Continues only when checkNetworkOrPrompt returns true.
						if (activity.checkNetworkOrPrompt(R.string.To_share_items__please_connect_to_WiFi_and_try_again))
						{
							activity.selectedItem = ((SavedItemsAdapter) activity.listView.getAdapter()).getItem(holder.position);
							// The checks run in order and the first matching prefix wins. For
							// example, "post_link_journal_x" gives 311, and a key that matches no
							// prefix passes -1.
							int actionCode = -1;

							// the key prefix of the saved item selects the post action
							if (activity.selectedItem.imageUrl.startsWith("post_poi"))
							{
								actionCode = 302;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_postcard"))
							{
								actionCode = 305;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_picture"))
							{
								actionCode = 304;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_review"))
							{
								actionCode = 300;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_check_in"))
							{
								actionCode = 300;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_link_journal"))
							{
								actionCode = 311;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_link_to"))
							{
								actionCode = 303;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_link_itinerary"))
							{
								actionCode = 315;
							}
							else if (activity.selectedItem.imageUrl.startsWith("post_link_dashboard"))
							{
								actionCode = 303;
							}

							activity.startPostAction(actionCode);
						}
					}
					catch (Exception e)
					{
					}
				}
			});
			// The tag lets recycled row views hand back their holder.
			rowView.setTag(holder);
		}
		else
		{
			rowView = convertView;
			holder = (SavedItemViewHolder) rowView.getTag();
		}

		final TripSummary item = getItem(position);
		// The row text comes from item.id, and the photo from item.title.
		holder.itemNameView.setText(item.id);
		holder.position = position;

		ImageView photoView = holder.photoView;

		if (StringUtils.isNullOrEmpty(item.title) == false)
		{
			photoView.setVisibility(View.VISIBLE);
			activity.getUiComponent().display(item.title, photoView, activity.getSettingsDao(), activity.getApplicationContext(),
							true, false, item.selected);
		}
		else
		{
			photoView.setVisibility(View.GONE);
		}

		// Both buttons are hidden first, so every row shows exactly one: delete for the selected
		// row in selection mode, share for every other row.
		holder.shareButton.setVisibility(View.GONE);
		holder.deleteButton.setVisibility(View.GONE);

		if (activity.selectionMode == true && getItemId(position) == activity.selectedItemId)
		{
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.shareButton.setVisibility(View.VISIBLE);
		}

		return rowView;
	}
}
