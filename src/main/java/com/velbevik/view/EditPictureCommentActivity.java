/*
 * Lets the user change a journal entry's note, date and time, then writes them back through the
 * journal DAO. initServices loads the entry using the "facebook-session" extra and backs out with
 * RESULT_CANCELED when none is found; otherwise it fills the two labels and opens the Navigator's
 * date or time dialog when one is clicked. The dialog results come back through onDateSelected and
 * onTimeSelected, and both go through setDateTime. Save stores the note and the time in one DAO
 * call.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.model.PoiUpload;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity used for editing the note, date and time of a picture.
 */
public class EditPictureCommentActivity extends AbstractMtripActivity
		implements DateSelectionListener, TimeSelectionListener {
	/**
	 * Null until loadPicture runs; the click handlers assume it is set.
	 */
	PoiUpload picture;
	
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private TextView dateView;
	private TextView timeView;
	
	/**
	 * Read from the intent before loadPicture runs, which uses it as the lookup key for findEntry.
	 */
	protected String facebookSession;
	
	@Override
	public final void onDateSelected(long date, boolean isDateStringValid) {
		// Results that arrive after a failed load or while finishing are dropped, so setDateTime
		// never touches a null picture.
		if (picture != null && !isFinishing()) {
			setDateTime(date);
		}
	}
	
	/**
	 * Both labels are formatted from picture.getDate() after setNormalizedTime, so they show the
	 * time the entry kept rather than the raw argument.
	 */
	private void setDateTime(long date) {
		picture.setNormalizedTime(date);
		dateView.setText(dateFormat.format(picture.getDate()));
		timeView.setText(timeFormat.format(picture.getDate()));
	}

	@Override
	public final void onTimeSelected(int hourOfDay, int minute) {
		if (picture != null && !isFinishing()) {
			// Only hour and minute are replaced, starting from the entry's date or from now when
			// it has none; an entry at 09:15 with 14:30 picked keeps its day and becomes 14:30.
			Date date = picture.getDate();
			Calendar calendar = Calendar.getInstance();
			if (date != null) {
				calendar.setTime(date);
			}
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			// set date
			setDateTime(calendar.getTimeInMillis());
		}
	}
	
	@Override
	protected final void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);

		setContentView(R.layout.edit_your_note_activity);
		
		facebookSession = getIntent().getStringExtra("facebook-session");
		
		// Must come after facebookSession is read, since loadPicture passes it to the DAO.
		picture = loadPicture();
		
		if (picture == null) {
			handleBack();
		} else {
			dateView = (TextView)findViewById(R.id.dateET);
			timeView = (TextView)findViewById(R.id.timeTV);
			
			final Context context = getApplicationContext();
			
			try {
				dateFormat = new SimpleDateFormat(getString(
						R.string.cccc_LLL___d), AppPreferences.getLocale(context));
				timeFormat = new SimpleDateFormat(getString(
						R.string.H__tow_points__mm), AppPreferences.getLocale(context));
				
				// With no entry date, both labels show the current moment, but the entry itself
				// keeps no date until a dialog result arrives.
				if (picture.getDate() != null) {
					dateView.setText(StringUtils.formatDate("EEEE MMM. d H:mm", picture.getDate(),
							dateFormat, getApplicationContext()));
					timeView.setText(" - " + StringUtils.formatDate("EEEE MMM. d H:mm", picture.getDate(),
							timeFormat, getApplicationContext()));
				} else {
					dateView.setText(dateFormat.format(
							Calendar.getInstance().getTime()));
					timeView.setText(" - " + timeFormat.format(
							Calendar.getInstance().getTime()));
				}
			} catch (Exception e) {
				// If building or applying the localized patterns throws, fixed patterns show the
				// current time instead of the entry's date.
				dateView.setText(new SimpleDateFormat("EEEE MMM. d",
						AppPreferences.getLocale(context)).format(Calendar.getInstance().getTime()));
				timeView.setText(" - " + new SimpleDateFormat("H:mm", AppPreferences.getLocale(context))
						.format(Calendar.getInstance().getTime()));
			}
			
			dateView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Date date = picture.getDate();
					// Passes the entry's time in milliseconds, or -1 when it has no date.
					Navigator.getInstance().showFirstDayDialog(
							getSupportFragmentManager(), false, (date != null) ? date.getTime() : -1);
				}
			});
			
			timeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar calendar = Calendar.getInstance();
					Date date = picture.getDate();
					if (date != null) {
						calendar.setTime(date);
					}
					Navigator.getInstance().showTimePickerDialog(
							getSupportFragmentManager(), calendar
									.get(Calendar.HOUR_OF_DAY), calendar
									.get(Calendar.MINUTE));
				}
			});
			
			final EditText noteField = (EditText)findViewById(R.id.noteET);
			if (picture.legend != null) {
				noteField.setText(picture.legend);
			}
			noteField.setTypeface(FontManager
					.getOpenSansRegularTypeface(getApplicationContext()));
			findViewById(R.id.saveBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The note and the time already set through the dialogs are saved together
					// under the entry's name.
					picture.legend = noteField.getText().toString();
					getJournalDao().updateEntryTextAndDate(picture.name, picture.legend, picture.getTimeMillis());
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}
	
	public PoiUpload loadPicture() {
		return getJournalDao().findEntry(facebookSession, -1, false);
	}

	@Override
	protected void onDestroy() {
		dateFormat = null;
		facebookSession = null;
		dateFormat = null;
		picture = null;
		super.onDestroy();
	}
}
