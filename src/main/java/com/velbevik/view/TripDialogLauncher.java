/*
 * Popup of actions for one trip visit. showVisitDialog puts the subject and visit ids into the
 * arguments. onCreateView copies them into fields, starts a background load of a five-slot summary
 * and wires the rows. The more-info, visited and rate rows are always active and forward to a
 * PoiVisitActionListener, with the parent fragment tried before the activity. The directions and
 * delete rows get listeners only after the summary loads, and only when enabled; otherwise they
 * are greyed.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.quito.guide.R;

/**
 * show dialog for trip POI data click events.
 */
public class TripDialogLauncher extends PopupDialogFragment
{
	/**
	 * Filled from the arguments in onCreateView, or -1 when missing. Listeners read them when
	 * clicked.
	 */
	int visitId;
	int subjectId;

	public static TripDialogLauncher showVisitDialog(FragmentManager manager, int subjectId, int visitId)
	{
		// Clears a fragment tagged "loading", though this dialog itself is shown under its
		// class-name tag.
		removeFragmentByTag(manager, "loading");
		TripDialogLauncher dialog = new TripDialogLauncher();
		dialog.setStyle(STYLE_NO_TITLE, 0);
		Bundle args = new Bundle();
		args.putInt("KY_CURRENT_SUBJECT", subjectId);
		args.putInt("KY_ID_VISIT", visitId);
		dialog.setArguments(args);
		dialog.show(manager, TripDialogLauncher.class.toString());
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.trip_activity_poi_dialog, container);
		subjectId = getArguments().getInt("KY_CURRENT_SUBJECT", -1);
		visitId = getArguments().getInt("KY_ID_VISIT", -1);

		new AsyncTask<Void, Void, Object[]>()
		{

			@Override
			protected Object[] doInBackground(Void... params)
			{
				return loadSummary();
			}

			@Override
			protected void onPostExecute(Object[] result)
			{
				try
				{
					// On a load failure result is null, so the name and visited texts stay unset
					// and neither the directions row nor the delete row gets a listener.
					if (result != null && result.length == 5 && isActivityGone() == false)
					{
						((TextView) view.findViewById(R.id.poiNameTV)).setText(result[0].toString());
						((TextView) view.findViewById(R.id.visitedPoiTV)).setText(result[1].toString());

						int greyColor = getResources().getColor(R.color.TGLightGreyColor);

						// Boolean.valueOf(String) is false for anything but "true", so a false
						// summary greys the row. A null slot takes the else branch.
						if (result[4] != null && Boolean.valueOf(result[4].toString()) == false)
						{
							((TextView) view.findViewById(R.id.iconDirection)).setTextColor(greyColor);
							((TextView) view.findViewById(R.id.iconDirectionTV)).setTextColor(greyColor);
						}
						else
						{
							view.findViewById(R.id.directionRow).setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									final Context applicationContext = getActivity().getApplicationContext();

									// While data is downloading, a toast is shown and the dialog
									// stays open.
									if (AppPreferences.getInstance(applicationContext).getSecureBoolean(
													"IS_DOWNLOADING_DATA"))
									{
										MtripUtils.showLongToast(getActivity(), R.string.Downloading_data);
									}
									else
									{
										// Dismisses before forwarding, as the visited row does,
										// whereas more info and rate forward first.
										dismiss();

										if (getParentFragment() instanceof PoiVisitActionListener)
										{
											((PoiVisitActionListener) getParentFragment()).showDirections(visitId);
										}
										else if (getActivity() instanceof PoiVisitActionListener)
										{
											((PoiVisitActionListener) getActivity()).showDirections(visitId);
										}
									}
								}
							});
						}

						// Delete is greyed only when both allowDelete and notifyOnStart are true.
						// If either is false, the row gets a listener.
						if (result[3] != null && Boolean.valueOf(result[3].toString()))
						{
							((TextView) view.findViewById(R.id.iconDeleteIV)).setTextColor(greyColor);
							((TextView) view.findViewById(R.id.iconDeleteTxt)).setTextColor(greyColor);
						}
						else
						{
							view.findViewById(R.id.deleteRow).setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									// Confirmation goes to another dialog, with code 48 and the
									// visit id as its tag, and this popup closes at once.
									Navigator.getInstance().showDialogWithTag(getFragmentManager(), getString(R.string.OK),
													getString(R.string.Cancel),
													getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__),
													48, String.valueOf(visitId));
									dismiss();
								}
							});
						}
					}
				}
				catch (Exception e)
				{
				}
			}

			private Object[] loadSummary()
			{
				Object[] summary = null;

				try
				{
					summary = new Object[5];
					summary[0] = getPrimaryDao().getTranslatedAttractionName(visitId);
					// One of two marker strings, chosen by whether the visit is in the active
					// trip, and shown as the visited row's text.
					summary[1] = getPrimaryDao().isVisitedInActiveTrip(visitId) ? "K" : "|";
					summary[2] = null;
					summary[3] = TripSettings.getInstance(getPrimaryDao()).allowDelete && getPrimaryDao().getCurrentTrip().notifyOnStart;
					// Directions are enabled only when the loaded attraction summary is valid.
					summary[4] = getPrimaryDao().loadAttractionSummary(visitId).isValid();
				}
				catch (Exception e)
				{
					// Any DAO failure discards the whole summary.
					summary = null;
				}

				return summary;
			}

		}.execute();

		// Forwards both ids, then closes the popup.
		view.findViewById(R.id.moreInfoRow).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getParentFragment() instanceof PoiVisitActionListener)
				{
					((PoiVisitActionListener) getParentFragment()).showMoreInfo(visitId, subjectId);
				}
				else if (getActivity() instanceof PoiVisitActionListener)
				{
					((PoiVisitActionListener) getActivity()).showMoreInfo(visitId, subjectId);
				}
				dismiss();
			}
		});

		view.findViewById(R.id.visitedRow).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();

				if (getParentFragment() instanceof PoiVisitActionListener)
				{
					((PoiVisitActionListener) getParentFragment()).markVisited(visitId);
				}
				else if (getActivity() instanceof PoiVisitActionListener)
				{
					((PoiVisitActionListener) getActivity()).markVisited(visitId);
				}
			}
		});

		view.findViewById(R.id.rateItRow).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getParentFragment() instanceof PoiVisitActionListener)
				{
					((PoiVisitActionListener) getParentFragment()).rateVisit(visitId);
				}
				else if (getActivity() instanceof PoiVisitActionListener)
				{
					((PoiVisitActionListener) getActivity()).rateVisit(visitId);
				}
				dismiss();
			}
		});

		return view;
	}
}
