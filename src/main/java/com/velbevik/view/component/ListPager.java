/*
 * Pages through an in-memory list, keeping the current item and position in the base class and
 * enabling the previous and next views according to whether a neighbour exists. Items and a start
 * position are set together; a null or empty list leaves the earlier state untouched. A pager
 * built as dataless ignores the list passed to it and keeps both views disabled, and its moves
 * only refresh the view.
 */
package com.velbevik.view.component;

import android.view.View;

import java.util.ArrayList;

public abstract class ListPager<T> extends PagerBase<T>{


	protected ArrayList<T> items;
	/**
	 * Set only by the three-argument constructor and never cleared.
	 */
	private boolean dataless=false;

	/** Does not set items-list.
	 *
	 * @param previous
	 * @param next
	 */
	public ListPager( final View previous, final View next){
		super();
		bindViews(previous, next);
	}

	/**
	 * @param items - items to page through.
	 * @param curPosition - of item that is to be opened first.
	 */
	public ListPager(final ArrayList<T> items, final View previous, final View next,
			final int curPosition) {
		super();
		bindViews(previous, next);
		this.setItems(items, curPosition);
	}

		/** Pager without data: both buttons stay disabled. */
		public ListPager(final ArrayList<T> curArray, final View previous, final View next) {
			dataless=true;
			bindViews(previous, next);
			this.setItems(null, 0);
		}

	public void setItems(final ArrayList<T> curArray, final int curPosition) {
		// Checked first, so a dataless pager never stores items even if setItems is called later.
		if (dataless==true){
			setNextEnabled(nextView,false);
			setPreviousEnabled(previousView,false);
		}
		else if ((curArray!=null && !curArray.isEmpty())){

			this.items=curArray;
			final int count=this.items.size();
			// An out-of-range start, such as -1 or the size itself, falls back to index 0.
			if ((curPosition) >= 0 && curPosition < count) {
				position = curPosition;
			} else {
				position = 0;
			}

			current=curArray.get(position);

			// check if next and previous buttons needs to be disabled
			setNextEnabled(nextView, (position + 1 >= 0 && position + 1 < count));
			// For 3 items at position 0, next is enabled and previous disabled; a single item
			// disables both.
			setPreviousEnabled(previousView,(position - 1 >= 0 && position - 1 < count));

		}
		
	}

	/**
	 * Returns the stored list itself, so changes made through it affect the pager.
	 */
	public final ArrayList<T> getItems() {
		return this.items;
	}

	public final void clearItems() {
		// Empties the stored list in place, so the caller's list passed to setItems is emptied
		// too; position is left unchanged.
		if (items != null){
			items.clear();
		}
		current = null;
	}


	public final int getPosition() {
		return position;
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}


	@Override
     public final void moveNext() {
		if (dataless==true){
			refreshView();
			setNextEnabled(nextView,false);
			setPreviousEnabled(previousView,false);
		}
		else if (items != null) {
			boolean enableNext = false;
			boolean enablePrevious = false;
			final int i = position + 1;
			final int count = items.size();
			// At the last item nothing happens: position, current item and buttons stay the same.
			if (i >= 0 && i < count) {
				current=items.get(i);
				position = i;
				refreshViewAfterMove();
				if (position + 1 >= 0 && position + 1 < count) {
					enableNext = true;
				}
				enablePrevious = true;
				setNextEnabled(nextView, enableNext);
				setPreviousEnabled(previousView, enablePrevious);
			}
		}
	}

	@Override
     public final void movePrevious() {
		if (dataless==true){
			refreshViewAfterMove();
			setNextEnabled(nextView,false);
			setPreviousEnabled(previousView,false);
		}
		else if (items != null) {
			boolean enablePrevious = false;
			boolean enableNext = false;
			final int i = position - 1;
			final int count = items.size();
			if (i >= 0 && i < count) {
				current=items.get(i);
				position = i;
				// A backward move refreshes with refreshView, a forward one with
				// refreshViewAfterMove.
				refreshView();
				if (position - 1 >= 0 && position - 1 < count) {
					enablePrevious = true;
				}
				enableNext = true;
				setPreviousEnabled(previousView, enablePrevious);
				setNextEnabled(nextView, enableNext);
			}
		}
	}
	
	public void setPosition(final int position){
		if (items != null && items.size()>0){
			// Reuses the stored list, so the position is clamped and the buttons reset as in
			// setItems; a subclass override of setItems also runs.
			setItems(items, position);
		}
	}



}
