/*
 * List pager that shows the current item's toString in a text view, writing it after construction,
 * after setItems and on every move. The previous and next views are enabled or disabled as usual,
 * and when one is an IconTextView its text colour is switched between the base class's enabled and
 * disabled colours.
 */
package com.velbevik.view.component;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class TextListPager<T> extends ListPager<T>{

	protected TextView textView;

	/**
	 * @param items - items to page through.
	 * @param curPosition - of item that is to be opened first.
	 * @param putOpenedItemToTextView - shows the text of the current item, may be null.
	 */
	public TextListPager(final ArrayList<T> items, final View previous, final View next,
			final int curPosition, final TextView putOpenedItemToTextView) {
		super(items, previous, next, curPosition);
		// The super constructor calls setItems before textView is assigned, so that text update is
		// skipped there and done here instead.
		textView = putOpenedItemToTextView;
		if (putOpenedItemToTextView != null){
			T tmpObj = this.getCurrentKey();
			if (tmpObj != null){
				putOpenedItemToTextView.setText(tmpObj.toString());
			}
		}
	}
	@Override
	public void refreshView() {
		// Requires a non-null text view and a current item.
		textView.setText(this.getCurrentKey().toString());
	}
	@Override
	public void refreshViewAfterMove() {
		textView.setText(this.getCurrentKey().toString());
	}

		@Override
		public final void setNextEnabled(final View view, final boolean enabled) {
			if (view instanceof IconTextView) {
				if (enabled) {
					((IconTextView) view).setTextColor(enabledColor);
				} else {
					((IconTextView) view).setTextColor(disabledColor);
				}
			}
			// The view is enabled or disabled whatever its type; only the colour change is limited
			// to IconTextView.
			view.setEnabled(enabled);
		}

		@Override
		public final void setPreviousEnabled(final View view, final boolean enabled) {
			if (view instanceof IconTextView) {
				if (enabled) {
					((IconTextView) view).setTextColor(enabledColor);
				} else {
					((IconTextView) view).setTextColor(disabledColor);
				}
			}
			view.setEnabled(enabled);
		}
	@Override
	public void setItems(final ArrayList<T> items, final int position){
		super.setItems(items,  position);
		// Guarded for the call made from the super constructor, when textView is still null.
		if (textView !=null){
			textView.setText(this.getCurrentKey().toString());
		}
	}





}
