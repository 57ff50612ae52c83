/*
 * Looks up a separator row's label and empty-state view once, in the constructor, and keeps them
 * in public fields for direct access.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * Caches the period label and the empty-state view of a separator row.
 */
final class PeriodSeparatorHolder {
	public TextView separatorView;
    public View emptyView;
	public PeriodSeparatorHolder( View v) {
		
		separatorView = ((TextView)v.findViewById(R.id.separatorLL));
        // Either field is null if the row layout has no view with that id, since findViewById
        // returns null then.
        emptyView = v.findViewById(R.id.emptyView);
		
	}

}
