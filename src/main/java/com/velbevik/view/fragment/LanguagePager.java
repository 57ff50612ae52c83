/*
 * TextListPager over the language names of GeneralSettingsFragment. It passes the list, arrow
 * views, starting position and label to super and supplies only the active and inactive text
 * colours.
 */
package com.velbevik.view.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.TextListPager;
import com.quito.guide.R;

import java.util.ArrayList;

/**
 * Language pager with the same dark and light grey colours as the currency pager.
 */
final class LanguagePager extends TextListPager<String>
{
	final GeneralSettingsFragment fragment;

	LanguagePager(GeneralSettingsFragment fragment, ArrayList languages,
	        View leftButton, View rightButton, int startingPosition, TextView textView)
	{
	    super(languages, leftButton, rightButton, startingPosition,
	            textView);
	    this.fragment = fragment;
	}

	/**
	 * Active text uses TGDarkGreyColor and inactive text TGLightGreyColor, both read from the
	 * given Resources on each call.
	 */
	@Override
	protected final int getActiveColor(Resources res)
	{
		return res.getColor(R.color.TGDarkGreyColor);
	}

	@Override
	protected final int getInactiveColor(Resources res)
	{
		return res.getColor(R.color.TGLightGreyColor);
	}
}
