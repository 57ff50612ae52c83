/*
 * Shows search result entities as one-line title rows and recycles row views through
 * SearchArticleViewHolder.
 */
package com.velbevik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.model.Entity;
import com.quito.guide.R;

import java.util.ArrayList;

final class SearchArticleAdapter extends ArrayAdapter<Entity> {
    
    final GuideSearchArticleListActivity activity;
    
    public SearchArticleAdapter(GuideSearchArticleListActivity context, ArrayList<Entity> entries) {
        super(context.getApplicationContext(), R.layout.more_panel_list_item, entries);
        this.activity = context;
    }
    
    @Override
    public final long getItemId(int index) {
        // The id is the entity's type, so entries of the same type share an id.
        return getItem(index).type;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        SearchArticleViewHolder holder;
        
        // A new row is inflated and tagged with its holder only when there is no view to reuse;
        // otherwise the tagged holder is taken back.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
            holder = new SearchArticleViewHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (SearchArticleViewHolder) view.getTag();
        }
        
        Entity entity = getItem(index);
        
        // String concatenation turns a null name into the text "null" rather than throwing.
        holder.titleView.setText("" + entity.name);
        
        return view;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }
}
