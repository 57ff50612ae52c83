/*
 * Builds the list of share choices for a dialog. It adds a postcard entry when the SHOW_EDIT_BTN
 * argument is true, then an email entry, then a third entry. The third entry is titled Facebook
 * when ShareDialog can show SharePhotoContent and More otherwise.
 */
package com.velbevik.view.album;

import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.view.ItemListDialog;
import com.velbevik.view.adapter.ItemListAdapter;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.List;

public class ShareOptionsFragment extends ItemListDialog {

	@Override
	protected final List<OsmEntry> loadItems() {
		List<OsmEntry> l = new ArrayList<OsmEntry>();
		boolean isShowSendPostCard = getArguments().getBoolean("SHOW_EDIT_BTN", false);

		String title;
		
		if (isShowSendPostCard) {
			title = getString(R.string.Send_as_postcard);
			l.add(new OsmEntry("", title, 12111111));
		}

		title = getString(R.string.Send_by_email);
		l.add(new OsmEntry("", title, 12111112));

		// The flag is the negation of canShow, so a false value means the Facebook dialog is
		// available.
		boolean canFacebook = !ShareDialog.canShow(SharePhotoContent.class);
		if (!canFacebook){
			title = getString(R.string.Facebook);
		}
		else {
			title = getString(R.string.More);
		}
		
		l.add(new OsmEntry("", title, 12111113));
		
		return l;
	}

	@Override
	protected final int getListId() {
		return 1046;
	}

	@Override
	protected final BaseAdapter createAdapter() {
		return createItemAdapter();
	}
	
	@Override
	protected final ArrayAdapter<OsmEntry> createItemAdapter() {
		// Each call rebuilds the items through loadItems, and each item uses the centered layout.
		return new ItemListAdapter(loadItems(), false, getActivity()
				.getApplicationContext()) {
			@Override
			public int getItemLayoutId() {
				return R.layout.list_view_v3_item_centered;
			}
		};
	}
}
