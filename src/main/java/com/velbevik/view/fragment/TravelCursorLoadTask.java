/*
 * Builds a travel page's cursor off the main thread and, back on the main thread, installs it in
 * that page's list. doInBackground calls queryCursor, which asks the travel fragment for the
 * cursor of day pageNumber + 1 (page 0 shows day 1) and yields null if that throws. onPostExecute
 * runs only while the travel fragment is not finishing and the list exists. It then sets a new
 * VoyageCursorAdapter, swaps in a FloatingHeaderDecoration at index 0 and scrolls to a position
 * saved under the activity's position key.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.view.LocalizedLabels;
import com.velbevik.view.adapter.base.FloatingHeaderDecoration;
import com.quito.guide.R;

final class TravelCursorLoadTask extends AsyncTask<Object, Object, Cursor>
{
	final TripActivityTravelPageFragment fragment;
	private FloatingHeaderDecoration decoration;

	TravelCursorLoadTask(final TripActivityTravelPageFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	protected Cursor doInBackground(final Object... params) 
	{
		return this.queryCursor();
	}

	@Override
	protected void onPostExecute(final Cursor result)
	{
		super.onPostExecute(result);
		if (!this.fragment.travel.isFinishing() && this.fragment.recyclerView != null) 
		{ 
			try
			{
				VoyageCursorAdapter adapter = new VoyageCursorAdapter(fragment.travel, result);
				this.fragment.recyclerView.setAdapter(adapter);

				if (decoration != null){
					this.fragment.recyclerView.removeItemDecoration(decoration);
					decoration = null;
				}
				decoration = new FloatingHeaderDecoration(adapter, this.fragment.getResources().getDimension(R.dimen.edge_lenght));
				this.fragment.recyclerView.addItemDecoration(decoration, 0);

				// Scroll to the saved position, if any
				LocalizedLabels labels = (LocalizedLabels)this.fragment.getActivity();
				String category = labels.getPositionKey();

				int poiPosition = this.fragment.travel.settings.getInt(category);
				// A value of 0 or below leaves the list at its start. The key is removed after
				// scrolling, so a later load of this page does not jump to the same position
				// again.
				if (poiPosition > 0) 
				{
					this.fragment.recyclerView.scrollToPosition(this.fragment.travel.settings.getInt(category));
					this.fragment.travel.settings.remove(category);
				}
			}
			catch (Exception e) { }
		}
	}

	private Cursor queryCursor() 
	{
		Cursor result = null;

		try 
		{
			result = this.fragment.travel.buildCursor(this.fragment.pageNumber + 1);
		} 
		catch (Exception e) { }

		return result;
	}
}
