/*
 * Fills the add-to-trip dialog's period radio group from the database. doInBackground reads the
 * period types for the POI's subject into OsmEntry items. onPostExecute, on the UI thread,
 * inflates one radio button per item, using the item's count as the view id and its subtitle as
 * the label, then checks the first button.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velbevik.model.PointOfInterest;
import com.velbevik.view.item.OsmEntry;
import com.velbevik.util.FontManager;
import com.quito.guide.R;

import java.util.ArrayList;

// Referenced classes of package com.velbevik.view:
//            AddToTripDialogFragment

final class LoadPoiListTask extends AsyncTask
{

    final AddToTripDialogFragment dialog;
    final LayoutInflater inflater;
    final PointOfInterest journal;
    final RadioGroup radioGroup;

    LoadPoiListTask(AddToTripDialogFragment addtotripdialogfragment, LayoutInflater layoutinflater, RadioGroup radiogroup, PointOfInterest pointofinterest)
    {
        dialog = addtotripdialogfragment;
        inflater = layoutinflater;
        radioGroup = radiogroup;
        journal = pointofinterest;
    }

    private ArrayList<OsmEntry> loadPois()
    {
        ArrayList<OsmEntry> periods = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = dialog.getPrimaryDao().getPeriodTypeCursor(journal.subjectId);
            while (cursor != null && cursor.moveToNext() && !dialog.isActivityGone())
            {
                // Each row yields a string from column 1 and an int from column 0. The loop stops
                // early once the activity is gone, keeping only the rows read so far.
                periods.add(new OsmEntry("", cursor.getString(1), cursor.getInt(0)));
            }
        }
        catch (Exception exception)
        {
            // On any exception, the rows read before it are returned, and the finally block still
            // closes the cursor.
            return periods;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return periods;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadPois();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        ArrayList periods = (ArrayList)result;
        super.onPostExecute(periods);
        for (OsmEntry osmentry : (ArrayList<OsmEntry>)periods)
        {
            // Stops adding buttons once the activity is gone, because the typeface lookup below
            // needs getActivity.
            if (dialog.isActivityGone())
            {
                break;
            }
            // Inflated without a parent, so the RadioGroup supplies default layout params when
            // addView runs.
            RadioButton radiobutton = (RadioButton)inflater.inflate(R.layout.trip_journal_poi_radiobutton, null);
            radiobutton.setTypeface(FontManager.getDefaultTypeface(dialog.getActivity().getApplicationContext()));
            // This id is what getCheckedRadioButtonId returns in AddToTripClickListener, which
            // passes it to the DAO as the period type.
            radiobutton.setId(osmentry.count);
            radiobutton.setText(osmentry.subtitle);
            radioGroup.addView(radiobutton);
        }

        // A period is chosen by default when the list is not empty; an empty list leaves nothing
        // checked, and the add click then sees -1.
        if (radioGroup.getChildCount() > 0)
        {
            radioGroup.check(radioGroup.getChildAt(0).getId());
        }
    }
}
