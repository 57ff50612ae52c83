/*
 * TextWatcher attached to the currency label of the general settings screen. Only afterTextChanged
 * acts: it writes the name of the currencies entry at the pager's current position under
 * "currencyKey".
 */
package com.velbevik.view.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.velbevik.view.component.TextListPager;

/**
 * Any change to the currency label stores the name of the currency at the pager's position. This
 * relies on the position indexing fragment.currencies.
 */
final class CurrencyChangeWatcher implements TextWatcher
{
	final GeneralSettingsFragment fragment;
	final TextListPager pager;

	CurrencyChangeWatcher(GeneralSettingsFragment fragment,
	        TextListPager pager)
	{
		this.fragment = fragment;
		this.pager = pager;
	}

	/**
	 * The stored value is the entry's name field, not the label text passed in as s, so the two
	 * can differ without affecting what is saved.
	 */
	@Override
	public final void afterTextChanged(Editable s)
	{
		// fragment.currencies is null after onDestroy.
		fragment.settings.putString("currencyKey",
		        fragment.currencies.get(pager.getPosition()).name);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
	        int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
	        int count)
	{
	}

}
