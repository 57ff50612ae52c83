/*
 * TextListPager over the NamedPlace currencies of GeneralSettingsFragment. The list, the two arrow
 * views, the starting position and the label go straight to super, and the only behaviour added is
 * the pair of text colours read from resources.
 */
package com.velbevik.view.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.velbevik.model.NamedPlace;
import com.velbevik.view.component.TextListPager;
import com.quito.guide.R;

import java.util.ArrayList;

/**
 * Currency pager. It overrides only the two text colours and passes everything else to
 * TextListPager unchanged.
 */
final class CurrencyPager extends TextListPager<NamedPlace>
{
	final GeneralSettingsFragment fragment;

	/**
	 * The raw ArrayList is handed unchecked to the typed superclass, so its elements must be
	 * NamedPlace for the pager's element type to hold.
	 */
	CurrencyPager(GeneralSettingsFragment fragment, ArrayList currencies,
	        View leftButton, View rightButton, int startingPosition, TextView textView)
	{
	    super(currencies, leftButton, rightButton, startingPosition,
	            textView);
	    this.fragment = fragment;
	}

	/**
	 * Dark grey from the resources.
	 */
	@Override
	protected final int getActiveColor(Resources res)
	{
		return res.getColor(R.color.TGDarkGreyColor);
	}

	/**
	 * Light grey from the resources.
	 */
	@Override
	protected final int getInactiveColor(Resources res)
	{
		return res.getColor(R.color.TGLightGreyColor);
	}
}
