package com.velbevik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.model.Entity;
import com.quito.guide.R;

import java.util.ArrayList;

/**
 * Adapter use for display the item on ListView.
 * 
 *
 */
final class ArticleListAdapter extends ArrayAdapter<Entity> {

	/**
	 * Indicate if all the item are enable. The attribute returns true
	 * systematically.
	 **/
    @Override
	public final boolean areAllItemsEnabled() {
		// all items are enable
		return true;
	}
    final GuideTreeArticleListActivity activity;

	public ArticleListAdapter(GuideTreeArticleListActivity activity, ArrayList<Entity> articles) {
		super(activity.getApplicationContext(), R.layout.more_panel_list_item, articles);
		this.activity = activity;
	}

    /**
     * Typical implementation of item's Id
     * 
     * @param position
     *            item's position on list view
     * @return resulting Id
     **/
	@Override
	public final long getItemId(int position) {
		// The row id is the entity's type, not its position, so two entries of the same type
		// report the same id.
		return getItem(position).type;
	}

    /**
     * Fill the items fields with the infos in their respective DTO.
     * 
     * @param position
     *            item position on list view
     * @param convertView
     *            item conver view
     * @param parent
     *            item's parent
     * @return Item View filled with infos.
     **/
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		ArticleItemViewHolder holder;
		View view;

        // A recycled row already carries its holder in its tag; only a freshly inflated row needs
        // a new one.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
            holder = new ArticleItemViewHolder(this, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ArticleItemViewHolder) view.getTag();
        }

		Entity article = getItem(position);

        // Colour 0 is fully transparent, clearing any background left on a recycled row.
        holder.titleView.setBackgroundColor(0);
        // Concatenating with an empty string shows a null name as the text "null" instead of
        // failing.
        holder.titleView.setText("" + article.name);

		return view;
	}

}
