/*
 * Builds a full-screen dialog that shows one transport segment from a JSON string passed in its
 * arguments. showLoadingDialog stores the JSON under "mess" and shows the dialog, and onCreateView
 * parses it and fills each section: logo, route codes and cities, carrier and number, departure,
 * arrival, booking notes, craft, duration and an optional check-in button. Views whose fields are
 * empty are hidden. Values read early feed later sections: the parsed departure time and the
 * departure airport's time zone decide whether the check-in button appears and what a click opens.
 * Any exception while filling the view dismisses the dialog.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;

final public class TransportDetailFragment extends PopupDialogFragment {

	/**
	 * @param message
	 *            transport description as JSON
	 * */
	public static TransportDetailFragment showLoadingDialog(final FragmentManager fragmentManager, final String message) {
		// Runs before show with the same "loading" tag, matching the remove-then-show pattern of
		// CheckingWaitFragment.showChecking.
		removeFragmentByTag(fragmentManager, "loading");
		TransportDetailFragment dialog = new TransportDetailFragment();
		dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = new Bundle();
		// onCreateView reads the JSON back from the fragment arguments under this "mess" key, so
		// both places must use the same key.
		args.putString("mess", message);
		dialog.setArguments(args);
		dialog.show(fragmentManager, "loading");
		return dialog;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View res = inflater.inflate(R.layout.voyage_transport_dialog, container);

		try {
			res.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			String messAsString = getArguments().getString("mess");
			// An invalid string makes the JSONObject constructor throw, which reaches the outer
			// catch and dismisses the dialog.
			JSONObject mess = new JSONObject(messAsString);

			String transport_airline_logo = mess.optString("airline_logo");

			if (!StringUtils.isEmpty(transport_airline_logo)
					&& transport_airline_logo.lastIndexOf(".") > transport_airline_logo.lastIndexOf("/")) {
				// The logo file name is taken from the URL between the last "/" and the last ".";
				// a URL without a "." after the last "/" shows no logo.
				String airlineCode = transport_airline_logo.substring(
						transport_airline_logo.lastIndexOf("/") + 1,
						transport_airline_logo.lastIndexOf(".")).toLowerCase();
				Context applicationContext = getActivity()
						.getApplicationContext();
				// Example: a logo URL ending in "/AF.png" gives the code "af" and the cached file
				// "picture_flight_logo_img_af.png" in the shared graphics directory.
				String fileName = "picture_flight_logo_img_" + airlineCode
						+ ".png";
				((AbstractMtripActivity) getActivity()).getUiComponent()
						.displayWithForce(
								fileName,
								transport_airline_logo,
								(ImageView) res.findViewById(R.id.hearderTransportLogoIV),
								applicationContext, false,
								StoragePaths.getInstance(
										getActivity()
												.getApplicationContext())
										.getSharedGraphicsDir());
			} else {
				res.findViewById(R.id.hearderTransportLogoIV).setVisibility(
						View.GONE);
			}

			JSONObject transport_arrival_airport = mess
					.optJSONObject("transport_arrival_airport");
			TextView codeArrivalTitleTV = (TextView) res
					.findViewById(R.id.codeArrivalTitleTV);
			// Both code views start hidden and are shown only when an IATA code is present; the
			// font block further down can hide them again.
			codeArrivalTitleTV.setVisibility(View.GONE);
			boolean isFoundArrivalCode = false;
			if (transport_arrival_airport != null) {

				String transport_arrival_airport_code = transport_arrival_airport
						.optString("iata");
				if (!StringUtils.isEmpty(transport_arrival_airport_code)) {
					codeArrivalTitleTV.setVisibility(View.VISIBLE);
					codeArrivalTitleTV
							.setText(transport_arrival_airport_code);
					isFoundArrivalCode = true;
				}
			}

			JSONObject transport_departure_airport = mess
					.optJSONObject("transport_departure_airport");

			TextView codeDepartureTitleTV = (TextView) res
					.findViewById(R.id.codeDepartureTitleTV);
			codeDepartureTitleTV.setVisibility(View.GONE);

			boolean isFoundDepartureCode = false;
			// Stays null when there is no departure airport object; the check-in countdown then
			// keeps the departure time parsed in the device's default zone.
			String depAirportTimeZie = null;
			if (transport_departure_airport != null) {

				String transport_departure_airport_code = transport_departure_airport
						.optString("iata");
				if (!StringUtils.isEmpty(transport_departure_airport_code)) {
					codeDepartureTitleTV.setVisibility(View.VISIBLE);
					codeDepartureTitleTV
							.setText(transport_departure_airport_code);
					isFoundDepartureCode = true;
				}
				depAirportTimeZie = transport_departure_airport.optString("time_zone_region_name");
			}

			String transportType = mess.optString("transport_type");
			View headerLL = res.findViewById(R.id.headerLL);
			ImageView transportIconIV = (ImageView) res.findViewById(R.id.travelHeaderIV);
			transportIconIV.setImageResource(MtripUtils.getTransportDrawable(transportType));
			// The header height is a fraction of the screen height; for example, a 1920-pixel
			// screen with an integer resource of 4 gives 480.
			headerLL.getLayoutParams().height = AppPreferences.getInstance(res.getContext()).screenHeight
					/ getResources().getInteger(R.integer.transport_screen_percent);

			TextView iconTransportModeTV = (TextView) res.findViewById(R.id.iconTransportMode);
			iconTransportModeTV.setText(MtripUtils.getTransportIcon(transportType));
			iconTransportModeTV.setTypeface(FontManager.getMtripTypeface(res.getContext()));
			iconTransportModeTV.setBackgroundColor(res.getResources().getColor(R.color.darkGreyColor_pressed));

			String depCityName = mess.optString("departure_city");
			String arravCityName = mess.optString("arrival_city");
			boolean isValidDepCity = false;
			if (!StringUtils.isEmpty(depCityName)) {
				isValidDepCity = true;
			}
			boolean isValidArrCity = false;
			if (!StringUtils.isEmpty(arravCityName)) {
				isValidArrCity = true;
			}

			TextView departureTitleTV = (TextView) res
					.findViewById(R.id.departureTitleTV);
			TextView arrivalTitleTV = (TextView) res
					.findViewById(R.id.arrivalTitleTV);
			// Each city name that is missing is shown as empty text rather than hiding its view.
			if (isValidDepCity && isValidArrCity) {
				departureTitleTV.setText(depCityName);
				arrivalTitleTV.setText(arravCityName);
			} else if (isValidDepCity) {
				departureTitleTV.setText(depCityName);
				arrivalTitleTV.setText("");
			} else if (isValidArrCity) {
				departureTitleTV.setText("");
				arrivalTitleTV.setText(arravCityName);
			} else {
				departureTitleTV.setText("");
				arrivalTitleTV.setText("");
			}

			Typeface fontInstanceOpenSansRegular = FontManager
					.getOpenSansRegularTypeface(getActivity()
							.getApplicationContext());
			Typeface fontInstanceKsb = FontManager
					.getKsbTypeface(getActivity().getApplicationContext());

			// Codes are shown only when both sides have one. The cities then use the regular font
			// and the codes use the Ksb typeface; otherwise both codes are hidden and the cities
			// take the Ksb typeface.
			if (isFoundArrivalCode && isFoundDepartureCode) {
				departureTitleTV.setTypeface(fontInstanceOpenSansRegular);
				arrivalTitleTV.setTypeface(fontInstanceOpenSansRegular);
				codeArrivalTitleTV.setVisibility(View.VISIBLE);
				codeDepartureTitleTV.setVisibility(View.VISIBLE);
				codeArrivalTitleTV.setTypeface(fontInstanceKsb);
				codeDepartureTitleTV.setTypeface(fontInstanceKsb);
			} else {
				departureTitleTV.setTypeface(fontInstanceKsb);
				arrivalTitleTV.setTypeface(fontInstanceKsb);
				codeArrivalTitleTV.setVisibility(View.GONE);
				codeDepartureTitleTV.setVisibility(View.GONE);
				codeArrivalTitleTV.setTypeface(fontInstanceOpenSansRegular);
				codeDepartureTitleTV.setTypeface(fontInstanceOpenSansRegular);
			}

			String transport_airline_company = mess
					.optString("airline_company");
			boolean isValidTransportComp = false;
			if (!StringUtils.isEmpty(transport_airline_company)) {
				isValidTransportComp = true;
			}

			String transport_number = mess.optString("transport_number");
			boolean isValidTransportNumber = false;
			if (!StringUtils.isEmpty(transport_number)) {
				isValidTransportNumber = true;
			}

			// With both values, both views are filled. With neither, the whole row is hidden. With
			// only one, the view for the missing value is hidden.
			if (isValidTransportComp && isValidTransportNumber) {
				TextView depInfoTitleTV = (TextView) res
						.findViewById(R.id.transporNumberValueTV);
				depInfoTitleTV.setText(transport_number);
				TextView companyNameTV = (TextView) res
						.findViewById(R.id.companyValueTV);
				companyNameTV.setText(transport_airline_company);
			} else {
				if (StringUtils.isEmpty(transport_airline_company)
						&& StringUtils.isEmpty(transport_number)) {
					res.findViewById(R.id.compNumberTL).setVisibility(
							View.GONE);
				} else {
					if (isValidTransportComp) {
						res.findViewById(R.id.transporNumberValueTV)
								.setVisibility(View.GONE);
						TextView companyNameTV = (TextView) res
								.findViewById(R.id.companyValueTV);
						companyNameTV.setText(transport_airline_company);
					}
					if (isValidTransportNumber) {
						res.findViewById(R.id.companyValueTV).setVisibility(
								View.GONE);
						TextView depInfoTitleTV = (TextView) res
								.findViewById(R.id.transporNumberValueTV);
						depInfoTitleTV.setText(transport_number);
					}
				}
			}

			boolean isValidDepAirport = false;
			String depAirportName = mess.optString("departure_airport");
			if (!StringUtils.isEmpty(depAirportName)) {
				isValidDepAirport = true;
			}

			boolean isValidDepTerminal = false;
			String depTerminalNumber = mess.optString("departure_terminal");
			if (!StringUtils.isEmpty(depTerminalNumber)) {
				isValidDepTerminal = true;
			}

			boolean isValidDepTime = false;
			String depTime = mess.optString("departure");
			// These formatters use the device locale, with a long date style and a short time
			// style; the time formatter is reused for the arrival time.
			DateFormat dateDepInstance = DateFormat.getDateInstance(DateFormat.LONG);
			DateFormat timeDepInstance = DateFormat.getTimeInstance(DateFormat.SHORT);
			SimpleDateFormat sd = null;
			long depTimeMillis = -1;
			if (!StringUtils.isEmpty(depTime)) {

				try {
					// The pattern parses local timestamps in the device's default time zone. sd is
					// kept so the arrival parse below can reuse it.
					sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					depTimeMillis = sd.parse(depTime).getTime();
					isValidDepTime = true;
					((TextView) res.findViewById(R.id.dateDepartureTV))
							.setText(dateDepInstance.format(depTimeMillis));
					TextView timeDepTV = (TextView) res
							.findViewById(R.id.timeDepartureTV);
					timeDepTV.setText("");
					// The time is written only when departure_has_time is true; otherwise the
					// departure shows its date alone.
					if (mess.optBoolean("departure_has_time")) {
						timeDepTV.setText(timeDepInstance.format(depTimeMillis));
					}

				} catch (ParseException e) {
					// On a parse failure depTimeMillis stays -1, so the departure block and the
					// check-in countdown treat the time as missing.
					isValidDepTime = false;
				}
			}

			// A parsed instant at or before the epoch is treated the same as a missing time.
			if (isValidDepTime && depTimeMillis < 1) {
				isValidDepTime = false;
			}

			// The first line prefers the airport name, then falls back to the long departure date,
			// and is otherwise hidden. The terminal line is the prefix from getTerminalPrefix for
			// this transport type followed by the terminal number.
			if (isValidDepAirport || isValidDepTerminal || isValidDepTime) {
				if (isValidDepAirport) {
					TextView departureCityNameTV = (TextView) res
							.findViewById(R.id.departureCityNameTV);
					departureCityNameTV.setText(depAirportName);
				} else {
					if (isValidDepTime) {
						((TextView) res.findViewById(R.id.departureCityNameTV))
								.setText(dateDepInstance.format(depTimeMillis));
					} else {
						res.findViewById(R.id.departureCityNameTV)
								.setVisibility(View.GONE);
					}
				}
				if (isValidDepTerminal) {
					TextView departureTerminalNumberTV = (TextView) res
							.findViewById(R.id.departureTerminalNumberTV);
					departureTerminalNumberTV.setText(MtripUtils
							.getTerminalPrefix(transportType, res.getContext())
							+ depTerminalNumber);
				} else {
					res.findViewById(R.id.departureTerminalNumberTV)
							.setVisibility(View.GONE);
				}
			} else {
				// With no airport, terminal or valid time, the departure title is hidden along
				// with its two lines.
				res.findViewById(R.id.departureCityNameTV).setVisibility(
						View.GONE);
				res.findViewById(R.id.depInfoTitle).setVisibility(View.GONE);
				res.findViewById(R.id.departureTerminalNumberTV)
						.setVisibility(View.GONE);
			}

			boolean isValidArrTime = false;
			String arrTime = mess.optString("arrival");
			long arrTimeMillis = -1;
			if (!StringUtils.isEmpty(arrTime)) {
				// At this point the flag only means the string is non-empty; it is cleared below
				// if parsing fails or yields a value below 1.
				isValidArrTime = true;
			}

			try {
				TextView timeArrivalDayNumberTV = (TextView) res
						.findViewById(R.id.timeArrivalDayNumberTV);
				TextView timeArrivalTV = (TextView) res
						.findViewById(R.id.timeArrivalTV);
				timeArrivalTV.setText("");
				timeArrivalDayNumberTV.setText("");
				// The arrival string is parsed only when arrival_has_time is true. Otherwise
				// arrTimeMillis stays -1, and the check below marks the arrival time invalid even
				// though a string was present.
				if (mess.optBoolean("arrival_has_time")) {
					if(sd == null){
						sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					}
					
					arrTimeMillis = sd.parse(arrTime).getTime();
					timeArrivalTV.setText(timeDepInstance.format(arrTimeMillis));
					// Compares the start of each calendar day. A late-evening departure with an
					// arrival the next morning gives 1, shown as "(+1)". An arrival on the
					// previous day gives -1, shown as "(-1)" because the minus sign comes from the
					// number. The same day leaves the label empty.
					int diff = (int) AppUtils.daysBetweenExact(AppUtils.startOfDayMillis(depTimeMillis), AppUtils.startOfDayMillis(arrTimeMillis));
					if (diff != 0) {
						if (diff > 0) {
							timeArrivalDayNumberTV.setText("(+" + diff + ")");
						} else {
							timeArrivalDayNumberTV.setText("(" + diff + ")");
						}
					}
				}

			} catch (ParseException e) {
				isValidArrTime = false;
			}

			if (isValidArrTime && arrTimeMillis < 1) {
				isValidArrTime = false;
			}

			boolean isValidArrAirport = false;
			String arrAirportName = mess.optString("arrival_airport");
			if (!StringUtils.isEmpty(arrAirportName)) {
				isValidArrAirport = true;
			}

			boolean isValidArrTerminal = false;
			String arrTerminalNumber = mess.optString("arrival_terminal");
			if (!StringUtils.isEmpty(arrTerminalNumber)) {
				isValidArrTerminal = true;
			}

			// Same fallback order as the departure block, but the date-only fallback formats the
			// arrival instant with the long date formatter.
			if (isValidArrAirport || isValidArrTerminal || isValidArrTime) {
				if (isValidArrAirport) {
					TextView arrivalCityNameTV = (TextView) res
							.findViewById(R.id.arrivalCityNameTV);
					arrivalCityNameTV.setText(arrAirportName);
				} else {
					if (isValidArrTime) {
						((TextView) res.findViewById(R.id.arrivalCityNameTV))
								.setText(dateDepInstance.format(arrTimeMillis));
					} else {
						res.findViewById(R.id.arrivalCityNameTV).setVisibility(
								View.GONE);
					}
				}
				if (isValidArrTerminal) {

					TextView arrivalTerminalNumberTV = (TextView) res
							.findViewById(R.id.arrivalTerminalNumberTV);
					arrivalTerminalNumberTV.setText(MtripUtils
							.getTerminalPrefix(transportType, res.getContext())
							+ arrTerminalNumber);

				} else {
					res.findViewById(R.id.arrivalTerminalNumberTV)
							.setVisibility(View.GONE);
				}
			} else {
				res.findViewById(R.id.arrivalInfoTitle).setVisibility(View.GONE);
				res.findViewById(R.id.arrivalCityNameTV)
						.setVisibility(View.GONE);
				res.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(
						View.GONE);
			}

			String commentsText = mess.optString("comments");
			String reservationReference = mess
					.optString("reservation_reference");

			boolean isValidVoyageComm = false;
			boolean isValidVoyageComm2 = false;
			if (!StringUtils.isEmpty(reservationReference)) {
				isValidVoyageComm2 = true;
			}
			if (!StringUtils.isEmpty(commentsText)) {
				isValidVoyageComm = true;
			}

			// With neither a reference nor comments, the heading, reservation row, separator and
			// comments are all hidden. Otherwise each missing part is hidden on its own.
			if (!isValidVoyageComm && !isValidVoyageComm2) {
				View additionalInfoSeparator = res
						.findViewById(R.id.additionalInfoTV);
				additionalInfoSeparator.setVisibility(View.GONE);
				res.findViewById(R.id.reservationLL).setVisibility(View.GONE);
				res.findViewById(R.id.additionalInfoSeparator).setVisibility(
						View.GONE);
				res.findViewById(R.id.commentsTV).setVisibility(View.GONE);
			} else {
				if (isValidVoyageComm2) {
					TextView reservationRefTV = (TextView) res
							.findViewById(R.id.reservationRefTV);
					reservationRefTV.setText(reservationReference);
				} else {
					res.findViewById(R.id.reservationLL)
							.setVisibility(View.GONE);
				}
				if (isValidVoyageComm) {
					TextView depInfoTitleTV = (TextView) res
							.findViewById(R.id.commentsTV);
					depInfoTitleTV.setText(commentsText);
				} else {
					res.findViewById(R.id.additionalInfoSeparator)
							.setVisibility(View.GONE);
					res.findViewById(R.id.commentsTV).setVisibility(View.GONE);
				}
			}

			// The craft row is filled when transport_craft is non-empty and hidden otherwise.
			String transport_craft = mess.optString("transport_craft");
			boolean isValidTransportCraft = false;
			if (!StringUtils.isEmpty(transport_craft)) {
				isValidTransportCraft = true;
			}

			if (isValidTransportCraft) {
				TextView transportCraftRefTV = (TextView) res
						.findViewById(R.id.transportCraftRefTV);
				transportCraftRefTV.setText(transport_craft);
			} else {
				res.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);
			}

			View flightDurationLL = res.findViewById(R.id.flightDurationLL);
			flightDurationLL.setVisibility(View.GONE);
			// The duration is read in seconds, and optLong gives 0 when the key is missing, which
			// keeps the row hidden. For example, 5400 is passed to formatDuration as 5,400,000
			// milliseconds.
			long fligtDurationInSeconds = mess.optLong("transport_duration");
			if(fligtDurationInSeconds>0){
				String duration = AppUtils.formatDuration(getActivity().getApplicationContext(), fligtDurationInSeconds * 1000);
				if(!StringUtils.isEmpty(duration)){
					((TextView) res.findViewById(R.id.flightDurationRefTV)).setText(duration);
					// The match on "Plane" ignores case and picks the flight-duration title; every
					// other type gets the generic duration title.
					if("Plane".equalsIgnoreCase(transportType)){
					((TextView) res.findViewById(R.id.flightDurationTitleTV)).setText(R.string.Flight_duration);
					} else {
					((TextView) res.findViewById(R.id.flightDurationTitleTV)).setText(R.string.Duration_tow_points_);
					}
					flightDurationLL.setVisibility(View.VISIBLE);
				}
			}
			
			
			
			View filghtCheckingLL = res.findViewById(R.id.filghtCheckingLL);
			// Hidden by default. It becomes visible only when a link exists for the chosen
			// language and the hour count below is not negative.
			filghtCheckingLL.setVisibility(View.GONE);
			
			
			// The check-in links object maps language codes to URLs; a missing or empty object
			// leaves the section hidden.
			if(mess.has("transport_airline_check_in_links")){
				JSONObject transport_airline_check_in_links = mess.optJSONObject("transport_airline_check_in_links");
				if(transport_airline_check_in_links!=null && transport_airline_check_in_links.length()>0){
					
					final AppPreferences appPreferences = AppPreferences.getInstance(getActivity().getApplicationContext());
					String defLang = appPreferences.locale.getLanguage();
					
					// Falls back to "en" when the device language has no entry. If "en" is also
					// absent, the has check below fails and the section stays hidden.
					if(!transport_airline_check_in_links.has(defLang)){
						defLang = "en";
						transport_airline_check_in_links.has(defLang);
					}
					
					if(transport_airline_check_in_links.has(defLang)){
						final String flightCheckingLink = transport_airline_check_in_links.optString(defLang);
						if(!StringUtils.isEmpty(flightCheckingLink)){
							
							// The departure string is parsed again in the departure airport's own
							// zone, so the countdown measures to the airport's local departure
							// time instead of a device-zone reading of the same digits.
							if(!StringUtils.isEmpty(depAirportTimeZie) && isValidDepTime){
								sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								sd.setTimeZone(TimeZone.getTimeZone(depAirportTimeZie));
								depTimeMillis = sd.parse(depTime).getTime();
							}
							
							long diffInSeconds = FlightCheckingIntentService.millisUntil(depTimeMillis);
							// Integer division by 60 twice: a value of 90000 gives 25, and
							// anything from 0 to 3599 gives 0, which still shows the button.
							long diffInHours = diffInSeconds/60/60;
							
							if(diffInHours>=0){
								filghtCheckingLL.setVisibility(View.VISIBLE);
								// depTimeMillis is reassigned above, so the listener captures this
								// final copy.
								final long depMillis = depTimeMillis;
								res.findViewById(R.id.flightCheckBtn).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The hour count is recomputed at click time, so a dialog
										// left open switches from the waiting screen to the web
										// view once the count drops to 24 or fewer.
										long diffInSeconds = FlightCheckingIntentService.millisUntil(depMillis);
										long diffInHours = diffInSeconds/60/60;
										// Example: 25 hours opens CheckingWaitFragment, while 24
										// or fewer opens the booking web view with the check-in
										// link.
										if(diffInHours>24){
											CheckingWaitFragment.showChecking(getActivity().getSupportFragmentManager());
										} else {
											Navigator.getInstance().startBookingWebView(-1, getActivity(), "", flightCheckingLink);
										}
									}
								});
							}
							
						}
					}
				}
			}
			
			
			
			
		} catch (Exception e) {
			// Any exception from the whole fill sequence, including the parse in the check-in
			// block, dismisses the dialog; the partly filled view is still returned.
			dismiss();
		}
		return res;
	}

}
