/*
 * Shows a two-row settings list for the multi-guide container and starts the chosen screen through
 * Navigator. Each row is an Entity whose negative type id is also the list row id, and onItemClick
 * switches on that id.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.model.Entity;
import com.quito.guide.R;

import java.util.ArrayList;

/**
 * Settings list of the multi-guide container (opened from its settings button): content update
 * and sync, and the settings of the app.
 */
public class GuideContainerPanelListActivity extends AbstractMtripActivity implements AdapterView.OnItemClickListener {

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_container_panel_list_activity);

        // Rows appear in the order they are added: update and sync first, then settings.
        final ArrayList<Entity> items = new ArrayList<Entity>();
        // The third Entity argument is the glyph that MorePanelListAdapter draws for the row.
        items.add(new Entity(-106, getString(R.string.Update_Content___Sync), " N "));
        items.add(new Entity(-100, getString(R.string.Settings), " 1 "));

        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new MorePanelListAdapter(this, items));
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The row ids are the entity types (MorePanelListAdapter.getItemId).
        switch ((int) id) {
            case -106:
                Navigator.getInstance().startUpdateSync(this, false);
                break;
            case -100:
                Navigator.getInstance().startTravelSettings(this);
                break;
            // Any other id has no row in this list and is ignored.
            default:
                break;
        }
    }

    /**
     * Back closes the list without setting a result.
     */
    @Override
    protected final void handleBack() {
        finish();
    }
}
