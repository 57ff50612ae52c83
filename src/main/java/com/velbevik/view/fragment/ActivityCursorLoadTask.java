/*
 * Loads the activity cursor for one trip page off the main thread and installs it in the owning
 * page fragment's list. doInBackground fetches the cursor from the owner's trip fragment.
 * onPostExecute then runs on the UI thread, wraps the cursor in a TripActivityListAdapter and
 * attaches a floating-header decoration built over that adapter.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.util.StringUtils;
import com.velbevik.view.adapter.base.FloatingHeaderDecoration;

final class ActivityCursorLoadTask extends AsyncTask {

    private FloatingHeaderDecoration adapter;
    final ActivityPageFragment owner;
	
	ActivityCursorLoadTask(ActivityPageFragment owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return this.loadCursor();
	}
	
    // Retrieve the page's cursor from the trip fragment
    private Cursor loadCursor() {
    	Cursor cursor = null;
        try {
        	// buildCursor receives pageNumber + 1, so a pageNumber of 0 requests 1; any exception
        	// leaves the result null.
        	cursor = owner.tripFragment.buildCursor(owner.pageNumber + 1);
        } catch(Exception ex) {
        	
        }
		return cursor;
    }
    
    
    @Override
    protected void onPostExecute(final Object result) {
    	Cursor cursor = (Cursor) result;
    	super.onPostExecute(cursor);
    	// Nothing is installed once the activity is gone or the list view has been released.
    	if ( !owner.tripFragment.isActivityGone() && owner.lvActivity != null) {
        	try{
				TripActivityListAdapter adapter = new TripActivityListAdapter(owner.tripFragment, cursor); 
			
				
				owner.lvActivity.setAdapter(adapter);
				if (this.adapter != null) {
					owner.lvActivity.removeItemDecoration(this.adapter);
					this.adapter = null; 
				}
				this.adapter = new FloatingHeaderDecoration(adapter, StringUtils.dpToPx(3, owner.getResources().getDisplayMetrics()));
				owner.lvActivity.addItemDecoration(this.adapter, 0); 
        	} catch (Exception ex) {
        		
        	}
    	}
    }
}
