/*
 * Offers a fixed list of eight point-of-interest sections in a list dialog built on
 * ItemListDialog; each entry is an icon glyph, a localized label and its string resource id. Both
 * adapter hooks return a fresh ItemListAdapter over the same entries with the navigation item
 * layout. onCreateView adds a green list selector. The key methods build strings from a prefix,
 * the runtime class name and the app name, so a subclass gets keys of its own.
 */
package com.velbevik.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velbevik.util.AppConfig;
import com.velbevik.view.adapter.ItemListAdapter;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.Arrays;
import java.util.List;

public class PoiSectionsDialog extends ItemListDialog implements LocalizedLabels {
    
    @Override
    protected final BaseAdapter createAdapter() {
        return buildAdapter();
    }
    
    @Override
    protected final ArrayAdapter createItemAdapter() {
        return buildAdapter();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view; the list inside it then gets a green item selector.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ((ListView) view.findViewById(R.id.listView)).setSelector(R.drawable._list_view_item_bkg_selector_green);
        
        return view;
    }
    
    @Override
    protected final int getListId() {
        // Fixed list id returned to ItemListDialog.
        return 84;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    
    private ItemListAdapter buildAdapter() {
        // Each call builds a new adapter over a new entry list from loadItems.
        return new ItemListAdapter(loadItems(), false, getActivity().getApplicationContext()) {
            @Override
            public final int getItemLayoutId() {
                return R.layout.list_view_v3_item_navigation;
            }
        };
    }
    
    @Override
    protected final List<OsmEntry> loadItems() {
        
        // Order matters: the trailing comments give each entry's index, 0 to 7.
        return Arrays.asList(new OsmEntry[] {
                new OsmEntry("\"", getString(R.string.Description), R.string.Description),                  //0 
                new OsmEntry("M", getString(R.string.Location_on_Map), R.string.Location_on_Map),         //1
                new OsmEntry("\u00d2", getString(R.string.Address___Contact), R.string.Address___Contact),  //2
                new OsmEntry("&", getString(R.string.Opening_Hours), R.string.Opening_Hours),               //3
                new OsmEntry("j", getString(R.string.Prices), R.string.Prices),                             //4
                new OsmEntry("4", getString(R.string.Transport), R.string.Transport),                       //5
                new OsmEntry("t", getString(R.string.Others), R.string.Others),                             //6
                new OsmEntry("T", getString(R.string.Closed), R.string.Closed)                              //7
        });
    }


    @Override
    public final String getCurrentSubjectKey() {
        String name = getClass().getName();
        // getInstance is called first and its result discarded; the app name is then read through
        // the static getAppName.
        AppConfig.getInstance(getActivity().getApplicationContext());
        // For example, the class name com.velbevik.view.PoiSectionsDialog gives
        // KY_CURRENT_SUBJECT_com.velbevik.view.PoiSectionsDialog_ followed by the app name.
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSubtitle() {
        String name = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        // Despite the method name, a key string with the KY_MAP_MODE_ prefix is returned, not
        // display text.
        return "KY_MAP_MODE_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        String name = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        // Same pattern with the id_poi_key_of_br_ prefix.
        return "id_poi_key_of_br_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        String name = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + AppConfig.getAppName();
    }

}
