/*
 * Displays adapter items in a single horizontal row that scrolls by drag and fling, creating only
 * the children that overlap the visible width. Touches pass through dispatchTouchEvent to a
 * GestureDetector, whose listener changes scrollX or starts the Scroller and then calls
 * requestLayout. onLayout turns the change in scrollX into a pixel shift, moves children that
 * leave either edge into a recycle queue, fills gaps from the adapter on both sides and places
 * every child. While a fling runs, onLayout reposts itself each pass, and adapter changes reach
 * the same path through the data set observer.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView {

	// ListAdapter methods
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Only ListAdapter instances are accepted; any other Adapter throws ClassCastException
		// here.
		setListAdapter((ListAdapter) adapter);

	}

	protected ListAdapter adapter;
	protected Scroller scroller;
	/**
	 * Scroll position in pixels from the start of the row. onLayout clamps it to 0..maxScrollX,
	 * and its difference from previousScrollX, the value at the last layout, is the shift applied
	 * to the children.
	 */
	protected int scrollX;
	protected int previousScrollX;
	private GestureDetector gestureDetector;
	/**
	 * onLayout reposts this while the Scroller is still running, so each frame of a fling triggers
	 * another layout pass.
	 */
	final Runnable scrollRunnable = new Runnable(){
		@Override
		public void run() {
			requestLayout();
		}};

		public boolean hasStableIds = true;
		OnItemClickListener onItemClickListener;
		OnItemLongClickListener onItemLongClickListener;
		OnItemSelectedListener onItemSelectedListener;
		boolean dataChanged = false;
		private DataSetObserver dataSetObserver = new DataSetObserver() {
			@Override
			public final void onChanged() {
				synchronized (HorizontalListView.this) {
					dataChanged = true;
				}
				invalidate();
				requestLayout();
			}

			@Override
			public final void onInvalidated() {
				reload();
				invalidate();
				requestLayout();
			}
		};
		/**
		 * X coordinate of the first child's left edge. It grows by a child's width when that child
		 * is dropped off the left and shrinks when one is added there.
		 */
		private int leftEdgeOffset=0;
		/**
		 * Adapter index just before the first child, so child i shows item firstPosition+1+i; -1
		 * means the first child is item 0.
		 */
		int firstPosition = -1;
		/**
		 * Largest allowed scrollX; it stays unbounded until the last adapter item has been laid
		 * out once.
		 */
		private int maxScrollX = Integer.MAX_VALUE;
		private boolean useChildMeasure = true;

		private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
			@Override
			public final boolean onDown(MotionEvent e) {
				return stopFling();
			}

			@Override
			public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return HorizontalListView.this.fling(velocityX);
			}

			@Override
			public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				synchronized (HorizontalListView.this) {
					// distanceX is positive when the finger moves left, which moves the content
					// further along the row.
					scrollX += (int) distanceX;
				}
				requestLayout();
				return true;
			} 

			@Override
			public final void onLongPress(MotionEvent e) {
				Rect viewRect = new Rect();
				int childCount = HorizontalListView.this.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = HorizontalListView.this.getChildAt(i);
					int left = child.getLeft();
					int right = child.getRight();
					int top = child.getTop();
					int bottom = child.getBottom();
					viewRect.set(left, top, right, bottom);
					if (viewRect.contains((int) e.getX(), (int) e.getY())) {
						if (onItemLongClickListener != null) {
							// Child i maps to adapter position firstPosition+1+i: for example,
							// firstPosition 4 and the third child (i 2) give item 7.
							onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, firstPosition+1+i, adapter.getItemId(i+(firstPosition+1)));
						}
						break;
					}
				}
			}

			@Override
			public final boolean onSingleTapConfirmed(MotionEvent e) {
				Rect viewRect = new Rect();
				int childCount = HorizontalListView.this.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = HorizontalListView.this.getChildAt(i);
					int left = child.getLeft();
					int right = child.getRight();
					int top = child.getTop();
					int bottom = child.getBottom();
					viewRect.set(left, top, right, bottom);
					if (viewRect.contains((int) e.getX(), (int) e.getY())) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(HorizontalListView.this, child, firstPosition+1+i, adapter.getItemId(firstPosition+1+i));
						}
						if (onItemSelectedListener != null) {
							onItemSelectedListener.onItemSelected(HorizontalListView.this, child, firstPosition+1+i, adapter.getItemId(firstPosition+1+i));
						}
						break;
					} 
				}
				// The tap is consumed even when it hits no child.
				return true;
			}
		};

		private SparseArray<View> viewsByType = new SparseArray<View>();
		/**
		 * Children removed at either edge; the head of the queue is passed to getView as
		 * convertView when a new item is added.
		 */
		private Queue<View> recycledViews = new LinkedList<View>();

		/**
		 * Adapter index of the next item to add at the right; it is decremented when a child
		 * leaves the right edge.
		 */
		private int nextRightIndex = 0;

		public HorizontalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			reset();
		}

		/**
		 * Clears the position state but leaves the children in place, so callers remove them
		 * themselves. The Scroller and GestureDetector are created once and then reused.
		 */
		private synchronized void reset() {
			firstPosition = -1;
			nextRightIndex = 0;
			leftEdgeOffset = 0;
			previousScrollX = 0;
			scrollX = 0;
			maxScrollX = Integer.MAX_VALUE;
			if (scroller==null) {
				scroller = new Scroller(this.getContext());
			}
			if (gestureDetector==null) {
				gestureDetector = new GestureDetector(this.getContext(), gestureListener);
			}
		}

		@Override
		public void setOnItemClickListener(OnItemClickListener listener) {
			this.onItemClickListener = listener;
		}
		@Override
		public void setOnItemLongClickListener(
				OnItemLongClickListener onItemLongClickListener) {
			this.onItemLongClickListener = onItemLongClickListener;
		}

		@Override
		public void setOnItemSelectedListener(
				OnItemSelectedListener onItemSelectedListener) {
			this.onItemSelectedListener = onItemSelectedListener;
		}

		public final void setListAdapter(ListAdapter adapter) {
			// The previous adapter is detached first so its changes stop triggering layouts. The
			// new adapter must be non-null, because it is registered straight away.
			if (this.adapter != null) {
				this.adapter.unregisterDataSetObserver(dataSetObserver);
			}
			this.adapter = adapter;
			this.adapter.registerDataSetObserver(dataSetObserver);
			reload();
		}

		@Override
		protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			if (this.adapter == null) {
				return;
			}

			// reset zeroes previousScrollX, so restoring scrollX afterwards makes dx equal to
			// minus the old offset, and the rebuilt row is shifted back to where it was.
			if (dataChanged) {
				int oldCurrentX = previousScrollX;
				reset();
				removeAllViewsInLayout();
				scrollX = oldCurrentX;
				dataChanged = false;
			}
			// While a fling runs, the Scroller supplies the position for this frame.
			if (scroller.computeScrollOffset()) {
				scrollX = scroller.getCurrX(); 
			}

			if (scrollX <= 0) {
				scrollX = 0;
				scroller.forceFinished(true);
			}

			if (scrollX >= maxScrollX) {
				scrollX = maxScrollX;
				scroller.forceFinished(true);
			}

			// A positive dx moves children right: previousScrollX 300 and scrollX 250 give a dx of
			// 50.
			int dx = previousScrollX - scrollX;

			//Remove items that scrolled off the left edge
			View firstChild = getChildAt(0);
			// A child is dropped once its right edge would sit at or left of 0 after the shift.
			while (firstChild != null && firstChild.getRight() + dx <= 0 ) {

				leftEdgeOffset += firstChild.getMeasuredWidth();
				recycledViews.offer(firstChild);

				removeViewInLayout(firstChild);

				firstPosition++;

				firstChild = getChildAt(0);
			}

			//Remove items to the right of the visible area
			View lastChild = getChildAt(getChildCount()-1);
			while (lastChild != null && lastChild.getLeft() + dx >= getWidth() ) {

				recycledViews.offer(lastChild);

				removeViewInLayout(lastChild);

				nextRightIndex--;
				lastChild = getChildAt(getChildCount()-1);
			}

			//Add and measure item to the right end
			lastChild = getChildAt(getChildCount()-1);
			int right_end = 0;
			if (lastChild != null) {
				right_end = lastChild.getRight();
			}
			// Fill while the shifted right end is still inside the view and items remain.
			while (right_end + dx < getWidth() && nextRightIndex < adapter.getCount()) {

				View newView = adapter.getView(nextRightIndex, recycledViews.poll(), this);
				addAndMeasureView(newView, -1);

				right_end += newView.getMeasuredWidth();

				if (nextRightIndex == adapter.getCount() - 1) {
					// When the last item is added, maxScrollX becomes the scroll position at which
					// its right end meets the view's right edge: previousScrollX 0, right_end 1500
					// and width 1000 give 500.
					maxScrollX = previousScrollX + right_end - getWidth();
				}

				// Content narrower than the view cannot scroll at all.
				if (maxScrollX < 0) {
					maxScrollX = 0;
				} 
				nextRightIndex++;
			}
			//Add and measure item to the left end
			firstChild = getChildAt(0);
			int left_end = 0;
			if (firstChild != null) {
				left_end = firstChild.getLeft();
			}
			// firstPosition is the item just left of the first child, so that item is added at
			// index 0 before the index is decremented; filling stops at -1.
			while (left_end + dx > 0 && firstPosition >= 0) {
				View newView = adapter.getView(firstPosition, recycledViews.poll(), this);
				addAndMeasureView(newView, 0);

				left_end -= newView.getMeasuredWidth();

				firstPosition--;
				
				leftEdgeOffset -= newView.getMeasuredWidth();
			}

			if (getChildCount() > 0) {
				// Children are placed side by side from the shifted left edge, at the top of the
				// view, each at its measured size.
				leftEdgeOffset += dx;
				left = leftEdgeOffset ;
				for (int i = 0; i<getChildCount(); i++) {
					View child = getChildAt(i);
					int childWidth = child.getMeasuredWidth();
					child.layout(left, 0, left+childWidth, child.getMeasuredHeight());
					left += childWidth;
				}
			}
			// Stored after placement so that the next pass measures dx from this position.
			previousScrollX = scrollX;

			if (!scroller.isFinished()) {
				post(scrollRunnable);
			}
		}

		/**
		 * A position of -1 appends and 0 prepends. Children without layout params get MATCH_PARENT
		 * in both directions, and each child is measured with this view's size as an upper bound.
		 */
		private void addAndMeasureView(View newView, int position) {
			ViewGroup.LayoutParams params = newView.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			addViewInLayout(newView, position, params, true);
			newView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		}

		@Override
		public View getSelectedView() {
			return null;
		}

		@Override
		public void setSelection(int position) {

		}

		final synchronized void reload() {
			reset();
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// When the height is not fixed, the view takes the height of its tallest child, capped
			// by an AT_MOST limit.
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				int height = 0;

				if (useChildMeasure) {
					// Height of the tallest current child
					int childCount = getChildCount();
					for (int i = 0; i < childCount; i++) {
						View view = getChildAt(i);

						// A spec of 0 is UNSPECIFIED, so each child reports its natural height.
						view.measure(0, 0);
						if (view.getMeasuredHeight()> height) {
							height = view.getMeasuredHeight();
						}
					}
				} else {
					// Height of the tallest adapter item, reusing one view per item type
					viewsByType.clear();
					int adapterCount = adapter.getCount();
					for (int i = 0; i < adapterCount; i++) {
						int type = adapter.getItemViewType(i);
						View cachedView = viewsByType.get(type);
						View newView = adapter.getView(i, cachedView, this);

						viewsByType.put(type, newView);

						newView.measure(0, 0);

						if (newView.getMeasuredHeight() > height ) {
							height = newView.getMeasuredHeight();
						}
					}
				}

				if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
					int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
					if (maxHeight < height) {
						height = maxHeight;
					}
				}
				setMeasuredDimension(this.getMeasuredWidth(), height);
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			boolean handled = super.dispatchTouchEvent(ev);
			// Children see the event first, and the gesture detector always sees it too, so
			// scrolling works even over clickable items.
			handled |= gestureDetector.onTouchEvent(ev);
			return handled;
		}

		protected final boolean fling(float velocityX) {
			synchronized (this) {
				// Velocity is negated because a rightward swipe has positive velocity but must
				// lower scrollX. The fling is bounded to 0..maxScrollX.
				scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
			}
			requestLayout();

			return true;
		}

		/**
		 * Called on every touch down, so a running fling stops under the finger.
		 */
		protected final boolean stopFling() {
			scroller.forceFinished(true);
			return true;
		}
}
