/*
 * TextWatcher for the language label of the general settings screen, switching the app's language
 * in place. On each change it picks the Locale at the pager's position, writes it into the shared
 * resource Configuration and saves its language code through settings. It then resets five labels
 * so they reload in the new language and calls onLanguageChanged on the parent fragment or,
 * failing that, on the activity.
 */
package com.velbevik.view.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.DualToggle;
import com.velbevik.view.component.TextListPager;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs when the language label changes. It applies the locale at the pager's position to the
 * resources, saves the language, refreshes the static labels and notifies a listener.
 */
final class LanguageChangeWatcher implements TextWatcher
{
	final GeneralSettingsFragment fragment;
	/**
	 * Raw list read as Locale by position; it has to stay parallel to the pager's language list.
	 */
	final ArrayList locales;
	final TextListPager pager;
	final View rootView;
	final DualToggle toggleGroup;

	LanguageChangeWatcher(GeneralSettingsFragment fragment,
	        ArrayList locales, TextListPager pager, View view,
	        DualToggle toggleGroup)
	{
		this.fragment = fragment;
		this.locales = locales;
		this.pager = pager;
		rootView = view;
		this.toggleGroup = toggleGroup;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		// The position must index locales. If languages came from the fallback, locales is empty
		// and no locale is applied.
		Locale locale = pager.getPosition() < locales.size() ? (Locale) locales
		        .get(pager.getPosition()) : null;
		if (locale != null)
		{
			Resources resources = fragment.getResources();
			Configuration configuration = resources
			        .getConfiguration();
			// The Configuration from getConfiguration is changed in place, and updateConfiguration
			// then applies it to these resources.
			configuration.locale = locale;
			// The configuration is changed before the setText calls below so those strings resolve
			// in the new language.
			resources.updateConfiguration(configuration,
			        resources.getDisplayMetrics());
			// getLanguage stores only the language code, for example "fr" for Locale.FRANCE, so
			// any country part is not saved.
			fragment.settings.setLanguage(locale.getLanguage());
			// The views are looked up on every change, so each id must exist in rootView; a
			// missing one makes findViewById return null and setText throw.
			TextView homeCurrencyTitleText = (TextView) rootView
			        .findViewById(R.id.homeCurrencyTitleTV);
			TextView languageTitleText = (TextView) rootView
			        .findViewById(R.id.languageTitleTV);
			TextView distanceUnitText = (TextView) rootView
			        .findViewById(R.id.distanceUnitTV);
			homeCurrencyTitleText.setText(R.string.Home_Currency);
			languageTitleText.setText(R.string.Language);
			distanceUnitText.setText(R.string.Distance);
			toggleGroup
			        .setPrimaryText(fragment.getString(R.string.Kilometers));
			toggleGroup.setSecondaryText(fragment.getString(R.string.Miles));
			// Only one listener is told: the parent fragment wins over the activity.
			if (fragment.getParentFragment() instanceof OnLanguageChangedListener) ((OnLanguageChangedListener) fragment
			        .getParentFragment()).onLanguageChanged();
			else if (fragment.getActivity() instanceof OnLanguageChangedListener) ((OnLanguageChangedListener) fragment
			        .getActivity()).onLanguageChanged();
		}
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
