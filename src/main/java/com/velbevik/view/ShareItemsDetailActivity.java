/*
 * Shows a list of the items that can be shared, with a count for each. After the base services
 * start, it inflates the layout and fills the linear list with an adapter built from the trip
 * store's sharable counts, which it reads through the application context. Pressing back just
 * finishes the activity.
 */
package com.velbevik.view;

import android.os.Bundle;

import com.velbevik.view.component.list.LinearListView;
import com.quito.guide.R;

public class ShareItemsDetailActivity extends AbstractMtripActivity {

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripActivity#handleBack()
     */
    @Override
    protected final void handleBack() {
        finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripActivity#initServices()
     */
    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.share_items_detail_activity);

        LinearListView list = (LinearListView) findViewById(R.id.itemsLV);

        list.setAdapter(new ShareItemsDetailAdapter(this, getTripDao().getSharableCounts(getApplicationContext())));
    }
}
