/*
 * Builds the general settings screen from three parts: a pair of toggle buttons for metric or
 * non-metric distance, a pager over currencies and a pager over languages. The currency and
 * language lists are loaded from the secondary DAO. Each pager starts at the stored preference,
 * and text-change watchers on the pager labels respond when the shown entry changes. The lists are
 * kept in fields so onDestroy can clear them.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.model.NamedPlace;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.DualToggle;
import com.velbevik.view.component.TextListPager;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Locale;

public class GeneralSettingsFragment extends
					AbstractTripFragment{

		ArrayList<NamedPlace> currencies = null;
		private ArrayList<String> languages = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				final Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.settings_general_layout,container, false);
					
			this.currencies = this.getSecondaryDao().getCurrencies();
			
			// locales and languages are filled in the same loop, so position i in one matches
			// position i in the other.
			final ArrayList<Locale> locales = new ArrayList<Locale>();
			
			final ArrayList<String> appLanguages = this.getSecondaryDao().getLanguages();
			this.languages = new ArrayList<String>();
			for (String l : appLanguages) {
				Locale appLocale = new Locale(l);
				// The name follows the device's default locale; for example, code "de" shows as
				// "German" on an English device.
				this.languages.add(appLocale.getDisplayLanguage());
				locales.add(appLocale);
			}
			
			final Context context = getActivity().getApplicationContext();
			
			//Distance
			ToggleButton primaryToggle = (ToggleButton)view.findViewById(R.id.firstTB);
			ToggleButton secundaryToggle = (ToggleButton)view.findViewById(R.id.secondTB);
			
			DualToggle toggleGroup = new DualToggle(primaryToggle, secundaryToggle);
			// The primary button, which gets the kilometres listener, starts checked when the
			// stored preference is metric.
			toggleGroup.setPrimaryChecked(AppPreferences.usesMetricUnits(context));
			toggleGroup.setPrimaryTouchListener(new KilometersTouchListener(this));
			
			toggleGroup.setSecondaryTouchListener(new MilesTouchListener(this));
			
			
			
			//Currencies
			NamedPlace currencyFromSettings = AppPreferences.getCurrency(this.getSecondaryDao());
			
			// Stays at the first currency when none is stored or no name matches.
			int initialCurrencyIndex = 0;
			
			if(currencyFromSettings != null){
				// Names are compared ignoring case, and the last match wins; for example, [EUR,
				// USD] with "usd" stored gives index 1.
				for (NamedPlace currency : this.currencies){
					initialCurrencyIndex = (currency.name
							.equalsIgnoreCase(currencyFromSettings.name)) ? this.currencies
							.indexOf(currency) : initialCurrencyIndex;
				}
			}
			
			final TextView currencytV = (TextView)view.findViewById(R.id.homeCurrencyTV);
			
			final TextListPager<NamedPlace> currencyPagerController = new CurrencyPager(this, currencies, view.findViewById(R.id.previousHomeCurrencyBtn), 
					view.findViewById(R.id.nextHomeCurrencyBtn), initialCurrencyIndex, currencytV);
			
			currencytV.addTextChangedListener(new CurrencyChangeWatcher(this, currencyPagerController));
			
			//Language
			Locale defaultLocale = AppPreferences.getLocale(context);
			String defaultLanguage = defaultLocale.getLanguage();
			
			// Several Norwegian codes are folded together, so each of them shows the display name
			// of plain "no".
			final boolean isNorwegian = "nn".equalsIgnoreCase(defaultLanguage) 
					|| "nb_NO".equalsIgnoreCase(defaultLanguage) 
					|| "no".equalsIgnoreCase(defaultLanguage)
					|| "nb".equalsIgnoreCase(defaultLanguage);
			
			String languageToShow = (isNorwegian) ? new Locale("no").getDisplayLanguage()
					: defaultLocale.getDisplayLanguage();
			
			// This added name has no matching entry in locales.
			if (this.languages.isEmpty())
				this.languages.add(defaultLocale.getDisplayLanguage());
			
			final TextView languageTv = (TextView) view.findViewById(R.id.languageTV);
			
			// indexOf gives -1 when the shown name is not in the list, and that value is passed to
			// the pager unchanged.
			int initialLanguageIndex = this.languages.indexOf(languageToShow);
			
			final TextListPager<String> languagePagerController = new LanguagePager(this, languages, view.findViewById(R.id.previousLanguageBtn), 
					view.findViewById(R.id.nextLanguageBtn), initialLanguageIndex, languageTv);
			
			languageTv.addTextChangedListener(new LanguageChangeWatcher(this, locales, languagePagerController, view, toggleGroup));
			
			return view;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Both lists are still null if onCreateView never ran.
			if (this.currencies != null)
				this.currencies.clear();
			if (this.languages != null)
				this.languages.clear();
			this.currencies = null;
			this.languages = null;
		}
	
	}
