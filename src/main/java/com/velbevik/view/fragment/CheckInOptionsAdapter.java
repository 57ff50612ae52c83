/*
 * Draws each SubjectItem as a row showing its subtitle and a toggle, both styled by whether the
 * subject is visible, using text colors held by the owning CheckInFilterFragment.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quito.guide.R;

import java.util.List;

public final class CheckInOptionsAdapter extends ArrayAdapter<SubjectItem> {
   final CheckInFilterFragment owner;

   public CheckInOptionsAdapter(CheckInFilterFragment owner, List list, Context context) {
       // The resource ids are 0 because getView inflates its own row layout.
       super(context, 0, 0, list);
       this.owner = owner;
   }

   public final boolean areAllItemsEnabled() {
      return true;
   }

   public final long getItemId(int position) {
      // The row id is the item's count, so ListView passes the count as the click id.
      return getItem(position).count;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      CheckedItemHolder holder;
      View view = convertView;
      if (convertView == null) {
         view = ((LayoutInflater)parent.getContext().getApplicationContext().getSystemService("layout_inflater")).inflate(R.layout.list_view_v3_item_checked_only, parent, false);
          holder = new CheckedItemHolder(view);
          view.setTag(holder);
       } else {
           // A recycled row already carries its holder in its tag.
           holder = (CheckedItemHolder)convertView.getTag();
       }
      SubjectItem subject = getItem(position);
      holder.nameText.setText(subject.subtitle);
      holder.nameText.setTextColor(subject.visible ? owner.textColorChecked : owner.textColorUnchecked);
      holder.checkBox.setChecked(subject.visible);
      // INVISIBLE hides the toggle of an unchecked subject but keeps its space in the layout.
      holder.checkBox.setVisibility(subject.visible ? View.VISIBLE : View.INVISIBLE);
      return view;
   }

   public final boolean isEnabled(int position) {
      return true;
   }
}
