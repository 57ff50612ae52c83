/*
 * Shows a list in a dialog fragment and reports the picked item's id, cast to int, together with
 * getListId() to an OnItemChosenListener, trying the parent fragment first and then the activity;
 * with neither, the pick is dropped but the dialog still closes. Subclasses supply the adapter and
 * the list id. The adapter is made in onCreateView, so onActivityCreated, which runs after it, can
 * read it. When the adapter holds exactly one item, the list is hidden and that item is chosen at
 * once without any click.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velbevik.view.fragment.BaseDialogFragment;
import com.quito.guide.R;

public abstract class AbstractListDialog<T extends BaseAdapter> extends BaseDialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Null before onCreateView and again after onDestroy, so refreshList does nothing outside that
	 * span.
	 */
	protected T adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId(), container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = createAdapter();
		// With one item no adapter or click listener is set and the view stays invisible, since
		// onActivityCreated picks that item and dismisses; zero items or a null adapter still go
		// to the list as usual.
		if(adapter != null && adapter.getCount() == 1) {
			rootView.setVisibility(View.INVISIBLE);
		} else {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		return rootView;
	}

	/**
	 * When list contains only one item, item will be automatically chosen. Actually no dialog will be displayed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(adapter != null && adapter.getCount() == 1) {
			if(getParentFragment() instanceof OnItemChosenListener) {
				((OnItemChosenListener) getParentFragment()).onItemChosen(getListId(), (int) adapter.getItemId(0));
			} else if(getActivity() instanceof OnItemChosenListener) {
				((OnItemChosenListener) getActivity()).onItemChosen(getListId(), (int) adapter.getItemId(0));
			}
			dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	protected int getLayoutId() {
		return R.layout.list_view_v3;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(getParentFragment() instanceof OnItemChosenListener) {
			((OnItemChosenListener) getParentFragment()).onItemChosen(getListId(), (int) id);
		} else if(getActivity() instanceof OnItemChosenListener) {
			((OnItemChosenListener) getActivity()).onItemChosen(getListId(), (int) id);
		}
		dismiss();
	}

	protected abstract T createAdapter();

	protected abstract int getListId();

	public final void refreshList() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
