package com.velbevik.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.velbevik.view.fragment.BaseDialogFragment;
import com.quito.guide.R;

import java.util.Calendar;

/**
 * Time selection dialog that starts at the KEY_HOUR_OF_DAY and KEY_MINUTE arguments (the current time when they are
 * missing) and reports the chosen time to a <code>TimeSelectionListener</code> parent fragment or activity.
 */
public class TimePickerDialogFragment extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Calendar c = Calendar.getInstance();
		// Missing arguments fall back to the current hour and minute; getArguments() must not be
		// null.
		final int hod = getArguments().getInt("KEY_HOUR_OF_DAY", c.get(Calendar.HOUR_OF_DAY));
		final int mo = getArguments().getInt("KEY_MINUTE", c.get(Calendar.MINUTE));

		TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.Theme_datePiker, this, hod, mo,
						DateFormat.is24HourFormat(getActivity()));
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute)
	{
		// The parent fragment takes precedence over the activity; when neither implements the
		// listener, the time is dropped and the dialog still closes.
		if (getParentFragment() instanceof TimeSelectionListener)
		{
			((TimeSelectionListener) getParentFragment()).onTimeSelected(hour, minute);
		}
		else if (getActivity() instanceof TimeSelectionListener)
		{
			((TimeSelectionListener) getActivity()).onTimeSelected(hour, minute);
		}

		dismiss();
	}
}
