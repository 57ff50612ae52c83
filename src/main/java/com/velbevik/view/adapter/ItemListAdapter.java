/*
 * Fills list rows for OsmEntry items and colors them by each entry's visible and loaded flags and,
 * when striped, by whether the position is even. Colors are read once from resources in the
 * constructor; loaded entries use their own index value as the title background and their rank as
 * the title text color. A row is inflated only when no view is given to reuse, and its
 * ItemViewHolder is kept in the row's tag. Entries that are not visible get a pressedColor
 * subtitle and cannot be clicked.
 */
package com.velbevik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.List;

/**
 * adapter with colors
 */
public class ItemListAdapter extends ArrayAdapter<OsmEntry> {

	private final int mainColor;

	private final int backgroundColor;

	private final int darkGreyColor;

	private final int pressedColor;

	public final boolean striped;

	public ItemListAdapter(final List<OsmEntry> entries, final boolean striped, final Context context) {
		// Resource id 0 is passed because getView inflates its own layouts instead of using
		// ArrayAdapter's.
		super(context, 0, 0, entries);
		mainColor = context.getResources().getColor(R.color.TGMainColor);
		backgroundColor = context.getResources().getColor(R.color.MainBackGroundcolor);
		darkGreyColor = context.getResources().getColor(R.color.TGDarkGreyColor);
		pressedColor = context.getResources().getColor(R.color.MainBackGroundcolor_pressed);
		this.striped = striped;
	}

	@Override
	public long getItemId(final int position) {
		final OsmEntry entry = getItem(position);
		// This count is the id that AbstractListDialog passes on as the choice.
		return entry.count;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		ItemViewHolder holder;
		try {
			final int type = getItemViewType(position);
			if(convertView == null) {
				final LayoutInflater inflater =
						(LayoutInflater) parent.getContext().getApplicationContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Loaded entries are type 1 and get the subject layout; others use
				// getItemLayoutId(), which subclasses can override.
				switch(type) {
				case 0:
					row = inflater.inflate(getItemLayoutId(), parent, false);
					break;
				case 1:
					row = inflater.inflate(R.layout.list_view_v3_item_subject, parent, false);
					break;
				case 3:
					row = inflater.inflate(R.layout.list_view_v3_item_navigation, parent, false);
					break;
				default:
					break;
				}
				holder = new ItemViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ItemViewHolder) row.getTag();
			}
			final OsmEntry entry = getItem(position);
			holder.title.setBackgroundColor(entry.loaded ? entry.index : Color.TRANSPARENT);
			holder.title.setText(entry.title);
			holder.subtitle.setText(entry.subtitle);
			if(striped) {
				// Even rows use backgroundColor and odd rows mainColor; e.g. a visible, unloaded
				// entry at position 3 gets a mainColor row with a backgroundColor title and
				// subtitle.
				final boolean paired = position % 2 == 0;
				if(entry.visible) {
					row.setBackgroundColor(paired ? backgroundColor : mainColor);
				} else {
					// Entries that are not visible get no stripe.
					row.setBackgroundColor(backgroundColor);
				}
				if(entry.visible) {
					if(entry.loaded) {
						holder.title.setTextColor(entry.rank);
						holder.subtitle.setTextColor(paired ? darkGreyColor : backgroundColor);
					} else {
						holder.title.setTextColor(paired ? mainColor : backgroundColor);
						holder.subtitle.setTextColor(paired ? darkGreyColor : backgroundColor);
					}
				} else {
					if(entry.loaded) {
						holder.title.setTextColor(entry.rank);
					} else {
						holder.title.setTextColor(pressedColor);
					}
					holder.subtitle.setTextColor(pressedColor);
				}
			} else {
				if(!entry.loaded) {
					holder.title.setTextColor(entry.visible ? mainColor : pressedColor);
				} else {
					holder.title.setTextColor(entry.rank);
				}
				holder.subtitle.setTextColor(entry.visible ? darkGreyColor : pressedColor);
			}
		} catch(final Exception ex) {}
		return row;
	}

	public int getItemLayoutId() {
		return R.layout.list_view_v3_item;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(final int position) {
		final OsmEntry entry = getItem(position);
		return entry.visible;
	}

	@Override
	public int getItemViewType(final int position) {
		final OsmEntry entry = getItem(position);
		return entry.loaded ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
