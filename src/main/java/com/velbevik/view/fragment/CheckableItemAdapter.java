/*
 * Shows PeriodItem entries as rows with a checkbox. Each row is checked and colored from the
 * item's visible flag, using colors held by the owning PeriodPickerFragment. Rows are recycled
 * through a ColoredItemHolder stored in the view tag.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quito.guide.R;

import java.util.List;

public final class CheckableItemAdapter extends ArrayAdapter<PeriodItem> {
	final PeriodPickerFragment owner;
	
	public CheckableItemAdapter(final PeriodPickerFragment owner, final List<PeriodItem> all, final Context context) {
		// Resource ids are 0 because getView inflates its own layout.
		super(context, 0, 0, all);
		this.owner = owner;
	}
	
    @Override
	public final boolean areAllItemsEnabled() {
		// Every row stays clickable, including unchecked ones.
		return true;
	}
	
	@Override
	public final boolean isEnabled(final int arg0) {
		return true;
	}
	
	@Override
    public final long getItemId(final int index) {
		// Row ids come from PeriodItem.count, not the list position, so click handlers receive the
		// item's own id.
		return getItem(index).count;
	}
    
    @Override
    public final View getView(final int pos, View v, final ViewGroup parent) {
    	final Context context = parent.getContext();
    	final ColoredItemHolder holder;
		// A recycled row already carries its holder, so view lookups happen only on first
		// inflation.
		if (v == null) {
            final LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_view_v3_item_checked_only, parent, false);
            holder = new ColoredItemHolder(v);
            v.setTag(holder);
		} else {
			holder = (ColoredItemHolder) v.getTag();
		}
    	final PeriodItem item = getItem(pos);
		holder.nameText.setText(item.subtitle);
    	holder.checkBox.setChecked(item.visible);
    	// Visible items get a checked box and the active color. Hidden ones get the inactive
    	// color, and their box becomes invisible but keeps its space.
    	holder.nameText.setTextColor(item.visible ? owner.activeColor:owner.inactiveColor);
    	holder.checkBox.setVisibility(item.visible ? View.VISIBLE:View.INVISIBLE);
        return v;
    }
}
