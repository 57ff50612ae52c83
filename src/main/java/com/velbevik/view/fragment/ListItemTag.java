/*
 * Row tag whose rowKey becomes the id of a swipe-deletion Undoable.
 */
package com.velbevik.view.fragment;

class ListItemTag {
	public int rowKey;
	public int sortOrder;
	public int count;
}
