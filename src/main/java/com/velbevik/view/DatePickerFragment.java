/*
 * Shows a date picker dialog and hands the picked date to a listener. onCreateDialog seeds year,
 * month and day from the KY_d argument. onDateSet stores the picked values and converts them to
 * milliseconds. It passes them, with the KY_IS_FIRST_DAY flag, to the parent fragment, or else to
 * the activity, when that implements DateSelectionListener, and then dismisses.
 */
package com.velbevik.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.velbevik.view.fragment.BaseDialogFragment;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.TimeZone;

// Referenced classes of package com.velbevik.view:
//            DateSelectionListener

public class DatePickerFragment extends BaseDialogFragment
    implements android.app.DatePickerDialog.OnDateSetListener
{

    protected int day;
    protected int month;
    protected int year;

    public DatePickerFragment()
    {
    }

    /**
     * Uses the default time zone, and the month is zero-based, as DatePicker reports it.
     */
    private long getSelectedMillis()
    {
        Calendar calendar = Calendar.getInstance();
        // The time of day stays from now.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle)
    {
        // getArguments is read without a null check, so callers must supply a Bundle.
        long dateMillis = getArguments().getLong("KY_d", -1L);
        if (dateMillis == -1L)
        {
            // A missing date falls back to the present moment.
            dateMillis = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
        }
        Calendar calendar = Calendar.getInstance();
        // Only stored values of 1 or less, other than the -1 already replaced, reach the else
        // branch, which opens the picker on tomorrow. For example, a stored 0 shows today plus one
        // day.
        if (dateMillis > 1L)
        {
            // The instant is split in the default time zone, so the shown day follows the device's
            // zone even though the fallback above used GMT.
            calendar.setTimeInMillis(dateMillis);
        } else
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), R.style.Theme_datePiker, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker datepicker, int pickedYear, int pickedMonth, int pickedDay)
    {
        year = pickedYear;
        month = pickedMonth;
        day = pickedDay;
        // The parent fragment takes precedence. If neither it nor the activity implements the
        // listener, the date is dropped but the dialog still closes.
        if (getParentFragment() instanceof DateSelectionListener)
        {
            ((DateSelectionListener)getParentFragment()).onDateSelected(getSelectedMillis(), getArguments().getBoolean("KY_IS_FIRST_DAY"));
        } else
        if (getActivity() instanceof DateSelectionListener)
        {
            ((DateSelectionListener)getActivity()).onDateSelected(getSelectedMillis(), getArguments().getBoolean("KY_IS_FIRST_DAY"));
        }
        dismiss();
    }
}
