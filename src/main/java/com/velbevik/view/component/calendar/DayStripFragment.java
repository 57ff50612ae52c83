package com.velbevik.view.component.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * A row "previous / day / next" that steps through a list of days. Each step is reported to the
 * parent fragment, or else to the activity, when it implements {@link DateSelectionListener}
 * (index from 0).
 */
public abstract class DayStripFragment extends Fragment {

	/** The days offered (an entry may be null: a day without a date). */
	ArrayList<Date> days = new ArrayList<>();

	/** Index of the selected day, -1 before the days are loaded. */
	int selectedIndex = -1;

	private TextView previousView;
	private TextView labelView;
	private TextView nextView;

	/** Loads the days; runs when the fragment is created and on {@link #reload()}. */
	abstract ArrayList<Date> loadDays();

	/** Index first selected after a load. */
	abstract int initialIndex();

	/** Text shown for the day at the given index. */
	abstract String labelAt(int index);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An index stored by selectIndex before creation wins over the initial one, but only if it
		// fits the loaded days.
		int wanted = selectedIndex;
		reload();
		if (wanted >= 0 && wanted < days.size()) {
			selectedIndex = wanted;
		}
	}

	/** Reloads the days and selects the initial one. */
	void reload() {
		ArrayList<Date> loaded = loadDays();
		days = loaded == null ? new ArrayList<Date>() : loaded;
		// Clamps initialIndex to the list: with 5 days, 7 gives 4 and -1 gives 0. No days gives
		// -1.
		selectedIndex = days.isEmpty() ? -1 : Math.max(0, Math.min(initialIndex(), days.size() - 1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout row = new LinearLayout(inflater.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// The arrows have weight 0 and keep their text width; the label's weight 1 takes the rest
		// of the row.
		previousView = newCell(row, "\u2039", 0);
		labelView = newCell(row, "", 1);
		nextView = newCell(row, "\u203A", 0);
		previousView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIndex > 0) {
					selectedIndex--;
					updateViews();
					DateSelectionListener listener = findListener();
					if (listener != null) {
						listener.onPrevious(selectedIndex);
					}
				}
			}
		});
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no days this reads -1 < -1, so a tap does nothing and reports nothing.
				if (selectedIndex < days.size() - 1) {
					selectedIndex++;
					updateViews();
					DateSelectionListener listener = findListener();
					if (listener != null) {
						listener.onNext(selectedIndex);
					}
				}
			}
		});
		updateViews();
		return row;
	}

	private static TextView newCell(LinearLayout row, String text, float weight) {
		TextView cell = new TextView(row.getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		// 8 dp in pixels, e.g. 16 px at density 2. The sides get twice that.
		int pad = (int) (8 * row.getResources().getDisplayMetrics().density);
		cell.setPadding(pad * 2, pad, pad * 2, pad);
		row.addView(cell, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return cell;
	}

	void updateViews() {
		// Can run before onCreateView (from selectIndex or a subclass) while the views are still
		// null.
		if (labelView == null) {
			return;
		}
		labelView.setText(selectedIndex >= 0 ? labelAt(selectedIndex) : "");
		previousView.setEnabled(selectedIndex > 0);
		// INVISIBLE rather than GONE keeps the label's place fixed as the arrows come and go.
		previousView.setVisibility(selectedIndex > 0 ? View.VISIBLE : View.INVISIBLE);
		nextView.setEnabled(selectedIndex < days.size() - 1);
		nextView.setVisibility(selectedIndex < days.size() - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	DateSelectionListener findListener() {
		// A parent fragment that listens takes precedence over the activity.
		if (getParentFragment() instanceof DateSelectionListener) {
			return (DateSelectionListener) getParentFragment();
		}
		if (getActivity() instanceof DateSelectionListener) {
			return (DateSelectionListener) getActivity();
		}
		return null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** The selected day's date, or null (no day, or a day without a date). */
	public Date getSelectedDate() {
		return getDateAt(selectedIndex);
	}

	/** The date of the day at the given index, or null. */
	public Date getDateAt(int index) {
		return index >= 0 && index < days.size() ? days.get(index) : null;
	}

	/**
	 * Selects the day at the given index and reports it through onDateSelected. Before the days
	 * are loaded the index is kept for the load.
	 */
	public void selectIndex(int index) {
		// Before attach and load the index is only stored and nothing is reported. onCreate keeps
		// it when it is in range.
		if (days.isEmpty() && !isAdded()) {
			selectedIndex = index;
			return;
		}
		// An out-of-range index changes nothing.
		if (index < 0 || index >= days.size()) {
			return;
		}
		selectedIndex = index;
		updateViews();
		DateSelectionListener listener = findListener();
		if (listener != null) {
			listener.onDateSelected(selectedIndex);
		}
	}
}
