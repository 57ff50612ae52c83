/*
 * Supplies the entries for an action dialog built on ItemListDialog, choosing between two fixed
 * lists by one boolean in the fragment arguments.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;

import com.velbevik.view.ItemListDialog;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.Arrays;
import java.util.List;

public class ActionListFragment extends ItemListDialog {

	@Override
	protected final List<OsmEntry> loadItems() {
		final Bundle startArgs = getArguments();
		// A missing "facebook-session" argument counts as false. True gives four entries with Take
		// a picture first. False gives three: Check in, Write a note and Import a picture. Each
		// action keeps the same numeric code in both lists.
		return startArgs.getBoolean("facebook-session", false) ? Arrays.asList(new OsmEntry[]{new OsmEntry("!",
				getString(R.string.Take_a_picture), 12111114), new OsmEntry("M",
				getString(R.string.Check_in), 12111111), new OsmEntry("\"", getString(R.string.Write_a_note),
				12111112), new OsmEntry("!", getString(R.string.Import_a_picture), 12111113)})
				: Arrays.asList(new OsmEntry[]{new OsmEntry("M", getString(R.string.Check_in), 12111111),
				new OsmEntry("\"", getString(R.string.Write_a_note), 12111112), new OsmEntry("!",
						getString(R.string.Import_a_picture), 12111113)});
	}

	@Override
	protected final int getListId() {
		// Fixed list id reported to ItemListDialog.
		return 1044;
		
	}
}
