/*
 * Adapts OsmEntry items into rows for RoutingOptionsFragment. Each row shows the entry's title in
 * a colored icon view and its subtitle as the row title. Whether rows are enabled depends only on
 * the owner's favorite switch, and that decides the colors: enabled rows use the entry's own
 * colors when it is visible, and every other case falls back to the pressed color. Holders are
 * kept in view tags for recycling.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.List;

public final class SectionListAdapter extends ArrayAdapter<OsmEntry>
{
    /**
     * isEnabled reads this owner's favoriteSwitch each time it is asked.
     */
    final RoutingOptionsFragment owner;
    private final int             mainColor;
    private final int             backgroundColor;
    /**
     * darkGreyColor and pressedColor are resolved once here and used for row titles and disabled
     * or hidden rows.
     */
    private final int             darkGreyColor;
    private final int             pressedColor;



    public SectionListAdapter(final RoutingOptionsFragment owner, final List<OsmEntry> objects, final Context context)
    {
        // getView inflates its own rows, so the base class's layout and text-view ids of 0 are not
        // used for them.
        super(context, 0, 0, objects);
        this.owner = owner;
        this.mainColor = context.getResources().getColor(R.color.TGMainColor);
        this.backgroundColor = context.getResources().getColor(R.color.MainBackGroundcolor);
        this.darkGreyColor = context.getResources().getColor(R.color.TGDarkGreyColor);
        this.pressedColor = context.getResources().getColor(R.color.MainBackGroundcolor_pressed);
    }



    @Override
    public long getItemId(final int position)
    {
        // An entry's count field serves as its row id.
        return getItem(position).count;
    }



    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // getItemViewType returns 1 for every position, so the subject layout is the one inflated.
        final int type = getItemViewType(position);
        View view = convertView;
        NavigationItemHolder mHolder = null;
        if (view == null)
        {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 3)
            {
                view = inflater.inflate(R.layout.list_view_v3_item_navigation, parent, false);
            } else if (type == 1)
            {
                view = inflater.inflate(R.layout.list_view_v3_item_subject, parent, false);
            } else if (type == 0)
            {
                view = inflater.inflate(R.layout.list_view_v3_item, parent, false);
            }
            // The holder is stored in the tag, and recycled views read it back.
            mHolder = new NavigationItemHolder(view);
            view.setTag(mHolder);
        } else
        {
            mHolder = (NavigationItemHolder) view.getTag();
        }
        final OsmEntry entity = getItem(position);
        mHolder.icon.setText(entity.title);
        mHolder.title.setText(entity.subtitle);
        // The entry's rank is passed to setTextColor, so it must hold a color value; index is
        // likewise used as a background color below.
        mHolder.icon.setTextColor(entity.rank);
        // For example, with the switch checked every row takes the pressed color for both icon and
        // title. With it unchecked, a visible entry gets its index color and dark grey text, and a
        // hidden entry gets the pressed color.
        if (isEnabled(position))
        {
            mHolder.icon.setBackgroundColor((entity.visible) ? entity.index : pressedColor);
            mHolder.title.setTextColor((entity.visible) ? darkGreyColor : pressedColor);
        } else
        {
            mHolder.icon.setBackgroundColor(pressedColor);
            mHolder.title.setTextColor(pressedColor);
        }
        return view;
    }



    @Override
    public boolean areAllItemsEnabled()
    {
        // False because isEnabled can turn every row off at once.
        return false;
    }



    @Override
    public boolean isEnabled(final int position)
    {
        // All rows share one state: a checked favorite switch disables all of them, and an
        // unchecked one enables all of them.
        return !owner.favoriteSwitch.isChecked();
    }



    @Override
    public int getViewTypeCount()
    {
        // The count must exceed every value getItemViewType returns; 1 is returned for every
        // position, which is below 3.
        return 3;
    }



    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(final int position)
    {
        return 1;
    }
}
