/*
 * Lays out an adapter's items in two side-by-side vertical columns. The view itself is horizontal
 * and holds two vertical LinearLayouts with weight 1 each, which are handed to a
 * DualColumnObserver together with this view. Setting an adapter registers that observer and calls
 * its onChanged() at once. clear() calls its onInvalidated(), so filling and emptying the columns
 * is left to the observer.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class TowLinearListView extends LinearLayout implements ListContainer {

	DualColumnObserver observer;
	
	Adapter adapter;
	
	public TowLinearListView(Context context) {
		super(context);
		initViews();
	}
	public TowLinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	

	private void initViews() {
		setOrientation(HORIZONTAL);
		
		LinearLayout left = new LinearLayout(getContext());
		LinearLayout right = new LinearLayout(getContext());
		left.setOrientation(VERTICAL);
		right.setOrientation(VERTICAL);
		// Both columns share this one params object. WRAP_CONTENT width with weight 1 on each
		// splits the leftover width evenly between them.
		LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		params.weight=1;
		
		left.setLayoutParams(params);
	
		right.setLayoutParams(params);
		
		addView(left);
		addView(right);
		
		observer = new DualColumnObserver(this, left, right);
	
	}




	@Override
	public void clear() {
		// Only the item views go; the two columns stay for the observer to fill again.
		observer.onInvalidated();
	}


	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered first so it stops notifying the observer.
		if (this.adapter!=null)
			this.adapter.unregisterDataSetObserver(observer);
		// A null adapter only detaches the observer and clears the field.
		this.adapter=adapter;
		if (adapter!=null) {
			this.adapter.registerDataSetObserver(observer);
			// onChanged() is called by hand so the columns fill right away instead of waiting for
			// the adapter's first notification.
			observer.onChanged();
		}
	}

}
